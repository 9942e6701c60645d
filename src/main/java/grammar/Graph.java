/*
 * Holds a word network as an array of Node objects joined by Link successors, plus named subgraphs
 * that nodes flagged as subgraphs refer to by name. A graph is filled from an XML grammar (suffix
 * "grm") through XMLIO, from HTK-style lattice text through readGraph and readHTKNet, or from an
 * adjacency matrix through importGraph; findStartEndNode then picks the start and end indices
 * among the !NULL nodes. Layout goes through setLevel, then setRow, which sizes its per-level
 * counts from the maxLevel that setLevel leaves behind; arrangeRect and printGrid rely on that
 * order. Coverage checks walk word sequences from the start node, with entryInNetS keeping
 * SearchNode histories whose semantic tags are stored in lastSemTags. Edits raise the
 * unsavedChanges counter, and a successful saveGraph resets it to zero.
 */
package grammar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Graph {
    // null marker
    public static final String NULLNODE = "!NULL";

    /**
     * Because entryInNet ORs this flag into its test, while it stays true every call is passed on
     * to entryInNetS and the plain search there is never reached.
     */
    boolean useS = true; // always use entryInNetS

    /**
     * Static, so setVerbose on any graph changes the debug output of every graph and subgraph at
     * once.
     */
    public static int verbose = 0;

    // remember file name
    String fileName = null;

    String name = null;
    // boolean flag, whether positions are available
    boolean hasPositions = true;

    // number of nodes in graph
    int numNodes = 0;

    // nodes are array
    Node[] nodes;

    // index of start and end node
    public int startNode = 0;
    /**
     * Stays -1 unless findStartEndNode finds a !NULL node without successors; only print reads it.
     */
    int endNode = -1;

    // for drawing
    int maxLevel = 0;  // how deep is the nesting?
    int maxRow = 0;    // how many nodes in a row?
    /**
     * Indexed by level and filled by setRow; arrangeRect uses it to spread each level's nodes over
     * the full height.
     */
    int[] rowMax;         // number of nodes per level
    /**
     * Only ever raised by arrangeRect and never reset, so after a smaller rearrangement they keep
     * the earlier, larger extent.
     */
    int ymax = 0, xmax = 0;  // largest positions after arrangeRect

    /**
     * A counter rather than a flag, so every edit just increments it; hasUnsavedChanges tests for
     * a value above zero and saveGraph sets it back to 0.
     */
    int unsavedChanges = 0;

    /**
     * Shared by getRandomSentence and arrangeRandom, so both draw from one sequence.
     */
    Random random = new Random();

    // subGraphs are grammar rules in a grammar or sublattices in HTK
    ArrayList<Graph> subGraphs = new ArrayList<Graph>();
    /**
     * Stays null until getSemanticTags(history) runs, which happens only at the end of a
     * successful entryInNetS.
     */
    ArrayList<String> lastSemTags = null;
    /**
     * When true, entryInNetS steps over brace-enclosed tokens such as "{loc" ... "Berlin}" instead
     * of matching them against nodes.
     */
    private boolean skipSemTags = true;

    public boolean isSkipSemTags() {
        return skipSemTags;
    }

    public void setSkipSemTags(boolean skipSemTags) {
        this.skipSemTags = skipSemTags;
    }

    /* trivial accessors */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    int getMaxLevel()
    {
        return maxLevel;
    }

    int getMaxRow()
    {
        return maxRow;
    }

    int getXMax()
    {
        return xmax;
    }

    int getYMax()
    {
        return ymax;
    }

    String getFileName()
    {
        return fileName;
    }

    String getName()
    {
        return name;
    }

    void setName(String n)
    {
        name = n;
    }

    /**
     * Reads nodes.length, not numNodes; add, delete and the readers keep the two equal, and after
     * removeAllNodes this dereferences a null array.
     */
    int getNodeCount()
    {
        return nodes.length;
    }

    int getSubgraphCount()
    {
        return subGraphs.size();
    }

    Node[] getNodes()
    {
        return nodes;
    }

    Node getNode(int i)
    {
        return nodes[i];
    }

    boolean hasPositions()
    {
        return hasPositions;
    }

    ArrayList<Graph> getSubGraphs()
    {
        return subGraphs;
    }

    void addSubGraph(Graph g)
    {
        subGraphs.add(g);
    }

    // remember that there are unsaved changes
    void newChange()
    {
        unsavedChanges++;
    }

    // report whether there are unsaved changes
    boolean hasUnsavedChanges()
    {
        if (unsavedChanges > 0)
            return true;
        return false;
    }

    // set verbose level
    void setVerbose(int v)
    {
        verbose = v;
    }

    /**
     * Each element is cast to SubGraph, so a plain Graph in the list raises ClassCastException;
     * the top graph is set on every element before any of them is added.
     */
    void add(ArrayList<Graph> im) {

        // this graph becomes the top graph of each added SubGraph
        for (int i=0; i <im.size(); i++)
        ((SubGraph) (im.get(i))).setTopGraph(this);

        subGraphs.addAll(im);
    };

    /** 
    * main for testing 
    */
    public static void main(String[] args) throws Exception
    {
        System.out.println("Version 1.1");
        if (args.length < 1) {
            System.out.println("please specify network");
            System.exit(1);
        }
        // The network file is the last argument; main prints the graph, computes levels, then
        // prints again so the assigned levels show up.
        System.out.println("reading network " + args[args.length - 1]);
        Graph gr = new Graph(args[args.length - 1]);
        gr.print();
        gr.setLevel();
        gr.print();
    }

    /* constructor called by subclass SubGraph */
    public Graph(){};

    /**
     * Keeps the given array itself as the node store and derives startNode and endNode from its
     * !NULL nodes.
     */
    public Graph(Node[] n){
        this.nodes = n;
        numNodes = nodes.length;
        findStartEndNode();
    };

    /** constructor */
    public Graph(String inFile) throws Exception {
        // check for suffix
        if (inFile.endsWith("grm")) {
            // The check is only on the suffix "grm"; the static symmetricLinks flag is switched
            // off for all nodes and is not restored here, unlike in readHTKNet.
            Node.symmetricLinks = false;
            new XMLIO().leseXML(inFile, this);
        } else
            readGraph(inFile);
    }

    Node getStartNode()
    {
        // Uses startNode as set by findStartEndNode, or index 0 if none was found.
        return nodes[startNode];
    }

    /**
     * Collects names of all non-subgraph nodes, !NULL nodes included, then recurses into each
     * subgraph; duplicates are kept, so a word used in two places appears twice.
     */
    public ArrayList<String> getWords()
    {
        ArrayList<String> words = new ArrayList<String>();
        for (int i = 0; i < nodes.length; i++) {
            if (!nodes[i].isSubGraph) {
                words.add(nodes[i].getName());
            }
        }
        for (int i = 0; i < subGraphs.size(); i++)
            words.addAll(subGraphs.get(i).getWords());
        return words;
    }

    public void removeSemTags()
    {
        // Clears tags on this graph's own nodes only; subgraphs keep theirs.
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].setSemTag(null);
        }
    }

    public boolean isInGraph(Node n)
    {
        // Compares by identity, so an equal but separate Node object is reported as absent.
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == n)
                return true;
        }
        return false;
    }

    /**
     * One pass both unlinks n from every other node and finds its index; the array is then rebuilt
     * without that slot, e.g. [A,B,C] with B at index 1 becomes [A,C]. If n is absent only the
     * links are removed, yet the change counter still rises.
     */
    public void delete(Node n)
    {
        int index = -1;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == n) {
                System.out.println("delete node: ");
                nodes[i].print();
                index = i;
            } else
                nodes[i].removeSuccessor(n);
        }
        if (index >= 0) {
            Node[] tmp = new Node[nodes.length - 1];
            for (int i = 0; i < index; i++)
                tmp[i] = nodes[i];
            for (int i = index + 1; i < nodes.length; i++)
                tmp[i - 1] = nodes[i];
            nodes = tmp;
            numNodes--;
        }
        unsavedChanges++;
    }

    /**
     * Copies the whole array to grow it by one per call; a null array, as left by removeAllNodes
     * or the no-argument constructor, is replaced by a one-element array.
     */
    public void add(Node n)
    {
        if (nodes != null) {
            Node[] tmp = new Node[nodes.length + 1];
            int i = 0;
            for (i = 0; i < nodes.length; i++)
                tmp[i] = nodes[i];
            tmp[i] = n;
            nodes = tmp;
        } else {
            nodes = new Node[1];
            nodes[0] = n;
        }
        numNodes++;
        unsavedChanges++;
    }

    public void removeAllNodes()
    {
          // The array becomes null rather than empty; add is the call that recreates it.
          nodes = null;
          numNodes = 0;
    }

    // walk through graph randomly
    String getRandomSentence()
    {
        // Walks from the start node, taking a random successor each step until a node has none;
        // subgraph nodes are replaced by a random sentence from the subgraph of that name, and
        // !NULL names add nothing through noNull.
        Node n = nodes[startNode];

        if (n == null)
            return "NO STARTNODE";

        String s = noNull(n.getName());

        while (n.successorsCount() > 0) {
            Vector v = n.getSuccessors();
            n = ((Link) v.elementAt(random.nextInt(n.successorsCount()))).getNode();
            String text = "";
            if (n.isSubGraph()) {
                Graph g = getSubGraph(n.getName());
                if (g == null)
                    return "FAILED: " + n.getName();
                text = g.getRandomSentence() + " ";

            } else
                text = noNull(n.getName());

            s = s + " " + text;
            // add semtag if there is one
            String tag = n.getSemTag();
            // A tag becomes "{tag:text}" unless it already contains a colon, e.g. tag "city" on
            // node "Berlin" appends "{city:Berlin}", while tag "city:B" appends "{city:B}".
            if (tag != null) {
                // Strips any braces already produced inside a subgraph's text so the tag value is
                // plain words.
                text = text.replaceAll("\\{[^}]*\\}", "").trim();
                s += (" {" + tag);
                if (tag.indexOf(":") < 0)
                    s += (":" + text);
                s += ("} ");

            }
        }
        // The pattern matches one whitespace character followed by one or more spaces, so "a   b"
        // collapses to "a b" while single spaces stay as they are.
        s = s.replaceAll("\\s +", " ");
        return s.trim();
    }

    static String noNull(String in)
    {
        // Uses startsWith, so any name beginning with the marker, such as the synthetic exit
        // nodes, prints as empty.
        if (in.startsWith(NULLNODE))
            return "";
        return in;
    }

    /*********************************************************************/
    // write a XyMatrix .tex File of the grammar
    public void printGrid(String destFile)
    {
        // setLevel must run before setRow because setRow sizes rowMax from maxLevel; the grid is
        // indexed [level][row], with levels becoming xymatrix columns and rows becoming matrix
        // lines.
        setLevel();
        setRow();
        int[][] grid = new int[maxLevel + 1][maxRow + 1];
        // -1 denotes element not existing
        for (int j = 0; j < maxLevel + 1; j++)
            Arrays.fill(grid[j], -1);
        PrintWriter dout;
        try {
            dout = new PrintWriter(new FileOutputStream(new File(destFile)));
        } catch (Exception ex) {
            System.out.println("Can not open file <" + destFile + ">");
            ex.printStackTrace();
            return;
        }
        // first output preamble
        dout.println("\\entrymodifiers={++}");
        dout.println("\\xymatrix @-1pc {");

        // set pointers for all cells
        for (int i = 0; i < nodes.length; i++) {
            // setRow gives each node a distinct row within its level, so no two nodes compete for
            // one cell.
            grid[nodes[i].getLevel()][nodes[i].getRow()] = i;
        }

        // output arrays
        for (int i = 0; i < maxRow + 1; i++) {
            for (int j = 0; j < maxLevel + 1; j++) {
                // check if element exists
                if (grid[j][i] != -1) {
                    Node from = nodes[grid[j][i]];
                    String lab = from.getName();
                    // output label
                    if (lab.equals(NULLNODE))
                        dout.print("\\varepsilon  ");
                    else
                        dout.print("*+[F]{" + lab + "}  ");
                    Vector v = from.getSuccessors();
                    for (int k = 0; k < v.size(); k++) {
                        Link link = (Link) v.elementAt(k);
                        Node to = link.getNode();

                        dout.print("\\ar");
                        // The +R and +L edge anchors are added only at framed word nodes; !NULL
                        // nodes print as an unframed epsilon.
                        if (!lab.equals(NULLNODE))
                            dout.print("[]+R;");
                        dout.print("[");
                        // The arrow target is written relative to the source as [row difference,
                        // level difference], e.g. from level 1 row 0 to level 2 row 1 gives [1,1].
                        dout.print((to.getRow() - from.getRow()) + ",");
                        dout.print((to.getLevel() - from.getLevel()) + "]");
                        if (!to.getName().equals(NULLNODE))
                            dout.print("+L");
                        // output label if there is one
                        double w = link.getWeight();
                        // A NaN weight stands for an unweighted link, so only links with a set
                        // weight get a label.
                        if (!Double.isNaN(w))
                            dout.print("^{" + w + "}");
                        dout.print(" ");
                    }
                } else {
                    dout.print("*{ } ");
                }
                // Column separators go between cells only, so the last level in each line has no
                // trailing &.
                if (j < maxLevel)
                    dout.print(" & ");
            }
            dout.println(" \\\\ ");
        }
        dout.println("}");
        dout.close();
    }

    /*********************************************************************/
    // arrange graph
    public void arrangeCircle(int xstart, int ystart, int xsize, int ysize)
    {
        // Integer division happens before the double conversion, e.g. xsize 400 and ysize 300 give
        // 700/2/2 = 175; node 0 at angle 0 then lands at (185, 360), and further nodes follow
        // around the circle.
        double radius = (xsize + ysize) / 2 / 2;
        for (int i = 0; i < nodes.length; i++) {
            double alpha = i * 2.0 * 3.1416 / nodes.length;
            double xp = radius - (radius * Math.sin(alpha)) + 10;
            double yp = radius + (radius * Math.cos(alpha)) + 10;
            nodes[i].setPos((int) xp, (int) yp);
        }
        unsavedChanges++;
    }

    public void arrangeRandom(int xstart, int ystart, int xsize, int ysize)
    {
        for (int i = 0; i < nodes.length; i++) {
            // Positions are uniform in [xstart, xstart+xsize) and [ystart, ystart+ysize);
            // Random.nextInt throws for a size of zero or less.
            nodes[i].setPos(xstart + random.nextInt(xsize), ystart + random.nextInt(ysize));
        }
        unsavedChanges++;
    }

    /**
     * Levels become columns spaced xsize/(maxLevel+1) apart, and the height argument is replaced
     * by 30 per row of the fullest level. Each node sits at (row+1)/(rowMax+1) of that height,
     * which centres short levels: with maxRow 3 and height 90, a lone node lands at +45, and three
     * nodes at +22, +45 and +67.
     */
    public void arrangeRect(int xstart, int ystart, int xsize, int ysize)
    {
        setLevel();
        setRow();
        int xoff = xsize / (maxLevel + 1);
        int yoff = 30;
        ysize = yoff * maxRow;
        for (int i = 0; i < nodes.length; i++) {
            int l = nodes[i].getLevel(), r = nodes[i].getRow();
            int xp = xstart + l * xoff;
            double scale = (r + 1.0) / (rowMax[l] + 1.0);
            System.out.println(r + " " + rowMax[l] + "  " + scale + " " + (int) (scale * ysize));
            int yp = ystart + (int) (scale * ysize);
            nodes[i].setPos(xp, yp);
            // The stored row is replaced by the scaled value, e.g. 0.5*3 gives row 1, so rows are
            // no longer 0-based counts per level after this.
            nodes[i].setRow((int) (scale * maxRow));
            if (xp > xmax)
                xmax = xp;
            if (yp > ymax)
                ymax = yp;
        }
        unsavedChanges++;
    }

    public void zoom(double faktor)
    {
        for (int i = 0; i < nodes.length; i++) {
            // All nodes are checked before any moves, so the zoom applies to every node or to
            // none; && binds tighter than ||, so the lower bound trips only when both scaled
            // coordinates are under 15, e.g. factor 2 on x=450 gives 900 and refuses.
            if ((faktor * nodes[i].getXPos()) < 15 && (faktor * nodes[i].getYPos()) < 15
                    || (faktor * nodes[i].getXPos()) > 800 || (faktor * nodes[i].getYPos()) > 1000) {
                JOptionPane.showMessageDialog(null, "Maximale Zoom In/Out Stufe erreicht.", "Zoomstufe", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].setPos((int) (faktor * nodes[i].getXPos()), (int) (faktor * nodes[i].getYPos()));
            System.out.println((int) (faktor * nodes[i].getXPos()));
        }
    }

    // set vertical levels by floodFill
    public void setLevel()
    {
        // first node is the start node at level 0
        nodes[startNode].setLevel(0);

        // Each node starts with a visited set of numNodes slots holding only its own index;
        // successors inherit the sender's set, so an arc back to a node already on the path is not
        // followed and cycles cannot raise levels forever.
        for (int j = 0; j < numNodes; j++) {
            nodes[j].initVisited(numNodes);
            nodes[j].setVisited(j);
        }
        // first find all nodes at level 1, then all nodes at level 2 ...
        for (int tl = 0; tl < numNodes; tl++) {
            for (int j = 0; j < numNodes; j++) {
                Node from = nodes[j];
                if (from.getLevel() == tl) {
                    Vector v = from.getSuccessors();
                    for (int k = 0; k < v.size(); k++) {
                        Node to = ((Link) v.elementAt(k)).getNode();
                        int i;
                        for (i = 0; i < numNodes; i++)
                            if (nodes[i] == to)
                                break;

                        if (!from.hasVisited(i)) {
                            to.setLevel(tl + 1);
                            to.orVisited(from.getVisited());
                        }
                    }
                }
            }
        }
        // find max Level
        for (int j = 0; j < numNodes; j++) {
            // maxLevel only grows and is never reset, so it keeps the largest level seen over all
            // calls.
            if (nodes[j].getLevel() > maxLevel)
                maxLevel = nodes[j].getLevel();
        }
        System.out.println("Maxlevel = " + maxLevel);
    }

    // set vertical row numbers
    public void setRow()
    {
        // Rows count up per level in array order, the first node of a level getting row 0; a level
        // above maxLevel would index past rowMax, hence setLevel first.
        rowMax = new int[maxLevel + 1];
        for (int i = 0; i < nodes.length; i++) {
            int l = nodes[i].getLevel();
            nodes[i].setRow(rowMax[l]);
            rowMax[l]++;
            if (rowMax[l] > maxRow)
                maxRow = rowMax[l];
        }
    }

    /** find the start Node */
    public void findStartEndNode()
    {
        // check for null nodes with no predecessors
        for (int i = 0; i < numNodes; i++) {
            // Only nodes named exactly NULLNODE are candidates; when several qualify the highest
            // index wins, and when none do startNode stays 0.
            if (!NULLNODE.equals(nodes[i].getName())) {
                continue;
            } else {
                // A !NULL node without successors is taken as the end node and skipped for the
                // start test.
                if (nodes[i].successorsCount() < 1) {
                    if (verbose > 0)
                        System.out.println("Found end Node at index " + i);
                    endNode = i;
                    continue;
                }
                boolean isStartNode = true;
                for (int j = 0; j < numNodes; j++) {
                    if (j == 2 && verbose > 0) {
                        System.out.println("j,i: " + j + " " + i);
                        nodes[j].print();
                        nodes[j].printSuccessors();
                    }
                    // A !NULL node that no node links to is the start node; every node, itself
                    // included, is checked as a possible predecessor.
                    if (nodes[j].hasSuccessor(nodes[i])) {
                        isStartNode = false;
                        break;
                    }
                }
                if (isStartNode) {
                    if (verbose > 0)
                        System.out.println("Found start Node at index " + i);
                    startNode = i;
                }
            }
        }
    }

    /** read a Graph in HTK format */
    void readGraph(String inFile) throws Exception {
        fileName = inFile;
        LineNumberReader lnr = null;
        try {
            // An unreadable file ends the whole JVM instead of throwing to the caller.
            lnr = new LineNumberReader(new FileReader(inFile));
        } catch (Exception ex) {
            System.out.println("Can not open file <" + inFile + ">");
            System.out.println(ex);
            ex.printStackTrace();
            System.exit(1);
        }
        String line;

        try {
            while (true) {
                // read one line
                lnr.mark(300);
                line = lnr.readLine();
                if (line == null)
                    break;
                line = line.trim();
                if (line.startsWith("N=")) {
                    lnr.reset();
                    readHTKNet(lnr);
                }
                // Read next lattice
                else if (line.startsWith("SUBLAT=")) {
                    // A SUBLAT= line names a sublattice, whose own N= header and body follow on
                    // the next lines up to a "." line, matching the layout saveGraph writes.
                    Graph sublat = new SubGraph(this);

                    sublat.setName(line.substring("SUBLAT=".length()));

                    sublat.readHTKNet(lnr);
                    subGraphs.add(sublat);
                }
            }
        } finally {
            lnr.close();
        }
    if(verbose>0){
        for (int i=0; i<numNodes; i++){
            nodes[i].print();
        }
    }
        // Runs only for this top-level graph, after every net in the file has been read.
        findStartEndNode();
    }

    /** read a network in HTK format */
    void readHTKNet(LineNumberReader lnr) throws Exception {
        int index;
        // set symmetricLinks to false
        boolean oldSym = Node.symmetricLinks;
        // Links are created one-directional while reading; the previous value is restored at the
        // "." line or at end of input.
        Node.symmetricLinks = false;
        String line = lnr.readLine();
        index = line.indexOf("N=") + 2;
        // The count is the text between "N=" and the first space, so "N=5 L=4" gives 5 and the
        // header must start with the N= token.
        String subLine = line.substring(line.indexOf("N=") + 2, line.indexOf(" "));
        numNodes = (new Integer(subLine)).intValue();
        nodes = new Node[numNodes];
        if (verbose > 0) {
            System.out.println("# of Nodes: " + numNodes);
            index = line.indexOf("L=") + 2;
            System.out.println(line.substring(index, line.length()));
        }
        /* read nodes and links */
        while ((line = lnr.readLine()) != null) {
            // Comment lines starting with # are skipped; a blank line would make nextToken throw,
            // but the blank line saveGraph writes comes after "." and is read by readGraph
            // instead.
            if (line.startsWith("#"))
                continue;
            StringTokenizer st;
            int hasPos = 0;
            st = new StringTokenizer(line);
            int start = -1, end = -1;
            String item = st.nextToken();
            if (item.startsWith("I")) {

                // substring(2) drops the "I=" prefix, e.g. "I=3" gives slot 3; the W= or L= token
                // must come before x=, y=, s= or a=, since those write into the node it creates.
                index = (new Integer(item.substring(2))).intValue();
                while (st.hasMoreTokens()) {
                    item = st.nextToken();
                    if (item.startsWith("W=") | item.startsWith("L=")) {
                        subLine = item.substring(2).trim();
                        // remove quotes if there
                        if (subLine.startsWith("'")) {
                            // Drops the first and last character, so "'hello'" becomes "hello";
                            // only a leading quote is checked.
                            subLine = subLine.substring(1, subLine.length() - 1);
                            if (verbose > 0)
                                System.out.println("removed quotes to get " + subLine);
                        }
                        nodes[index] = new Node(subLine, index);
                        // L= marks the node as a reference to the subgraph whose name is the
                        // label.
                        if (item.startsWith("L="))
                            nodes[index].setSubGraph(true);
                        continue;
                    } // end W=
                    if (item.startsWith("x=")) {
                        hasPos++;
                        nodes[index].setXPos((new Integer(item.substring(2))).intValue());
                        continue;
                    }
                    if (item.startsWith("y=")) {
                        nodes[index].setYPos((new Integer(item.substring(2))).intValue());
                        hasPos++;
                        continue;
                    }
                    if (item.startsWith("s=")) {
                        nodes[index].setSemTag(item.substring(2));
                        continue;
                    }
                    // action class name
                    if (item.startsWith("a=")) {
                        nodes[index].setActionClassName(item.substring(2));
                        continue;
                    }
                }
                // Positions count as present only if every node line carries exactly two of the x=
                // and y= tokens; one miss clears the flag for the whole graph.
                if (hasPos != 2)
                    hasPositions = false;
            } // end parse node entry

            else if (item.startsWith("J")) {
                Link link = null;
                while (st.hasMoreTokens()) {
                    item = st.nextToken();
                    if (item.startsWith("S=")) {
                        start = (new Integer(item.substring(2))).intValue();
                        continue;
                    }
                    if (item.startsWith("E=")) {
                        end = (new Integer(item.substring(2))).intValue();
                        // The Link captures nodes[end] at this moment, so nodes must be declared
                        // before the links that reach them.
                        link = new Link(nodes[end]);
                        continue;
                    }
                    if (item.startsWith("a=")) {
                        double prob = (new Double(item.substring(2))).doubleValue();

                        // An a= token is applied to the link created by E=, so it must follow E=
                        // on the line.
                        link.setWeight(prob);

                        System.out.println("Prob " + prob);
                        continue;
                    }
                }
                if (verbose > 0)
                    System.out.println("Joint from " + start + " to " + end);
                nodes[start].addSuccessor(link);
            } // end parse link
            else if (item.startsWith(".")) {
                // ready here, reset symmetric links
                Node.symmetricLinks = oldSym;
                // A "." line ends this net and leaves the reader just after it, so readGraph can
                // go on with the next section.
                return;
            } else {
                System.out.println("Do not understand line " + line);
                // Any other line type ends the whole JVM.
                System.exit(1);
            }
        }
        // restore symmetricLinks 
        Node.symmetricLinks = oldSym;
    }

    /** print the graph */
    public void print()
    {
        System.out.println("************************************************");
        System.out.println("* START ");
        System.out.println("* GRAPH: " + name);
        System.out.println("* Start Node: " + startNode);
        System.out.println("* End Node:   " + endNode);
        System.out.println("************************************************");

        for (int i = 0; i < numNodes; i++) {
            System.out.println("************* Node " + i + " *****************");
            nodes[i].print();
        }
        System.out.println("************************************************");
        for (int i = 0; i < subGraphs.size(); i++) {
            Graph sg = subGraphs.get(i);
            System.out.println("SUBLAT=" + sg.getName());
        }
        System.out.println("************************************************");
        System.out.println("* END GRAPH: " + name);
        System.out.println("************************************************");

    }

    /** 
    * Now remove all !NULL nodes of graph
    */
    public void removeNullNodes()
    {
        Node nullNode = null;

        int index = 0;
        while (index < numNodes) {
            boolean hasFinalNode = false;
            int count = 0;
            System.out.print("removeNullNodes: working on node " + index);
            // Remove all null nodes from the successors
            while ((nullNode = nodes[index].whichSuccessor(NULLNODE)) != null) {
                // Determine whether we have a null node that goes 
                // nowhere.  That will be a final node
                // for this node.
                if (nullNode.successorsCount() == 0) {
                    // A null node without successors marks where a path ends, and that end is kept
                    // by the NULLNODE successor added after the loop.
                    hasFinalNode = true;
                }

                count++;
                // remove the null node by putting all of its
                // successors as successors to the current node
                for (int i = 0; i < nullNode.successorsCount(); i++) {
                    Link n = nullNode.successors.elementAt(i);
                    // The same Link objects are added, so this node and the null node now share
                    // them.
                    nodes[index].addSuccessor(n);
                }
                //finally remove the null node and it's arc
                nodes[index].removeSuccessor(nullNode);
            }

            // Carry forward the final node to the
            // current node
            if (hasFinalNode) {
                nodes[index].addSuccessor(NULLNODE);
            }
            System.out.println(" " + count + " nodes removed");
            index++;
        }
    }

    /** 
     * save the graph under fileName
     */
    public void save()
    {
        // A grammar loaded from XML is written as lattice text beside it, e.g. "rules.grm" becomes
        // "rules.lat".
        if (fileName.endsWith(".grm"))
            fileName = fileName.replaceAll("\\.grm$", ".lat");
        save(fileName);
    }

    /** 
    * save the graph under filename destFile
    */
    public void save(String destFile)
    {
        saveGraph(destFile);
        // fileName is updated even when saveGraph could not open the file, since saveGraph then
        // returns without reporting failure.
        fileName = destFile;
    }

    /** 
    * save lattice to external lattice destFile
    */
    public void saveGraph(String destFile)
    {
        Node baseNode = nodes[startNode];
        PrintWriter dout;
        try {
            dout = new PrintWriter(new FileOutputStream(new File(destFile)));
        } catch (Exception ex) {
            System.out.println("Can not open file <" + destFile + ">");
            ex.printStackTrace();
            return;
        }
        // first write subgraphs
        for (int i = 0; i < subGraphs.size(); i++) {
            Graph sg = subGraphs.get(i);
            dout.println("SUBLAT=" + sg.getName());
            sg.saveGraphContent(dout);
            dout.println(".");
            dout.println();
        }
        saveGraphContent(dout);
        dout.close();
        // Reached only when the file opened, so a failed save leaves the change counter as it was.
        unsavedChanges = 0;
    }

    // now save the main part of the graph
    void saveGraphContent(PrintWriter dout)
    {
        int narcs = this.countArcs();

        // The node count comes from nodes.length while countArcs sums over numNodes; the two are
        // equal while the node operations keep them in step.
        dout.println("N=" + nodes.length + " L=" + narcs);

        // first write nodes
        System.out.println("saving nodes");
        for (int i = 0; i < nodes.length; i++) {
            // Indices are renumbered in array order before printing, so node lines and the link
            // lines that cite them agree after deletions.
            nodes[i].setIndex(i);
            nodes[i].print(dout);
        }
        // now write links ordered by begin index
        int index = 0;
        System.out.println("saving links");
        for (int i = 0; i < nodes.length; i++) {
            // The value printLinks returns is handed to the next call, so link numbering runs on
            // across all nodes.
            index = nodes[i].printLinks(dout, index);
        }
    }

    Graph getSubGraph(String sname)
    {
        // Linear search by name; the first match wins, and null means no subgraph has that name.
        for (int i = 0; i < subGraphs.size(); i++) {
            if (sname.equals(subGraphs.get(i).getName()))
                return subGraphs.get(i);
        }
        return null;
    }

    /**
     * check an mlf file, return unparsable entries
     * allows to select some (from a simple list of ShortNames)
     * with matchMode, you can find all entries, which are matched 
     */
    public Vector vCheckMlf(Mlf mlf, Hashtable fileList, boolean matchMode)
    {
        int count;
        System.out.println("checking MLF " + mlf);
        Vector result = new Vector();
        Hashtable ht = new Hashtable();
        for (int i = 0; i < mlf.mlfEntries.size(); i++) {
            MlfEntry mE = (MlfEntry) (mlf.mlfEntries.get(i));

            // A non-null list keeps only entries whose name is a key in it.
            if (fileList != null) {
                // skip if not in selected MlfEntries
                if (!fileList.containsKey(mE.name))
                    continue;
            }
            // find out if it can be parsed
            if (matchMode ^ !mlfEntryInNet(mE)) {
                // collect problems
                String problem = mE.text();
                // Identical texts are counted, but only the distinct texts are returned, in
                // Hashtable order.
                if (!ht.containsKey(problem))
                    ht.put(problem, new Integer(1));
                else {
                    count = (Integer) (ht.get(problem));
                    ht.put(problem, new Integer(count + 1));
                }
            }
        }
        Enumeration e = ht.keys();
        while (e.hasMoreElements()) {
            result.add(e.nextElement());
        }
        return result;
    }

    /** check an mlf file */
    public String checkMlf(String inFile)
    {
        System.out.println("checking file " + inFile);
        MlfReader mR = null;
        try {
            // A reader failure comes back as an error string rather than an exception.
            mR = new MlfReader(inFile);
        } catch (Exception ex) {
            System.out.println("Error");
            return "Error, MlfReader failed for " + inFile + ": " + ex + "\n";
        }
        MlfEntry mE;
        Hashtable ht = new Hashtable();
        int count;
        while ((mE = mR.getNextEntry()) != null) {
            if (verbose > 0)
                mE.print();
            ;
            if (!mlfEntryInNet(mE)) {
                if (verbose > 0)
                    System.out.println("FAILED");
                String problem = mE.text();
                if (verbose > 0)
                    System.out.println(problem);
                // Name and text are printed only on the first sighting of a text; later ones just
                // raise its count.
                if (!ht.containsKey(problem)) {
                    ht.put(problem, new Integer(1));
                    System.out.println(mE.name);
                    System.out.println(problem);
                } else {
                    count = (Integer) (ht.get(problem));
                    ht.put(problem, new Integer(count + 1));
                }
            }
        }
        String result = "Not covered by network:\n";
        result += ("====================================================\n");
        Enumeration e = ht.keys();
        Object o;
        while (e.hasMoreElements())
            result += (ht.get(o = e.nextElement()) + "\t" + "<" + o + ">\n");
        result += ("====================================================\n");
        System.out.print(result);
        return result;

    }

    
    public Vector vFindCoveredEntries(Mlf mlf)
    {
        // Without a name filter, collects covered entries.
        return vFindCoveredEntries(mlf, null);
    }

    public Vector vFindCoveredEntries(Mlf mlf, Hashtable ht)
    {
        // Collects covered entries.
        return vFindCoveredEntries(mlf, ht, true);
    }

    /** find all entries in mlf that are covered/not covered by this net */
    public Vector vFindCoveredEntries(Mlf mlf, Hashtable ht, boolean matchMode)
    {
        System.out.println("checking MLF " + mlf);
        Vector result = new Vector();

        for (int i = 0; i < mlf.mlfEntries.size(); i++) {
            MlfEntry mE = (MlfEntry) (mlf.mlfEntries.get(i));
            if (ht != null) {
                // skip if not in selected MlfEntries
                if (!ht.containsKey(mE.name))
                    continue;
            }
            if (mlfEntryInNet(mE)) {
                if (matchMode == true) {
                    result.add(mE.name);
                }
            } else {
                if (matchMode == false) {
                    result.add(mE.name);
                }
            }
        }
        return result;
    }

    /** 
    * find all entries in mlf that are covered by this net 
    */
    public String findCoveredEntries(String inFile)
    {
        System.out.println("checking file " + inFile);
        MlfReader mR = null;
        String result = "";
        try {
            mR = new MlfReader(inFile);
        } catch (Exception ex) {
            System.out.println("Error, MlfReader failed for " + inFile);
            // Unlike checkMlf, a reader failure here ends the whole JVM.
            System.exit(1);
        }
        MlfEntry mE;
        while ((mE = mR.getNextEntry()) != null) {
            if (mlfEntryInNet(mE)) {
                result += (mE.name + "\n");
            }
        }
        return result;
    }

    /** 
    * determines whether an MLF entry is covered by this net 
    */
    public boolean mlfEntryInNet(MlfEntry mE)
    {
        // Copies the entry's words into an array for the word-by-word search.
        String line[] = new String[mE.wordCount()];

        for (int iWord = 0; iWord < mE.wordCount(); iWord++) {
            line[iWord] = mE.words(iWord);
        }
        return entryInNet(line);
    }

    /** 
    * determines whether a word sequence is covered by this net 
    */
    public boolean entryInNet(String[] line)
    {
        // & binds tighter than |, so this is (has subgraphs) OR useS.
        if (subGraphs != null & subGraphs.size() > 0 | useS == true)
            return entryInNetS(line);
        // Frontier search without subgraphs: for each word, successors named NULLNODE go back onto
        // the frontier to be expanded for the same word, and successors matching the word become
        // the next frontier.
        Vector activeNodes = new Vector();
        activeNodes.add(nodes[startNode]);
        int iWord;
        for (iWord = 0; iWord < line.length; iWord++) {
            String test = line[iWord];
            if (verbose > 0) {
                System.out.print("Test word " + test);
                System.out.print(" #active nodes: " + activeNodes.size());
            }
            if (test.startsWith("{")) {
                while (!test.endsWith("{"))
                    test = line[++iWord];
                iWord++;
            }
            // now extend all active nodes
            Vector survivors = new Vector();
            while (activeNodes.size() > 0) {
                Node testNode = (Node) (activeNodes.elementAt(0));
                activeNodes.removeElement(testNode);
                Vector v = testNode.getSuccessors();
                for (int i = 0; i < v.size(); i++) {
                    Node n = ((Link) v.elementAt(i)).getNode();
                    if (verbose > 0)
                        System.out.print(" " + n.name);
                    // extend null nodes
                    if (n.name.equals(NULLNODE)) {
                        if (verbose > 0)
                            System.out.print(" Extending Null node");
                        activeNodes.add(n);
                    } else if (Node.ignoreCase) {
                        if (n.name.equalsIgnoreCase(test)) {
                            survivors.add(n);
                        }
                    } // if same node
                    else if (n.name.equals(test)) {
                        survivors.add(n);
                    }
                }
            }
            if (verbose > 0) {
                System.out.print(" #survivors: " + survivors.size());
                System.out.println("");
            }
            // No survivor for a word means no path through the net covers it, so the sentence
            // fails at once.
            if (survivors.size() <= 0) {
                if (verbose > 0)
                    System.out.println("FAILED " + line);
                return false;
            }
            activeNodes = survivors;
        }
        // now we might have active null nodes, expand those until they don't have successors
        while (activeNodes.size() > 0) {
            Node testNode = (Node) (activeNodes.elementAt(0));
            activeNodes.removeElement(testNode);
            Vector v = testNode.getSuccessors();
            for (int i = 0; i < v.size(); i++) {
                Node n = ((Link) v.elementAt(i)).getNode();
                if (n.name.equals(NULLNODE)) {
                    if (n.successorsCount() == 0)
                        return true;
                    activeNodes.add(n);
                }
            }
        }
        return false;
    }

    /** 
    * determines whether a word sequence is covered by this net, including subgraphs 
    * set skipSemTags to skip semTags
    */
    public boolean entryInNetS(String[] lineIn)
    {
        // add a final node
        String line[] = new String[lineIn.length + 1];
        SearchNode sn = null;
        int subCounter = 0;

        for (int i = 0; i < lineIn.length; i++)
            line[i] = lineIn[i];

        line[lineIn.length] = "FINAL";

        Node finalNull = new Node("Null");

        Node finalNode = new Node("FINAL");
        finalNull.addSuccessor(finalNode);

        SearchNode finalExit = new SearchNode(finalNull);

        ArrayList<SearchNode> activeNodes = new ArrayList<SearchNode>();

        SearchNode startNode = new SearchNode(this.getStartNode(), finalExit);
        startNode.initHistory();
        activeNodes.add(startNode);

        int iWord;
        if (verbose > 0)
            for (iWord = 0; iWord < line.length; iWord++)
                System.out.println(iWord + ": <" + line[iWord] + ">");

        for (iWord = 0; iWord < line.length; iWord++) {
            String test = line[iWord].trim();
            // check for sem tag in braces
            if (skipSemTags)
                while (test.startsWith("{")) {
                    if (verbose > 0)
                        System.out.println(" <s<" + test + ">s> ");
                    while (!test.endsWith("}")) {
                        test = line[++iWord];
                        if (verbose > 0)
                            System.out.println(" <s<" + test + ">s> ");

                    }
                    iWord++;
                    if (iWord >= line.length)
                        break;
                    test = line[iWord];
                }
            if (verbose > 0) {
                System.out.print("Test word " + test);
                System.out.println(" #active nodes: " + activeNodes.size());
            }

            // now extend all active nodes
            ArrayList<SearchNode> survivors = new ArrayList<SearchNode>();

            while (activeNodes.size() > 0) {
                SearchNode testNode = activeNodes.remove(0);
                if (verbose > 0)
                    System.out.print(testNode.getNode().getName());

                Vector v = testNode.getSuccessors();
                // if we are at an end node, extend with exit node
                while (v.size() == 0 & testNode.getExitNode() != null) {
                    SearchNode extend = testNode.getExitNode();
                    extend.setHistory(testNode);
                    testNode = extend;
                    if (verbose > 0)
                        System.out.println("Ending to " + testNode.getNode().getName());
                    v = testNode.getSuccessors();
                }

                for (int i = 0; i < v.size(); i++) {
                    Node n = ((Link) v.elementAt(i)).getNode();
                    if (verbose > 0)
                        System.out.println("Link to " + n.name);
                    // extend null nodes
                    if (n.getName().startsWith(NULLNODE)) {
                        if (verbose > 0)
                            System.out.println(" Extending Null node " + n.getName());
                        // Null nodes inherit the current exit and are expanded within the same
                        // word.
                        SearchNode sne = new SearchNode(n, testNode.getExitNode());
                        sne.setHistory(testNode);
                        activeNodes.add(sne);
                    } else if (n.isSubGraph()) {
                        // invoke grammar
                        if (verbose > 0)
                            System.out.println("Entering subgraph " + n.getName());
                        // create entry and exit nodes
                        Graph g = getSubGraph(n.getName());
                        // An unknown subgraph name quietly drops this path.
                        if (g == null)
                            continue;
                        // The synthetic exit carries the calling node's successors and semantic
                        // tag, so once the subgraph ends the search resumes after the calling
                        // node; its name starts with NULLNODE, so noNull blanks it in the semantic
                        // text.
                        Node nE = new Node(Graph.NULLNODE + "_EXIT_" + n.getName());

                        nE.setSuccessors(n.getSuccessors());
                        nE.setSemTag(n.getSemTag());
                        SearchNode gExit = new SearchNode(nE, testNode.getExitNode());
                        // Entry and exit share one label number, by which getSemanticTags finds
                        // the words matched inside this subgraph call.
                        gExit.setSubLabel(subCounter);
                        SearchNode gEntry = new SearchNode(g.getStartNode(), gExit);
                        gEntry.setHistory(testNode);
                        gEntry.setSubLabel(subCounter);
                        activeNodes.add(gEntry);
                        subCounter++;
                    }
                    // realNode found, check whether matches test word
                    else {
                        if (verbose > 0)
                            System.out.println("trying " + n.getName() + " " + test);
                        // Matching is left to Node.matches, so case and pattern rules are Node's.
                        if (n.matches(test)) {
                            sn = new SearchNode(n, testNode.getExitNode());
                            sn.setHistory(testNode);
                            survivors.add(sn);
                            if (verbose > 0)
                                System.out.println("okay ");
                        }
                    }
                }
            }
            if (verbose > 0) {
                System.out.print(" #survivors: " + survivors.size());
                System.out.println();
            }
            if (survivors.size() <= 0) {
                if (verbose > 0)
                    System.out.println("FAILED " + line);
                return false;
            }
            // Only word-matching nodes carry over; null and subgraph expansions have been resolved
            // within this step.
            activeNodes = survivors;
        }
        if (verbose > 0)
            sn.printHistory();
        // sn is the last matching node created, so when several paths accept, semantics come from
        // the one matched last on "FINAL"; getSemantics also refills lastSemTags.
        ArrayList<SearchNode> history = sn.getHistory();
        String sem = this.getSemantics(history);
        if (verbose > 0)
            System.out.println(sem);
        return true;
    }

    public ArrayList<String> getSemanticTags()
    {
        return this.lastSemTags;
    }

    /**
     * Builds a flat list of tag and value pairs. A tagged node with a non-negative label (a
     * subgraph exit) takes as value the names from the first history entry with the same label up
     * to just before it; e.g. entry, "New", "York", exit tagged "city" give "city" and "New York".
     * Other tagged nodes use their own name.
     */
    ArrayList<String> getSemanticTags(ArrayList<SearchNode> history)
    {
        lastSemTags = new ArrayList<String>();

        for (int i = 0; i < history.size(); i++) {
            SearchNode sn = history.get(i);
            Node n = sn.getNode();
            if (n.getSemTag() != null) {
                if (sn.subLabel >= 0) {
                    int j = 0;
                    for (j = 0; j < i; j++) {
                        if (history.get(j).subLabel == sn.subLabel)
                            break;
                    }
                    lastSemTags.add(n.getSemTag());
                    String cont = "";
                    // When no earlier entry carries the label, j already equals i and the value is
                    // empty.
                    while (j < i) {
                        cont += (noNull(history.get(j).getNode().getName()) + " ");
                        j++;
                    }
                    cont = cont.replaceAll("\\s +", " ").trim();
                    lastSemTags.add(cont);
                } else {
                    lastSemTags.add(n.getSemTag());
                    lastSemTags.add(n.getName());
                }
            }
        }
        return lastSemTags;
    }

    String getSemantics(ArrayList<SearchNode> history)
    {
        String s = "";
        ArrayList<String> tags = getSemanticTags(history);
        // Pairs are written as "{tag: value}", e.g. "{city: New York}"; the list always has an
        // even size since getSemanticTags adds two entries at a time.
        for (int i = 0; i < tags.size(); i += 2) {
            s += ("{" + tags.get(i) + ": ");
            s += (tags.get(i + 1) + "} ");
        }
        s = s.replaceAll("\\s +", " ").trim();
        return s;
    }

    /** 
    * count the number of all arcs
    */
    int countArcs()
    {
        int nArc = 0;
        // Sums outgoing links of the first numNodes nodes.
        for (int j = 0; j < numNodes; j++) {
            nArc += nodes[j].successorsCount();
        }
        return nArc;
    }

    /** 
    * prune all arcs ending in pause 
    */
    public void pruneArcs(String pause)
    { // find all arcs to pause of nodes with more than one arc and remove them
        System.out.println("*********************************************");
        int nArc = 0, nPrune = 0;
        for (int i = 0; i < numNodes; i++) {
            nArc = nodes[i].successorsCount();
            // Only nodes with two or more arcs are pruned, yet all of their arcs to pause go, even
            // when that leaves none.
            if (nArc > 1) {
                Node next;
                Vector<Link> v = nodes[i].getSuccessors();
                // Walking backwards keeps removeElementAt from shifting positions still to be
                // visited, e.g. arcs [pau, word, pau] lose index 2 and then 0.
                for (int j = nArc - 1; j >= 0; j--) {
                    next = v.elementAt(j).getNode();
                    if (next.name.equals(pause)) {
                        nodes[i].successors.removeElementAt(j);
                        nPrune++;
                    }
                }
            }
        }
        System.out.println("removed " + nPrune + " arcs to pau");
        if (nPrune > 0)
            unsavedChanges++;
            
    }

    /** 
    * import the lattice structure given as a matrix
    */
    public void importGraph(String inFile)
    {
        LineNumberReader lnr = null;
        try {
            lnr = new LineNumberReader(new FileReader(inFile));

            int[][] A = null;

            int z = 0;
            int n = 0;

            // The token count of the first line fixes n and the number of lines read, e.g. "0 1"
            // then "0 0" gives a 2x2 matrix.
            do {
                String line = lnr.readLine();
                String[] p = line.split(" ");
                if(z==0){                   
                    n = p.length;
                    A = new int[n][n];
                }
                for (int i = 0; i < n; i++) {
                    A[z][i] = Integer.parseInt(p[i]);
                }
                z++;
            } while (z < n);            
            
            nodes  = new Node[n];
            numNodes = n;
            for (int i = 0; i < n; i++){
                // Nodes are named by their index, "0", "1", and so on, replacing any earlier
                // nodes.
                nodes[i] = new Node(i+"",i);
            }
            
            for (z=0; z <n; z++){
                for (int s = 0; s < n; s++){
                    // Each positive cell A[z][s] becomes a link z to s with that value as weight;
                    // startNode is not recomputed here.
                    if(A[z][s] > 0){
                        nodes[z].addSuccessor(new Link(nodes[s], A[z][s]));
                    }
                }
            }

            lnr.close();
        } catch (Exception ex) {
            System.out.println("Can not open file <" + inFile + ">");
            System.out.println(ex);
            ex.printStackTrace();
            // Any read or parse failure ends the whole JVM after printing the open-file message.
            System.exit(1);
        }
    }    
}
