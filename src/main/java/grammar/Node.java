/*
 * Builds a word graph from text lines and writes it out as numbered node and link records. Each
 * Node holds a name, layout position, level and row, a visited bitmap and a Vector of outgoing
 * Links. Static counters track nodes and arcs across all instances. main walks each input line's
 * tokens from a shared "pau" start node, reusing a same-named successor unless direct insertion is
 * on, so lines with a common prefix share a path, and joins paths to a shared exit node leading to
 * a final null node. Two recursive traversals, each guarded by per-node flags, then emit node
 * lines and link lines.
 */
package grammar;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import utils.SEUtils;

/**
 * This class implements a simple node for a graph library. It is also the main class
 * to generate a directed graph (lattice) out of word sequences
 * 
 */
public class Node implements Serializable {
    
    /**
     * Every constructor runs the index initializer below, so this is the number of nodes created
     * in this JVM; main sizes its output array by it.
     */
    static int count=0;
    /**
     * Raised by each added link, mirrored ones included, and lowered by each removed link.
     */
    static int nArc=0;
    /**
     * Running J number for link lines; being static, numbering continues across traversals.
     */
    static int nArcPrinted=0;
    static int verbose=0;
    /**
     * Negative or zero disables early exits, since main only acts when it is above 0.
     */
    static int exitLevel=-1;
    static boolean printPosition=false;
    static boolean ignoreCase=false;
    /**
     * True splits lines on whitespace; false (option -l) makes each character, spaces included,
     * its own token.
     */
    static boolean wholeWordNodes=true;
    /**
     * When set, main never looks up an existing successor, so every line gets a fresh chain
     * instead of sharing prefixes.
     */
    static boolean directInsert=false;
    
    public static boolean symmetricLinks=false;
 
    int xpos=0;
    int ypos=0;
    String name=null;
    String semTag=null;
    String actionClassName=null;
    ActionClass actionClass=null;
    
    Vector <Link> successors=new Vector<Link>();
    
 /**
  * These flags are never reset, so each recursive print emits a node, or its links, only once per
  * node lifetime.
  */
 private boolean notPrinted= true;
 private boolean linksNotPrinted=true;
 /**
  * Taken from the global counter at construction; the (String,int) constructor overwrites it
  * afterwards, but the counter has still advanced.
  */
 int index=count++;
 int level=0;
 int row=0;
 /**
  * Stays null until initVisited is called, so the visited accessors below need that call first.
  */
 boolean[] hasVisited=null;
 boolean active=false;
 boolean isSubGraph=false;
 
 public boolean isSubGraph(){
     return isSubGraph;
 }
 
 public void setSubGraph(boolean b){
     isSubGraph=b;
 }

public String getName()
    {
    return name;
    }

public void setName(String n){
    name=n;
}
public String getSemTag(){
    return semTag;
}

public void setSemTag(String n){
    semTag=n;
}

public ActionClass getActionClass(){
    return actionClass;
}

 public int successorsCount(){
     return successors.size();
 }
 
 public void removeAllSuccessors(){
     successors.clear();
 }
 
public void setLevel(int l){level=l;}
public int  getLevel(){return level;}
public void setRow(int l){row=l;}
public int  getRow(){return row;}

public void setPos(int x,int y)
{xpos=x; ypos=y;}

public void setXPos(int x){xpos=x;}
public void moveXPos(int x){
    xpos+=x;
}
public void setYPos(int y){ypos=y;}
public void moveYPos(int y){
    ypos+=y;
}
public int  getXPos(){return xpos;}
public int  getYPos(){return ypos;}

public int  getIndex(){return index;}
public void setIndex(int i){
    index=i;
}

public Vector<Link> getSuccessors(){
    return successors;
}

public void setSuccessors(Vector v){
    successors=v;
}


public boolean isActive(){return active;}
public void setActive(){active=true;}

public boolean isEndNode(){
    // Both operands are always evaluated because of the single &, so name must be non-null here.
    if (name.equals(Graph.NULLNODE) & successorsCount()<1) return true;
    return false;
}


public void toggleActive(){
    active =! active;
}
public void setActive(boolean a){
    active =a;
}

 public void initVisited(int n){
      hasVisited = new boolean[n];  
 }
 
 public boolean[] getVisited(){
   return hasVisited;  
 }
 
 public boolean hasVisited(int i){
     return hasVisited[i];
 }
 
 public void setVisited(int i){
     hasVisited[i]=true;
 }
 
 /**
  * Merges another bitmap into this one element-wise; v must be at least as long as this node's
  * array.
  */
 public void orVisited(boolean[] v){
     for (int i=0;i<hasVisited.length;i++)
         hasVisited[i] |=v[i];
 }
 
