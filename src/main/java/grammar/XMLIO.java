package grammar;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Liest eine Grammatik im XML-Format der W3C (SRGS, *.grm) in einen Graph.
 * Die Wurzelregel fuellt den Graph, jede andere Regel wird ein SubGraph.
 * Jede Regel beginnt und endet mit einem !NULL Knoten (Startknoten an Index 0).
 */
class XMLIO {
    /** Knoten der gerade gelesenen Regel */
    ArrayList<Node> knoten;

    void leseXML(String file, Graph g) throws Exception {
	Element grammar = DocumentBuilderFactory.newInstance().newDocumentBuilder()
	    .parse(new File(file)).getDocumentElement();
	String root = grammar.getAttribute("root");
	NodeList rules = grammar.getElementsByTagName("rule");
	for (int i = 0; i < rules.getLength(); i++) {
	    Element rule = (Element) rules.item(i);
	    String id = rule.getAttribute("id");
	    Graph sg = g;
	    if (!id.equals(root)) {
		sg = new SubGraph(g);
		sg.setName(id);
		g.addSubGraph(sg);
	    }
	    leseRegel(rule, sg);
	}
	g.setFileName(file);
    }

    /** baut aus einer Regel die Knoten von g */
    void leseRegel(Element rule, Graph g) {
	knoten = new ArrayList<Node>();
	Node start = neu(Graph.NULLNODE);
	folge(rule, start).addSuccessor(neu(Graph.NULLNODE));
	g.nodes = knoten.toArray(new Node[knoten.size()]);
	g.numNodes = g.nodes.length;
	g.startNode = 0;
	g.endNode = g.numNodes - 1;
	g.hasPositions = false;
    }

    Node neu(String name) {
	Node n = new Node(name, knoten.size());
	knoten.add(n);
	return n;
    }

    /** haengt den Inhalt von e als Folge hinter prev an, liefert den letzten Knoten */
    Node folge(Element e, Node prev) {
	for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
	    if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
		for (String w : c.getNodeValue().trim().split("\\s+")) {
		    if (w.length() == 0) continue;
		    Node n = neu(w);
		    prev.addSuccessor(n);
		    prev = n;
		}
	    } else if (c.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
		prev = element((Element) c, prev);
	}
	return prev;
    }

    Node element(Element c, Node prev) {
	String tag = c.getTagName();
	if (tag.equals("token")) {
	    Node n = neu(c.getTextContent().trim());
	    prev.addSuccessor(n);
	    return n;
	} else if (tag.equals("item")) {
	    Node last = folge(c, prev);
	    if (c.getAttribute("repeat").equals("0-1")) {
		// Umgehung fuer optionale Teile
		Node end = neu(Graph.NULLNODE);
		last.addSuccessor(end);
		prev.addSuccessor(end);
		return end;
	    }
	    return last;
	} else if (tag.equals("one-of")) {
	    Node start = neu(Graph.NULLNODE);
	    prev.addSuccessor(start);
	    Node end = new Node(Graph.NULLNODE);
	    for (org.w3c.dom.Node a = c.getFirstChild(); a != null; a = a.getNextSibling())
		if (a.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
		    element((Element) a, start).addSuccessor(end);
	    end.setIndex(knoten.size());
	    knoten.add(end);
	    return end;
	} else if (tag.equals("ruleref")) {
	    Node n = neu(c.getAttribute("uri").replaceFirst("^#", ""));
	    n.setSubGraph(true);
	    prev.addSuccessor(n);
	    return n;
	} else if (tag.equals("tag")) {
	    prev.setSemTag(c.getTextContent().trim());
	}
	return prev;
    }
}
