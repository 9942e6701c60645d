/*
 * Draws a graph's nodes as labelled shapes joined by blue arrows for successor links, and lets the
 * user edit the graph with the mouse, two popup menus and control keys. Menu items, key shortcuts
 * and sub-graph entries all arrive in actionPerformed as command strings; each edit changes the
 * Graph, then rebuilds the parallel nodes/vnodes arrays from graph.getNodes() and repaints. A
 * mouse press records the pointer position and the node under it, and later commands use that node
 * and position as their target and insertion point. Painting stores each node's shape in its
 * VNode, so hit tests and arrow endpoints always use the most recently painted geometry. Message
 * packets travelling along links are also drawn here as small dots.
 */
package grammar;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import utils.SEUtils;

/**
 * The panel acts as its own mouse, key and menu listener, and as clipboard owner for the copy
 * command.
 */
class ShowNodes extends JPanel
    implements MouseListener, ActionListener, ClipboardOwner, KeyListener{
    /**
     * These strings are both the menu item labels and the commands actionPerformed compares
     * against, because a JMenuItem without an explicit action command reports its label; renaming
     * one changes the command it sends.
     */
    final static String undoCut = "undo";
    final static String newNode = "new Node", newNodes = "new Nodes";
    final static String tester = "Tester";
    
    final static String spliceNode = "splice", deleteNode = "delete", 
        deleteSelected  = "delete selected nodes", alignSelectedH = "align selected nodes horizontally", alignSelectedV = "align selected nodes vertically", tagSelected = "tag selected nodes";
    
    final static String linkToNodes = "link to selected nodes", unlinkToNodes = "unlink selected nodes", unlinkNode = "unlink", linkFromNodes = "link from selected nodes";
    final static String unselectNodes = "unselect all nodes", selectNodes = "select all nodes";
    final static String cut = "cut selection", copy = "copy selection", paste = "paste here";
    final static String action = "Action";
    /**
     * 0 silences most tracing; values above 1 also print popup details.
     */
    static int verbose = 0;
    static int xincrement = 50, yincrement = 50;
    /**
     * Padding in pixels between a node's label and its outline, used by drawNode.
     */
    static int xRectBorder = 2, yRectBorder = 2;
    /**
     * Such nodes are drawn as a circle of this diameter with no label, whatever their name's
     * width.
     */
    int nullSize = 10; // size of !NULL nodes
    /**
     * Largest node position seen in the last paint, used to size the panel so every node fits.
     */
    int xmax = 0, ymax = 0;
    Vector displayedNodes = new Vector();
    /**
     * Rebuilt on every paint; mousePressed tests the pointer against it.
     */
    ArrayList<Arrow2D> arrows = new ArrayList<Arrow2D>();
    /**
     * nodes and vnodes are parallel: vnodes[i] wraps nodes[i], so both must be rebuilt together
     * whenever the graph's node set changes.
     */
    Node nodes[]; // array of raw nodes
    VNode vnodes[]; // array of visualized nodes
    JPopupMenu popup, popupNode;
    /**
     * Set on each non-popup mouse press to the node under the pointer, or null; node-popup
     * commands such as splice, delete and link dereference it.
     */
    Node currNode = null; // selected current node
    /**
     * Used as the drag origin and as the insertion point for new, pasted and sub-graph nodes.
     */
    int firstX, firstY; // mouse down coords
    /**
     * Only valid during paintComponent; drawNode relies on it being set first.
     */
    Graphics2D g2 = null;
    Graph graph = null;
    ShowGraph showGraph = null;
    NodeInput  nodeInput;
    GraphTester graphTester;
    /**
     * Filled by addSubGraph; its items send "IS_" plus the sub-graph name.
     */
    JMenu activeSubGraphs;
    
    private Thread th;
    private Node startNode, endNode;
    /**
     * Packets currently in transit; each paint draws them, and removePaket drops them.
     */
    ArrayList<Paket> pakete = new ArrayList<Paket>();
    
  /**
   * Builds one VNode per graph node and two popups: a general one shown when no node was pressed,
   * and a node one shown for the pressed node. keyTyped handles the same control keys directly
   * from typed characters.
   */
  public ShowNodes(ShowGraph showGraph, Graph g) {
	graph = g;
	this.showGraph = showGraph;
	nodes = graph.getNodes();
    vnodes= new VNode[nodes.length];
    for (int i = 0; i< nodes.length; i++)
      vnodes[i] = new VNode(nodes[i]);
    addMouseListener(this);
    addKeyListener(this);
	nodeInput = new NodeInput(this);
	graphTester = new GraphTester(this);
	popup = new JPopupMenu();
	addMenuItem(popup, newNode, "ctrl I");
	addMenuItem(popup, newNodes);
	activeSubGraphs = new JMenu("insert sub");
	popup.add(activeSubGraphs);
	addMenuItem(popup, selectNodes, "ctrl A");
	addMenuItem(popup, unselectNodes);
	addMenuItem(popup, deleteSelected, "ctrl X");
	addMenuItem(popup, tagSelected);
	addMenuItem(popup, copy, "ctrl C");
	addMenuItem(popup, paste, "ctrl V");
	addMenuItem(popup, alignSelectedH);
	addMenuItem(popup, alignSelectedV);
	addMenuItem(popup, tester);
	popupNode = new JPopupMenu();
	addMenuItem(popupNode, spliceNode);
	addMenuItem(popupNode, deleteNode);
	addMenuItem(popupNode, deleteSelected, "ctrl X");
	addMenuItem(popupNode, tagSelected);
	addMenuItem(popupNode,linkToNodes);
	addMenuItem(popupNode, linkFromNodes );
	addMenuItem(popupNode, unlinkToNodes);
	addMenuItem(popupNode,unlinkNode);
	addMenuItem(popupNode, selectNodes, "ctrl A");
	addMenuItem(popupNode, unselectNodes);
	addMenuItem(popupNode, copy, "ctrl C");
	addMenuItem(popupNode, paste, "ctrl V");
    addMenuItem(popupNode, alignSelectedH);
    addMenuItem(popupNode, alignSelectedV);
  }

  /**
   * Replaces only the displayed arrays; the graph itself is left as it is.
   */
  public void changeNodes(Node nodes[]) {
    this.nodes = nodes;
    vnodes= new VNode[nodes.length];
    for (int i = 0; i< nodes.length; i++)
      vnodes[i] = new VNode(nodes[i]);
    repaint();
  }
  public Graph getGraph() {
	return graph;
  }
  public void setGraph(Graph g) {
	graph = g;
	nodes = graph.getNodes();
	vnodes = new VNode[nodes.length];
	for (int i = 0; i< nodes.length; i++)
	  vnodes[i] = new VNode(nodes[i]);
    repaint();
  }

  /**
   * The "IS_" prefix lets actionPerformed tell sub-graph insertions apart from the fixed commands;
   * the rest of the string is matched against the top graph's sub-graph names.
   */
  public void addSubGraph(String s) {
	JMenuItem mi = new JMenuItem(s);
	mi.setActionCommand("IS_"+s);
	mi.addActionListener(this);
      activeSubGraphs.add(mi);
  }
  
  /**
   * Removes the submenu items whose text equals s.
   */
  public void delSubGraph(String s) {
	for (int i =0; i< activeSubGraphs.getItemCount(); i++) {
	  JMenuItem mi = activeSubGraphs.getItem(i);
	  if (mi.getText().equals(s)) activeSubGraphs.remove(mi);
	}
  }
  public void resetSubGraph() {
	activeSubGraphs.removeAll();
  }

  /**
   * moveXPos/moveYPos add a delta (as the drag code uses them), so n's stored position is shifted
   * by the last press point before it is added.
   */
  public void add(Node n) {
    n.moveXPos(firstX);
    n.moveYPos(firstY);
    graph.add(n);
	nodes = graph.getNodes();
	vnodes = new VNode[nodes.length];
	for (int i = 0; i< nodes.length; i++)
	  vnodes[i] = new VNode(nodes[i]);
	showGraph.setInfoNode(n);
 	showGraph.updateInfoLabel();
    repaint();
  }

  String getRandomSentence() {
	return graph.getRandomSentence();
  }
  
  boolean entryInNet(String line[]) {
	return graph.entryInNet(line);
  }
	void addMenuItem(JPopupMenu p, String itemName) {
            JMenuItem menuItem = new JMenuItem(itemName);
            menuItem.addActionListener(this);
            p.add(menuItem);
        }
	/**
	 * keys uses KeyStroke's text form such as "ctrl I"; an unparsable string yields null, which
	 * leaves the item without an accelerator.
	 */
	void addMenuItem(JPopupMenu p, String itemName, String keys) {
            JMenuItem menuItem = new JMenuItem(itemName);
	    menuItem.setAccelerator(KeyStroke.getKeyStroke(keys));
            menuItem.addActionListener(this);
            p.add(menuItem);
        }

  /**
   * Returns the first node, in array order, whose last painted rectangle contains the point, so
   * among overlapping nodes the earlier one wins.
   */
  public Node selectedNode(int x, int y) { // find and return matching Node
    for (int i =0; i < vnodes.length; i++) {
      if (vnodes[i].getRectangle().contains(x,y)) {
        System.out.println("Hit node: "+nodes[i].getName());
        return vnodes[i].getNode();
      }
    }
    return null;
  }

  /**
   * Central dispatcher for menu items, key shortcuts and sub-graph entries. The opening block only
   * logs; for key-generated events the source is the panel, so the cast fails and the catch simply
   * skips the log.
   */
  public void actionPerformed(ActionEvent event) {
	try {
	  JMenuItem source = (JMenuItem) event.getSource();
	  String s = "Action event detected:"
	    + "   Event source: " + source.getText()
	    + " (an instance of " + getClassName(source) + ")";
	  if (verbose > 0) System.out.println(s);
	}
	catch (Exception e) {}
    String text =event.getActionCommand();
	// Accepted but does nothing.
	if (text.equals("Info")) {

	} else if (text.equals(unselectNodes)) { // deactivate nodes
      for (int i =0; i < nodes.length; i++) {
	    nodes[i].setActive(false);
	  }
      repaint();
	} else if (text.equals(selectNodes)) { // activate all nodes
      for (int i =0; i < nodes.length; i++) {
	    nodes[i].setActive(true);
	  }
      repaint();
    }	else if (text.equals(linkToNodes)) { // link all active nodes from current node
      boolean needRepaint = false;
      for (int i =0; i < nodes.length; i++) {
	    if (nodes[i] != currNode & nodes[i].isActive() ) {
		  if (!currNode.hasSuccessor(nodes[i])) {
		    currNode.addSuccessor(nodes[i]);
		    showGraph.notifyOperation(currNode, ShowGraph.UNLINK);
		    needRepaint = true;
		  }
		}
      }
      if (needRepaint) {
  	   showGraph.updateInfoLabel();
       repaint();
      }
    } else if (text.equals(linkFromNodes)) { // link from all active nodes to current node
      boolean needRepaint = false;
      for (int i =0; i < nodes.length; i++) {
	    if (nodes[i] != currNode & nodes[i].isActive() ) {
		  if (!nodes[i].hasSuccessor(currNode)) {
		    nodes[i].addSuccessor(currNode);
		    showGraph.notifyOperation(nodes[i], ShowGraph.UNLINK);
		    needRepaint = true;
		  }
		}
      }
      if (needRepaint) {
  	   showGraph.updateInfoLabel();
       repaint();
      }
    } else if (text.equals(action)) {
      currNode.startAction(this);
	} else if (text.equals(unlinkToNodes)) { // unlink
      for (int i =0; i < nodes.length; i++) {
	    if (nodes[i] != currNode & nodes[i].isActive()  ) {
		  nodes[i].removeAllSuccessors();
  	      showGraph.updateInfoLabel();
   		  showGraph.notifyOperation(currNode, ShowGraph.UNLINK);
  	      repaint();
		}
      }	
	} else if (text.equals(unlinkNode)) {
	  currNode.removeAllSuccessors();
  	  showGraph.updateInfoLabel();
 	  showGraph.notifyOperation(currNode, ShowGraph.UNLINK);
  	  repaint();
	} else if (text.equals(deleteNode)) {
      showGraph.getWordList().remove(currNode.getName());
      showGraph.graph.delete(currNode);
	  showGraph.getTopGraph().newChange();
	  currNode = null;
      nodes = graph.getNodes();
      vnodes= new VNode[nodes.length];
      for (int i = 0; i< nodes.length; i++) {
       vnodes[i] = new VNode(nodes[i]);
	  }
  	  showGraph.updateInfoLabel();
	  repaint();
	} else if (text.equals(alignSelectedH)) {
	  int hpos = 0, count = 0;
      for (int i =0; i < nodes.length; i++) {
		if (nodes[i].isActive() ) {
          hpos += nodes[i].getYPos();
          count++;
		}
      }
      if (count == 0) return;
      hpos /= count;
	
      for (int i =0; i < nodes.length; i++) {
	    if (nodes[i].isActive() ) 
		  nodes[i].setYPos(hpos);
      }
	  showGraph.getTopGraph().newChange();
	  repaint();	  
	} else if (text.equals(alignSelectedV)) {
	  double vpos = 0.0;
	  int count = 0;
      for (int i =0; i < nodes.length; i++) {
		if (nodes[i].isActive() ) {
          vpos += vnodes[i].getXCenter();
          System.out.println(nodes[i]+": "+vnodes[i].getXCenter());
          count++;
	   }
      }
      vpos /= count;
      for (int i =0; i < nodes.length; i++) {
	    if (nodes[i].isActive() ) 
		  nodes[i].setXPos((int)(vpos -.5 * vnodes[i].getRectangle().getWidth()));
      }
	  showGraph.getTopGraph().newChange();
	  repaint();	  
	} else if (text.equals(deleteSelected)) {
	  for (int i =0; i < nodes.length; i++) {
	    if (nodes[i].isActive() ) {
	      showGraph.getWordList().remove(nodes[i].getName());
  	      graph.delete(nodes[i]);
		  showGraph.getTopGraph().newChange();
		  if (nodes[i] == currNode) currNode = null;
		}
      }
      nodes = graph.getNodes();
      vnodes= new VNode[nodes.length];
      for (int i = 0; i< nodes.length; i++)
        vnodes[i] = new VNode(nodes[i]);
	  showGraph.getTopGraph().newChange();
	  showGraph.updateInfoLabel();
	  repaint();
	} else if (text.equals(tagSelected)) {
	  String st = (String)JOptionPane.showInputDialog(this,
                             "New semantic tag: ($$ for node name)\n",
                             "Tag Dialog",
                             JOptionPane.PLAIN_MESSAGE,
                             null,
                             null,
                             "newTag");	 
      if (st == null || st.length() <= 0) return;
	  for (int i =0; i < nodes.length; i++) {
	    if (nodes[i].isActive() ) {
		  String tag = st.replaceAll("\\$\\$", nodes[i].getName());
		  nodes[i].setSemTag(tag);
		  showGraph.getTopGraph().newChange();
		}
      }
	  showGraph.getTopGraph().newChange();
	  showGraph.updateInfoLabel();
	  repaint();	  
	} else if (text.equals(spliceNode)) {
	  Node n = new Node(currNode.getName());
      showGraph.getWordList().add(n.getName());
      n.setSuccessors(currNode.getSuccessors());
      currNode.setSuccessors(new Vector());
      currNode.addSuccessor(n);
      VNode vcurrNode = findVNode(currNode);
	  n.setPos(currNode.getXPos() + (int)vcurrNode.getRectangle().getWidth()+3, currNode.getYPos());
	  n.print();
      graph.add(n);
	  nodes = graph.getNodes();
	  vnodes = new VNode[nodes.length];
	  for (int i = 0; i< nodes.length; i++)
	    vnodes[i] = new VNode(nodes[i]);
 	  showGraph.setInfoNode(n);
	  showGraph.notifyOperation(currNode, ShowGraph.UNLINK);
	  showGraph.getTopGraph().newChange();
  	  showGraph.updateInfoLabel();
	  repaint();
	} else if (text.equals(newNodes)) {
      nodeInput.setVisible(true);
      nodeInput.pack();
     } else if (text.equals(tester)) {
      graphTester.setVisible(true);
      graphTester.pack();
	} else if (text.equals(newNode)) {
	  System.out.println("x: "+firstX + " y: "+firstY);
	  Node n = new Node(Graph.NULLNODE);
	  n.setPos(firstX, firstY);
      n.print();
	  graph.add(n);
	  nodes = graph.getNodes();
	  vnodes = new VNode[nodes.length];
	  for (int i = 0; i< nodes.length; i++)
	    vnodes[i] = new VNode(nodes[i]);
 	  showGraph.setInfoNode(n);
	  showGraph.getTopGraph().newChange();
  	  showGraph.updateInfoLabel();
	  repaint();
	} else if (text.equals(copy)) {
      Clipboard clip = getToolkit().getSystemClipboard();
      ArrayList aNodes = new ArrayList();
      for (int i =0; i < nodes.length; i++) {
	    if (nodes[i].isActive() ) {
          aNodes.add(nodes[i]);
		}
      }
      System.out.println("total: "+aNodes.size());
      Node aNodeA[] = new Node[aNodes.size()];
      aNodes.toArray(aNodeA);
      System.out.println("Copy "+aNodeA.length+" Nodes to clipboard");
      NodeSelection a = new NodeSelection(aNodeA);
      clip.setContents(a, this);
	} else if (text.equals(paste)) {
	  System.out.println("paste");
      Clipboard clip = getToolkit().getSystemClipboard();
      Transferable t = clip.getContents(this);
      try {
	   Node []z = (Node[])t.getTransferData(new DataFlavor(nodes.getClass(), "Node"));
	   Point p = Node.getUL(z);
	   int dx = firstX-p.x;
	   int dy = firstY-p.y;
	   Node []tmp = new Node[z.length];
	   for (int i =0; i < z.length; i++) {
         System.out.println(z[i]+" ");
	     z[i].print();
		 // Each copy keeps the name, action class name and sub-graph flag; sub-graph nodes are
		 // kept out of the word list.
		 Node n = new Node(z[i].getName());
	     n.setActionClassName(z[i].getActionClassName());
         n.setSubGraph(z[i].isSubGraph());
         n.setPos(z[i].getXPos()+dx, z[i].getYPos()+dy);
         graph.add(n);
         if (!n.isSubGraph())
		   showGraph.getWordList().add(n.getName());
		 tmp[i] = n;
	   }
	   // z and tmp share indexes, so links among the copied nodes are recreated between their
	   // copies; links to nodes outside the copy are dropped.
	   for (int i =0; i < z.length; i++) {
		 for (int j =0; j < z.length; j++) {
		   if (z[i].hasSuccessor(z[j])) {
		     tmp[i].addSuccessor(tmp[j]);
		   }
		 }
       }
       System.out.println(t.getTransferData(DataFlavor.stringFlavor));
	  }
	  catch (Exception ex) {
	    ex.printStackTrace();
	  }
	  nodes = graph.getNodes();
	  vnodes= new VNode[nodes.length];
	  for (int i = 0; i< nodes.length; i++) 
	    vnodes[i] = new VNode(nodes[i]);
 	  showGraph.getTopGraph().newChange();
  	  showGraph.updateInfoLabel();
	  repaint();
	} else if (text.startsWith("IS_")) {
	  String name = text.substring(3);
	  ArrayList<Graph> subGraphs = showGraph.getTopGraph().getSubGraphs();
	  for (int i =0; i< subGraphs.size(); i++) {
	    if (name.equals(subGraphs.get(i).getName())) {
		  Node n = new Node(name);
		  n.setPos(firstX, firstY);
		  n.setSubGraph(true);
		  graph.add(n);
		  nodes = graph.getNodes();
		  vnodes= new VNode[nodes.length];
		  for (int j = 0; j< nodes.length; j++) 
		    vnodes[j] = new VNode(nodes[j]);
	 	  showGraph.setInfoNode(n);
		  showGraph.getTopGraph().newChange();
		  showGraph.updateInfoLabel();
		  repaint();
	    }
	  }
	} else System.out.println("Unknown command <"+text+">");
  }
  /**
   * Only logs when another owner replaces the copied nodes.
   */
  public void lostOwnership(Clipboard c,Transferable t) {
    System.out.println("new content in clipboard");
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Popup triggers are checked first because Swing reports them on press on some platforms and
     * on release on others. Otherwise the press position and node under it are recorded, and focus
     * is requested so keyTyped receives shortcuts. The arrow test only logs hits.
     */
    public void mousePressed(MouseEvent event) {
        if (maybeShowPopup(event)) return;
        
        int x = event.getX();
        int y = event.getY();
        firstX = x; firstY = y;
		requestFocus();// for keyboard support
        if (verbose > 0) System.out.println("Mouse pressed at "+x+", "+y);
		currNode = selectedNode(x, y);
		for (int i = 0; i < arrows.size(); i++) {
          if (arrows.get(i).contains(x,y)) 
		    if (verbose > 0)
		      System.out.println("Hit arrow: "+i);
		}
    }
	
	/**
	 * Only a plain left release counts: no pointer movement means a click, otherwise a drag. A
	 * double click also delivers a single-click release first, so it toggles selection once before
	 * opening the node's info.
	 */
	public void mouseReleased(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        if (verbose > 0) {
         System.out.println("Mouse released at "+x+", "+y);
         System.out.println("# of clicks: "+event.getClickCount());
		}
		if (maybeShowPopup(event)) return;
		if (event.getButton() != MouseEvent.BUTTON1) return;
		
		//check if moved or clicked
        if( x == firstX && y == firstY ) {
		  if (event.getClickCount() == 1) {
	  	    if (currNode != null) {
          	  if (verbose > 0) System.out.println("Toggle Active ");
		      currNode.toggleActive();
		      // Repaints only the toggled node's area.
		      repaint(findVNode(currNode).getRectangle());
	  	    }
		  } else if (event.getClickCount() == 2) {
	  	     if (currNode != null) {
		        showGraph.setInfoNode(currNode);
		     }
		  } else return;
        } else {
		  if (currNode != null) {
  	          currNode.moveXPos(x - firstX);
  	          currNode.moveYPos(y - firstY);
			  showGraph.notifyOperation(currNode, ShowGraph.MOVE);
		      currNode = null;
			  showGraph.getTopGraph().newChange();
		      repaint();
		  }
		} 
    }
	
	
  /**
   * Returns true for every popup trigger so the caller stops. With no pressed node the general
   * popup opens; with a pressed node, triggering over a different node links the pressed node to
   * it instead of opening a menu, and triggering over empty space or the same node opens the node
   * popup.
   */
  private boolean maybeShowPopup(MouseEvent e) {
	if (e.isPopupTrigger()) {
	  if (verbose > 1) {
	    System.out.println(popup);
	    System.out.println(e.getComponent());
	  }
	  if (currNode == null) { // general popup
		popup.show(e.getComponent(), e.getX(), e.getY());
      } else { // cursor on another node links to it, otherwise node popup
	    Node sec = selectedNode(e.getX(), e.getY());
		if (sec == null | sec == currNode) {
	      popupNode.show(e.getComponent(), e.getX(), e.getY());
		} else {
          System.out.println("add link");
		  if (!currNode.hasSuccessor(sec)) {
	        currNode.addSuccessor(sec);
	        showGraph.notifyOperation(currNode, ShowGraph.UNLINK);
			showGraph.getTopGraph().newChange();
	        showGraph.updateInfoLabel();
            repaint();
		  }		  
		}
      }
	  if (verbose > 1) {
	    System.out.println("popup visible:"+popup.isVisible());
	    System.out.println("x,y: "+e.getX()+" "+e.getY());
	    System.out.println("size:"+popup.getSize());
	  }	
	  return true;
    }
    return false;
  }
  
  /**
   * The label's baseline sits at the node position and the box surrounds it: font height 16,
   * border 2, position (100,50) and label width 30 give a rectangle at (98,36) sized 34 by 20.
   * Fill colour priority is selected red, then end or start node green, else yellow. The info node
   * gets two extra outlines 2 and 4 px outside its bounds. The shape is stored in the VNode for
   * later hit tests and arrow placement.
   */
  void drawNode(VNode vn) {
    Node n = vn.getNode();
    int xp = n.getXPos(), yp = n.getYPos();
    String lab = SEUtils.noNull(n.getName());
	if (xp > xmax) xmax = xp;
    if (yp > ymax) ymax = yp;		
    FontMetrics fm = g2.getFontMetrics();
	int x1 = xp - xRectBorder, y1 = yp - fm.getHeight() + yRectBorder;
	int xs = fm.stringWidth(lab) + 2 *  xRectBorder;
	int ys = fm.getHeight() + 2 *  yRectBorder;
    Shape r;
    if (n.isSubGraph()) {
	  r = new Ellipse2D.Double(x1,y1, xs, ys);
    } else if (n.getName().equals(Graph.NULLNODE)) {
	  r = new Ellipse2D.Double(x1,y1, nullSize, nullSize);
	} else {
	  r = new Rectangle(x1,y1, xs, ys);
		
	}
    g2.draw(r);
    if (n.isActive()) {
      g2.setColor(Color.red);
    } else if (n.isEndNode()) {
	  g2.setColor(Color.green);
	} else if (n == graph.getStartNode()) {
	  g2.setColor(Color.green);
	} else g2.setColor(Color.yellow);
    g2.fill(r);
    g2.setColor(Color.black);
	if (n == showGraph.getInfoNode()) {
      Rectangle outer = r.getBounds();
      outer.grow(2,2);
      g2.draw(outer);
      outer.grow(2,2);
      g2.draw(outer);
    }
    if (!n.getName().equals(Graph.NULLNODE)) g2.drawString(lab, xp, yp);
	vn.setShape(r);
  }

  /**
   * Nodes are drawn before arrows because arrows read the shapes drawNode has just stored. The
   * preferred size is then updated from the largest positions so the panel grows with the graph.
   */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    g2 = (Graphics2D)g;
	xmax = 0; ymax = 0;
	for (int i =0; i< vnodes.length; i++) {
	   drawNode(vnodes[i]);
    }
	g2.setStroke(new BasicStroke(1.5f));
	arrows.clear();
    for (int i =0; i< vnodes.length; i++) {
      Vector v = vnodes[i].getNode().getSuccessors();
      Iterator it = v.iterator();
      while (it.hasNext()) {
		Link l = (Link)it.next();
		// Every successor must be one of this panel's nodes; findVNode returns null otherwise.
		VNode to = findVNode(l.getNode());
        Rectangle2D rfrom = vnodes[i].getRectangle(), rto = to.getRectangle();
        // Each end of the arrow is the side midpoint of one shape nearest the other shape's
        // centre.
        Point2D p1 = getClosest(rfrom, rto), p2 = getClosest(rto, rfrom);
        arrows.add(new Arrow2D(g2, Color.blue, (int)p1.getX(),
            (int)p1.getY(), (int)p2.getX(), (int)p2.getY()));
		// The weight is placed three quarters of the way toward the target: from (0,0) to (100,40)
		// it lands at (75,30).
		if (l.hasWeight()) { // draw weight of link
		  String lab = ""+l.getWeight();
          int xp, yp;
          xp = (int)((3*p2.getX()+p1.getX())/4.);
          yp = (int)((3*p2.getY()+p1.getY())/4.);
		  g2.setColor(Color.black);
          g2.drawString(lab, xp, yp);	
		}
	  }
    }
	
	// draw pakete
    for (Paket paket: pakete) {
      double aX = paket.getX(), aY = paket.getY();
	  // Diameter of the dot, centred on the packet's position.
	  double r = 8; 
	  Shape shape = new Ellipse2D.Double(aX-r/2, aY-r/2, r, r);
	  g2.setColor(Color.black);
	  g2.draw(shape);
      g2.fill(shape);
    }
	
	setPreferredSize(new Dimension(xmax+20, ymax+20));
	revalidate();
  }

    /**
     * Matches by identity; returns null for a node not shown here.
     */
    VNode findVNode(Node n) {
	  for (int i =0; i< vnodes.length; i++) {
	    if (vnodes[i].getNode() == n)
		  return vnodes[i];
	  }
	  return null;
    }
	
   /**
    * Of f's four side midpoints, returns the one with the smallest squared distance to t's centre;
    * ties keep the earlier in right, left, bottom, top order. For f spanning (0,0) to (40,20) and
    * t centred at (100,10), this is (40,10).
    */
   Point2D.Double getClosest(Rectangle2D f, Rectangle2D t) {
	   double min = Double.MAX_VALUE;
       Point2D.Double pt = new Point2D.Double(t.getCenterX(), t.getCenterY());
       Point2D.Double []test = getAnchorPoints(f);
       Point2D.Double pnearest = null;
       for (int i =0; i < test.length; i++) {
         double d = pt.distanceSq(test[i]);
         if (d < min) {
           min = d;
           pnearest = test[i];
         }
       }
       return pnearest;
    }

    /**
     * Midpoints of the right, left, bottom and top sides of the shape's bounding box, in that
     * order.
     */
    Point2D.Double[] getAnchorPoints(Shape si) {
       Point2D.Double []points= new Point2D.Double[4];
       Rectangle2D s = si.getBounds2D();
       points[0] = new Point2D.Double(s.getMaxX(), s.getCenterY());
       points[1] = new Point2D.Double(s.getMinX(), s.getCenterY());
       points[2] = new Point2D.Double(s.getCenterX(), s.getMaxY());
       points[3] = new Point2D.Double(s.getCenterX(), s.getMinY());
       return points;
    }
	
    /**
     * Returns the text after the last dot; with no dot lastIndexOf gives -1, so the whole name
     * comes back.
     */
    protected String getClassName(Object o) {
       String classString = o.getClass().getName();
       int dotIndex = classString.lastIndexOf(".");
       return classString.substring(dotIndex+1);
    }
	
    /**
     * Only logs.
     */
    public void keyPressed(KeyEvent ke) {
	  char kp = ke.getKeyChar();
	  if (verbose > 0) System.out.println("KEYEVENT pressed "+kp);
    }
	
    /**
     * Ctrl with a letter types that letter's ASCII control character, which is mapped here onto
     * the same commands as the menu accelerators. Character 9 is also what Tab produces.
     */
    public void keyTyped(KeyEvent ke) {
	  if (verbose > 0) {}
	  char c = ke.getKeyChar();
	  int i = c;
	  System.out.println("KEYEVENT typed: "+c+" ("+i+")");
	  if (i == 3) actionPerformed(new ActionEvent(this, 0, copy));// Strg-C
	  else if (i == 22) actionPerformed(new ActionEvent(this, 0, paste)); // Strg-V
	  else if (i == 24) actionPerformed(new ActionEvent(this, 0, deleteSelected)); // Strg-X
	  else if (i == 1) actionPerformed(new ActionEvent(this, 0, selectNodes)); // Strg-A
	  else if (i == 9) actionPerformed(new ActionEvent(this, 0, newNode)); // Strg-I
    }
	
    /**
     * Only logs the key code and its text.
     */
    public void keyReleased(KeyEvent ke)  {
	  if (verbose > 0) System.out.println("KEYEVENT released");
	  int keyCode = ke.getKeyCode();
	  System.out.println("key code = " + keyCode +
                          " (" +
                          KeyEvent.getKeyText(keyCode) + ")");
      
	  KeyEvent.getKeyText(keyCode);
    }
 
	/**
	 * Refuses, with a dialog and a null result, unless n is a direct successor of node. Otherwise
	 * it creates a Paket between the two VNodes, lists it for painting, starts it, and returns
	 * whatever Paket.start returns.
	 */
	public Thread sendMessage(Node node, Node n, String text) {
	  startNode = node; endNode = n;
	  if (!node.hasSuccessor(n)) {
        JOptionPane.showMessageDialog(this, "Fehlender Link");
        return null;
	  }
      Paket p = new Paket(findVNode(node), findVNode(n), text, this);
      pakete.add(p);
      th = p.start();
      return th;
	}
	
	/**
	 * The packet stops being drawn from the next paint on.
	 */
	public void removePaket(Paket paket) {
      pakete.remove(paket);
	}
    public ShowGraph getShowGraph() {
      return showGraph;
	}
}