 public void printVisited(){
     System.out.print("index: "+index);
     for (int i=0;i<hasVisited.length;i++)
         System.out.print(" "+hasVisited[i]);
     System.out.println();
 }
 
 
    /**
     * Loads the named class through Node's class loader, builds it with its no-arg constructor,
     * wires in this node and the display, then starts it; any failure is only printed, leaving
     * actionClass as it was or partly set.
     */
    void startAction(ShowNodes sn){
            
        if (actionClassName==null) return;
        try {
            Class c = Node.class.getClassLoader().loadClass(actionClassName);
            actionClass=(ActionClass) c.newInstance();
            actionClass.setNode(this);
            actionClass.setShowNode(sn);
            actionClass.start();    
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

/**
 * called from main
 * 
 */
public static void printHelp(){
    System.out.println("USAGE:  [ arg1 arg2 ... ] input output");
    System.out.println("  -e        :  exit level                   D="+exitLevel);
    System.out.println("  -p        :  print position               D="+printPosition);
    System.out.println("  -d        :  direct insertion (no tree)   D="+directInsert);
    System.out.println("  -l        :  letter mode (split words in letters)");
    System.out.println("  -v        :  verbose mode ");
}

/**
 *  main procedure for command line program
 * generate a word lattice (graph) out of word sequences, for each line of the input data
 * a single path is inserted. The created lattice is fan-out reduced to produce a tree.
 * 
 */
public static void main(String args[]) throws Exception {
    
String[] printNodesString=null;            

 System.out.println("Node class, Version 1.5");
    
if (args.length<2){
    System.out.println("please specify list file and destination file");
    printHelp();
    System.exit(0);
}
// The last two arguments are always input and output; the option loop below still scans every
// argument.
String listFile = args[args.length-2];
String destFile = args[args.length-1];

for (int i=0;i<args.length;i++){
    if (args[i].equals("-h")){
        printHelp();
        System.exit(0);
    }
    else if (args[i].equals("-v"))
        verbose=1;
    else if (args[i].equals("-e")){
        // Reads the following argument as the exit level and skips past it.
        exitLevel=new Integer(args[++i]);
    }
    else if (args[i].equals("-d"))
        directInsert=true;
    else if (args[i].equals("-p"))
        printPosition=true;
    else if (args[i].equals("-l"))
        wholeWordNodes=false;
}
LineNumberReader lnr=null;
try {
lnr = new LineNumberReader(new FileReader(listFile));
}
catch (Exception ex){
System.out.println("Can not open vocabulary list file <"+listFile+">");
System.exit(1);
}

File outputFile = new File(destFile);
FileOutputStream out = new FileOutputStream(outputFile);
PrintWriter dout = new PrintWriter(out);
dout.println("# word lattice generate by NODE");
dout.print("# Command line arguments: ");
for (int i=0;i<args.length;i++)
    dout.print(" "+args[i]);
dout.println("");

// The null base node leads to the "pau" node, which is where every line's path starts.
Node baseNode=new Node(Graph.NULLNODE);
Node pauseNode=new Node("pau");
baseNode.addSuccessor(pauseNode);
int i,j,k;
Node current,next,exitNode=null,finalNode;

// Local counter shadowing the static one; it counts every line read, empty ones included.
int count=0;

String line;
// Reused for each line and emptied after the line is inserted.
Vector tokMemory=new Vector();
boolean exitInserted;

while ((line=lnr.readLine())!=null){
            
  exitInserted=false;
  count++;
  if (line.length()<1) continue;
  current=pauseNode;
  k=0;
  if (wholeWordNodes){
    StringTokenizer st = new StringTokenizer(line);
    while (st.hasMoreTokens())
      tokMemory.addElement(st.nextToken());
  }
  else{
    for (j=0;j<line.length();k=j++){
      String letter=line.substring(j,j+1);
      tokMemory.addElement(letter);
    }
  }
  for (i=0;i<tokMemory.size();i++){
      String letter=(String) tokMemory.elementAt(i);
      // Example: after "a b c", the line "a b d" reuses nodes a and b and only adds d under b;
      // with -d it would add three new nodes.
      if (directInsert) next = null;
      else              next = current.whichSuccessor(letter);
      if (next==null) {
          next=current.addSuccessor(letter);
          // Only newly created nodes get an exit link; with -e 2, the line "a b c d" on an empty
          // tree links c (i=2) and d (i=3) to the exit.
          if (exitLevel>0){ 
              if (i>=exitLevel){
                  if (verbose>0) System.out.println("exit at "+letter);
                  if (exitNode==null) exitNode=new Node("pau");
                  next.addSuccessor(exitNode);
                  exitInserted=true;
              }
          }
      }
      current=next;
  }
  tokMemory.removeAllElements();
  // Without an early exit on this line, its last node is linked to the shared exit.
  if (!exitInserted){
      if (verbose>0) System.out.println("final exit ");
      if (exitNode==null) exitNode=new Node("pau");
      current.addSuccessor(exitNode);
  }      
}
finalNode=new Node(Graph.NULLNODE);
// If no line ever made an exit node, for example with an empty input, the pause node links
// straight to the final node.
if (exitNode==null) exitNode=pauseNode;
exitNode.addSuccessor(finalNode);

System.out.println("# of lines: "+count);
System.out.println("# of nodes: "+Node.count);
System.out.println("# of arcs:  "+nArc);
// Arcs per node; e.g. 10 arcs over 8 nodes gives 1.25.
double bfactor=((double) nArc/(double)Node.count);
System.out.println("average branching:  "+ SEUtils.pretty(bfactor));

lnr.close();

dout.println("N="+Node.count+" L="+nArc);
System.out.println("saving nodes");

// Slots are indexed by node index, which works because every node in main gets consecutive indexes
// from 0.
printNodesString=new String[Node.count];
baseNode.printRecursiveIndex(printNodesString);
for (i=0;i<Node.count;i++) dout.println(printNodesString[i]);

System.out.println("saving links");
baseNode.printRecursiveLinks(dout);  
dout.close();
}


public Node(){}

public Node(String name) {
    this.name=name;
    if (verbose>0) System.out.println("generated new node "+name+"  "+index);
}

public Node(String name,int ind) {
    this.name=name;
    index=ind;
    if (verbose>0) System.out.println("generated new node "+name+"  "+index);
}


public void print(){
        System.out.print("Node: "+name+"  "+index);
        if (isSubGraph()) System.out.print("  SUBGRAPH");
        System.out.println();
       if (semTag!=null) System.out.println("Semantic tag: "+semTag);
       System.out.println("#successors: "+successors.size());
       printSuccessors();
       System.out.print("pos = ("+xpos+","+ypos+")");
       System.out.println("   level = "+level);
}

public void printSuccessors(){
 Link l;
 Node n;
 
 System.out.print("successors: ");
 for (int i=0;i<successors.size();i++){            
    l=successors.elementAt(i);
    n=l.getNode();
    System.out.print(n.index+" ");
 }
 System.out.println();
}

public double dist(int xp,int yp)
{
 double abst=0.; 
 abst=(xpos-xp)*(xpos-xp)+(ypos-yp)*(ypos-yp);
 abst=Math.sqrt(abst);
 return abst;
}


void printRecursiveIndex(String[] printNodesString){

double radius,alpha,x,y;
int i;
Link l;
Node n;

// this recursion does not do anything with links

if (notPrinted){
          printNodesString[this.index]="I="+this.index+"  W="+name;
          if (printPosition) {
            radius=200;
            // Places nodes evenly on a circle of radius 200 offset by 10; with count 4 and index
            // 1, alpha is about 1.5708, giving x=10 and y=210.
            alpha=(double)this.index*2.*3.1416/(double)count;
            x=radius-radius*Math.sin(alpha)+10;
            y=radius+radius*Math.cos(alpha)+10;
            printNodesString[this.index]+="  x="+(int)x+"  y="+(int)y;
          }
          notPrinted=false;
 }
 
for (i=0;i<successors.size();i++){            
    l=successors.elementAt(i);
    n=l.getNode();
    n.printRecursiveIndex(printNodesString);
}
}

  void print(PrintWriter dout){
    dout.print("I="+index);
    if (isSubGraph) dout.print("  L=");
    else dout.print("  W=");
    // A "#" name is written out as the null-node marker.
    if (name.equals("#")) dout.print(Graph.NULLNODE);
    else dout.print(name);
    // Position is written only when either coordinate is non-zero.
    if (xpos!=0 | ypos!=0) dout.print("  x="+xpos+"  y="+ypos);
    if (semTag!=null) dout.print(" s="+semTag);
    if (actionClassName!=null) dout.print(" a="+actionClassName);
    dout.println();
  }

  /**
   * Numbers this node's outgoing links from ind and returns the next free number, so calls can be
   * chained over many nodes.
   */
  int printLinks(PrintWriter dout,int ind){
    Link nl;
    Node n;
    for (int i=0;i<successors.size();i++){            
      nl=successors.elementAt(i);
      n=nl.getNode();
      dout.println("J="+ind+" S="+index+" E="+n.index);
       ind++;
     }
     return ind;
  }
   
  void printRecursiveIndex(PrintWriter dout){

    double radius,alpha,x,y;
    int i;
    Node n;
    Link l;

// this recursion does not do anything with links

    if (notPrinted){
      dout.print("I="+index+"  W="+name);
      if (printPosition) {
        radius=200;
        alpha=(double)index*2.*3.1416/(double)count;
            x=radius-radius*Math.sin(alpha)+10;
            y=radius+radius*Math.cos(alpha)+10;
            dout.println("  x="+(int)x+"  y="+(int)y);
      }
      else dout.println("");
      notPrinted=false;
    }
    for (i=0;i<successors.size();i++){            
      l=successors.elementAt(i);
      n=l.getNode();
      n.printRecursiveIndex(dout);
    }
  }

  
/**
 * Depth-first: each link line is written just before descending into its target, and the flag is
 * cleared only after all children are done.
 */
void printRecursiveLinks(PrintWriter dout){

Node n;
Link l;
int i;

if (linksNotPrinted){
   for (i=0;i<successors.size();i++){            
    l=successors.elementAt(i);
    n=l.getNode();
    dout.println("J="+nArcPrinted+" S="+index+" E="+n.index);
    nArcPrinted++;
    n.printRecursiveLinks(dout);
  }
  linksNotPrinted=false;
}
 else return;
}

 public void addSuccessor(Node n){
        addSuccessor(new Link(n));
 }
       
/**
 * Duplicates are not checked here; in symmetric mode the reverse link is added only if the target
 * does not already point back.
 */
public void addSuccessor(Link l){
    successors.addElement(l);
    nArc++;
    if (symmetricLinks){
        Node n = l.getNode();
        if (!n.hasSuccessor(this)){
            n.addSuccessor(new Link(this));
            nArc++;
        }
    }
}
/**
 * In symmetric mode the reverse call finds no link back here, because this link is already gone,
 * so the mutual recursion stops after one step.
 */
public void removeSuccessor(Node n){
    Link l;
    Node test;
    for (int i=0;i<successors.size();i++){    
        l=successors.elementAt(i);
        test=l.getNode();
        if (test==n){
            successors.removeElement(l);
            nArc--;
            if (symmetricLinks)
                test.removeSuccessor(this);
        }
    }
}
/**
 * Creates a fresh node every time, even if a successor with that name exists; whichSuccessor is
 * what lets main reuse one.
 */
public Node addSuccessor(String name){
        Node newNode=new Node(name);
	addSuccessor(new Link(newNode));
        return newNode;
}

public boolean hasSuccessor(Node testNode){
  Link l;
  Node test;
  for (int i=0;i<successors.size();i++){    
      l=successors.elementAt(i);
      test=l.getNode();
      if (test==testNode)
          return true;
  }
  return false;
}

/**
 * Returns the first successor whose name matches, case-insensitively when the static flag is set,
 * or null if none matches.
 */
public Node whichSuccessor(String test){
  Node n;
  Link l;
  for (int i=0;i<successors.size();i++){    
    l=successors.elementAt(i);
    n=l.getNode();
    if (ignoreCase) {
        if (n.name.equalsIgnoreCase(test)) return n;
    }
    else {
        if (n.name.equals(test)) return n;
    }
  }
  return null;
}

/**
 * x and y are minimized separately, so the point need not belong to any one node; an empty array
 * yields Integer.MAX_VALUE for both.
 */
public static Point getUL(Node[] nodes) {
        int x=Integer.MAX_VALUE;
        int y=Integer.MAX_VALUE;
        for (Node n1:nodes) {
            if (n1.getXPos()<x) x=n1.getXPos();
            if (n1.getYPos()<y) y=n1.getYPos();
        }
        return new Point(x,y);
    }

    public String getActionClassName() {
        return actionClassName;
    }

    public void setActionClassName(String actionClassName) {
        this.actionClassName = actionClassName;
    }
    
    public boolean matches(String test){
      if (this.name.equals(test)) return true;

      if (ignoreCase) {
        if (this.name.equalsIgnoreCase(test)) return true;
      }
      // & binds tighter than &&, so the length check guards both character reads.
      if (name.length()>1 && name.charAt(0)=='/' & name.charAt(name.length()-1)=='/'){
          String pattern = name.substring(1,name.length()-1);
          System.out.println( name+" -> <"+pattern+"> for "+test);
          if (test.matches(pattern))
            return true;
      }
      return false;
    }
    
    }
