/*
 * Runs a Swing graph editor window. main reads an optional properties file and the command line,
 * then loads a graph from a file or builds one with two NULLNODE nodes, and opens the frame on it.
 * The frame keeps topGraph as the root graph, which is saved and checked for changes, and graph as
 * the one on display, which is topGraph or one of its subgraphs. changeGraph pushes each switch of
 * graph out to the node panel, canvas and info label. actionPerformed handles the menu commands by
 * their command strings, and a recent-file list is read at construction and written back by
 * cleanup before exit.
 */
package grammar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import utils.SEUtils;

////////////////////////////
public class ShowGraph extends JFrame implements ActionListener,ComponentListener 
{
    /**
     * Operation codes for notifyOperation: MOVE refreshes the position shown in the node panel,
     * UNLINK refreshes its neighbour list.
     */
    static final int MOVE      = 0;
    static final int UNLINK    = 1;
    
    /**
     * Set to 1 by -v; when it is positive, main prints the loaded graph and passes the level on to
     * it.
     */
    static int 
	verbose=0;
    
    
    static String
	version = "1.2 October 15 2007"; // Version
    
    /** Size of the full painting window */
    static int 
	xsize = 600, ysize=350,                 // full window size
	xstart = 10, ystart=50, xincrement=50, yincrement=50,  // regular grid
	xRectBorder = 2, yRectBorder = 2;
    

    /**
     * Recent-file list with one path per line, resolved against the working directory; the
     * constructor reads it into the menu and cleanup rewrites it from the menu.
     */
    static String
	fileFile = "showgraphfiles.txt"; // Datei zur Speicherung der letzten Netze

    /**
     * Canvas that draws graph inside the central scroll pane; it gets the same subgraph names as
     * the menu.
     */
    ShowNodes 
	sn;       // graphical graph
    
    Vector
	displayedNodes = new Vector();
    
    ArrayList<Arrow2D>
      	arrows = new ArrayList<Arrow2D>(); //Array mit allen gezeichneten Pfeilen
    
    /**
     * graph is the graph shown and edited now; topGraph is the root that D_Save and the save
     * dialogs write and that cleanup checks, so edits to a subgraph call newChange on topGraph.
     */
    Graph
	graph,
	topGraph;
    
    /**
     * Subgraphs of graph as of the last initSubGraphMenus call; the SG_ and S_Delete commands look
     * names up here.
     */
    ArrayList<Graph>
	subGraphs = null;
    

    
    /**
     * Nodes of graph, fetched again by changeGraph and at the start of each actionPerformed, so
     * Info and D_Start act on the graph shown.
     */
    Node[]                   // currently active nodes 
	nodes;
    
    /**
     * Owns the menu bar and the recent-file list; it is created in initComponents, which must run
     * before the constructor reads the list into it.
     */
    NMenue                   // menues 
	fbm = null; 
    
    /**
     * Start directory for the file choosers; after a load from the command line or a recent file
     * it holds the file path itself, not its folder.
     */
    File 
	fileOpenDirectory = null;  // recent directory for file operations 
    
    GraphInfoLabel 
	infoLabel=null;         // shows some graph statistics
    
    NodeViewPanel 
	nodeViewPanel = null; // gives access to a node
    
    
    /** Listeneraufbau der Woerter */
    WordListPanel
	wordListPanel = new WordListPanel();

    WordListPanel getWordList() {return wordListPanel;}

    Graph getTopGraph() {return topGraph;}

    /** Returns true, if words should be shown alphabetically in a panel */
    boolean
	showWordList = true;


    /** Moegliche Aktionen und Akteure */
    String[]
	actions = {"","grammar.Host","grammar.Hub"};


    /** Updates the info label with actual values */
    void updateInfoLabel() {infoLabel.update(graph);}
    
    
    /**
     * Prints the usage text; main calls it for -h and for an unrecognised option, then exits.
     */
    static void printHelp() 
    {
	System.out.println("USAGE:  [ arg1 arg2 ... ] input");
	System.out.println("  -v        :  verbose mode ");
	System.out.println("  -p        :  print grid for latex ");
    }
    
    
    /**
     * Starts the editor: properties come first, command-line options then override them, and the
     * frame is built last.
     */
    public static void main (String[] args) throws Exception 
    {
	String                         // parameters
	    inFile = null, 
	    propertyFile = "showgraph.ini";
	boolean 
	    printGrid = false;
    
	System.out.println(version);

	Properties props = new Properties(); 
	
	// Lade alle Eigenschaften von der "showgraph.ini"-Datei
	try 
	    {
		// If showgraph.ini is missing or unreadable, only the exception is printed; props stays
		// empty and the constructor falls back to its own defaults.
		props.load(new FileInputStream(propertyFile));
		inFile = props.getProperty("datei",inFile);
	    } 
	catch (Exception e) 
	    {
		System.out.println("Exception: "+e);
	    }

	// Options are matched before position, so a trailing -v sets verbose mode and is not taken as
	// a file. Any other argument in last place replaces the datei property, and an unknown
	// argument in an earlier place exits after printing help.
	for (int i=0; i<args.length; i++) 
	    {
		if (args[i].equals("-h"))  
		    {printHelp(); System.exit(0);}
		else if (args[i].equals("-p"))  printGrid = true;
		else if (args[i].equals("-v")) verbose = 1;
		else if (i==args.length-1) 
		    { 
			inFile = args[i]; 
			System.out.println("reading network "+inFile);
		    } 
		else 
		    {
			System.out.println("unknown option <"+args[i]+">"); 
			printHelp();
			System.exit(0);
		    }
	    }
	Graph g=null;
	// With no input file, two NULLNODE nodes are placed at the vertical middle of the drawing
	// area: with the defaults they go to (10,225) and (310,225). D_New and S_New use the same
	// layout.
	if(inFile!=null) g = new Graph(inFile);
	else
	    {
		g = new Graph();
		Node s = new Node(Graph.NULLNODE);
		s.setPos(xstart, ystart+ysize/2);
		Node e = new Node(Graph.NULLNODE);
		e.setPos(xstart + xsize/2, ystart+ysize/2);
		g.add(s); 
		g.add(e);
	    }
	// A graph without stored coordinates is laid out on a grid inside the default window area.
	if (!g.hasPositions()) g.arrangeRect(xstart, ystart, xsize, ysize);
	
	if(verbose>0) 
	    {
		g.print();
		g.setVerbose(verbose);
	    }
	// -p writes the grid to grid.tex in the working directory before the window opens.
	if(printGrid) g.printGrid("grid.tex");
	ShowGraph graphi = new ShowGraph(g,props);
	// This is set after construction, so the constructor and initComponents still see a null
	// directory.
	if(inFile!=null) graphi.fileOpenDirectory = new File(inFile);
	// The close box does not dispose the frame; windowClosing calls cleanup, which exits only when
	// there are no unsaved changes or the user confirms.
	graphi.setDefaultCloseOperation(ShowGraph.DO_NOTHING_ON_CLOSE);
	graphi.addWindowListener(new WindowAdapter () 
	    {
		public void windowClosing(WindowEvent event)
		{
		    graphi.cleanup();
		}
	    });
    }
    
    public ShowGraph(Graph gri, Properties props) 
    {
	super("ShowGraph");
	if(gri!=null) graph = gri; 
	// topGraph and graph start as the same object; they differ only after a subgraph is chosen.
	topGraph = graph;
	nodes = graph.getNodes(); 
	// Boolean.valueOf gives true only for "true", in any case, so any other value of showWords or
	// symlinks turns the option off.
	showWordList = Boolean.valueOf(props.getProperty("showWords",showWordList+""));
	// symmetricLinks is static on Node, so this one setting applies to every node; M_Symmetric
	// toggles it later, and it is not written back to the file.
	Node.symmetricLinks = Boolean.valueOf(props.getProperty("symlinks","false"));
	String ap = props.getProperty("actions");
	if (ap != null) actions = ap.split(":");


	// initComponents creates fbm and sn, which the reading loop and the addFile call below need.
	initComponents();

	addComponentListener(this);
	

	/** Lesen der Filestruktur */
	LineNumberReader  lnr = null;
	try 
	    {
		lnr = new LineNumberReader(new FileReader(fileFile));
		
		String line=null;
		// The do-while passes each line to addFile, including the null that readLine returns at
		// end of file.
		do 
		    {
			line = lnr.readLine(); 
			fbm.addFile(line);
		    } while (line != null);
		lnr.close();
	    }
	catch (Exception ex) 
	    {
		// On a first run without the list file, this message is printed and the recent list starts
		// empty.
		System.out.println("Can not open file <"+fileFile+">");
		ex.printStackTrace();
	    }


	fbm.addFile(graph.getFileName());

	// The word list is filled only after the frame has been shown.
	setVisible(true);
	wordListPanel.add(graph.getWords());

    }


    public void componentHidden(ComponentEvent e) 
    {
    }

    //  Component events, none of which we're interested in.
    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    

    //  Receive component-resized events.
    public void componentResized(ComponentEvent e) 
    {
	// Only logs the new size; resizing itself is handled by the BorderLayout and the scroll pane.
	Component c = e.getComponent();
	System.out.println("componentResized event from "
			   + c.getClass().getName()
			   + "; new size: "
			   + c.getSize().width
			   + ", "
			   + c.getSize().height);
    }
    
    
    /**
     * Logs the canvas and word-list sizes before the normal Swing update.
     */
    public void update(Graphics g) 
    {
	
	System.out.println("SN Size: " + sn.getSize());
	System.out.println("WL Size: " + wordListPanel.getSize());
	super.update(g);
    }
    

    /**
     * Builds the frame: menu first, then the canvas, because initSubGraphMenus resets and fills
     * both of them.
     */
    void initComponents() 
    {
	// Dateimanagement, Eigenschaften

	fbm = new NMenue(this);
	// Save is enabled only when the graph has a file name, because D_Save writes back to that
	// name.
	fbm.enableSaveMenuItem(graph.getFileName()!=null);
	
	
	
	setJMenuBar(fbm.getMenuBar());
	
	setLocation(400,400);
	setSize(xsize, ysize);
	setBackground(Color.lightGray);
	getContentPane().setLayout(new BorderLayout());
	
	sn = new ShowNodes(this, graph);

	// The canvas is sized at 120% of the graph's x extent and 140% of its y extent; for extents
	// 500 by 300 that gives 600 by 420. The preferred size uses 120% for both.
	sn.setSize(12*graph.getXMax()/10, 14*graph.getYMax()/10);
	sn.setPreferredSize(new Dimension(12*graph.getXMax()/10, 12*graph.getYMax()/10));

	System.out.println("SN Size: " + sn.getSize());


	initSubGraphMenus();
	

	JScrollPane
	    sc = new JScrollPane(sn);

	nodeViewPanel = new NodeViewPanel(this, sn, new Node("-"));
	
	infoLabel = new GraphInfoLabel("Info ");
	infoLabel.update(graph);

	// This later preferred size of 30 by 100 replaces the one set above before the scroll pane
	// lays the canvas out.
	sn.setPreferredSize(new Dimension(30, 100));
	getContentPane().add("Center", sc);

	// Info label goes south and node panel east; the word list goes west only while showWordList
	// is true.
	getContentPane().add("South", infoLabel);
	getContentPane().add("East", nodeViewPanel);

	if(showWordList)
	    getContentPane().add("West", wordListPanel);

    }



	/**
	 * Rebuilds the subgraph entries in both the menu and the canvas from graph's current list,
	 * clearing them first so that repeated calls leave no duplicate names. It is called whenever
	 * graph is replaced by a new, opened or imported graph.
	 */
	void initSubGraphMenus() {
		
		//get sub graphs
		subGraphs = graph.getSubGraphs();
		
		//clear menu
		fbm.resetSubGraph();
		sn.resetSubGraph();
		
		//Fill menu
		if(subGraphs != null) {
			for(int i=0; i < subGraphs.size(); i++){	
				fbm.addSubGraph(subGraphs.get(i).getName());
				sn.addSubGraph(subGraphs.get(i).getName());
			}
		}
		
		
	}



    /**
     * Brings the views in line with graph; callers set graph, and topGraph where needed, before
     * calling it. The info node goes back to a placeholder "-" node, since the old one may not
     * belong to the new graph, and Save depends on topGraph's file name because only topGraph is
     * written.
     */
    void changeGraph() 
    {
	nodes = graph.getNodes(); 
	fbm.enableSaveMenuItem(topGraph.getFileName()!=null);
	setInfoNode(new Node("-"));
	sn.setGraph(graph);
	infoLabel.update(graph);
    }
    
    
    
    
    /** returns the currently active node; 
     *  this is the node, which can be modified 
     *  by right click,  
     */
    Node getInfoNode() 
    {
	return nodeViewPanel.getNode();
    }
    
    
    /**  sets the Node, which gives detailed node Info */
    void setInfoNode(Node n) 
    {
	System.out.println("New info node");
	nodeViewPanel.setNode(n);
	repaint();
    }
    
    
    /** notifies a modification of a node */
    void notifyOperation(Node n, int op)
    {	    
	// Only the node shown in the panel causes a refresh and a change mark; operations on other
	// nodes are ignored. An unknown op code skips the refresh but still marks the change.
	if (n==nodeViewPanel.getNode())
	    {
		switch (op)
		    {
		    case MOVE:
			nodeViewPanel.updatePos();
			break;
		    case UNLINK:
			nodeViewPanel.updateNodes();
			break;
		    }
		getTopGraph().newChange();
	    }
    }
    
    
    
    /**
     * Handles menu commands by exact string, except RF_ and SG_, whose text after the
     * three-character prefix is a file path or subgraph name, and M_Symmetric, which is matched by
     * prefix. Anything unmatched is printed.
     */
    public void actionPerformed (ActionEvent event) 
    {
	
	String 
	    cmd = event.getActionCommand();
	nodes = graph.getNodes();


			//ShowActions
	if (cmd.equals("Info")) 
	    {
		System.out.println("*********************************************");
		System.out.println("Show all active nodes:");				
		for (int i=0; i<nodes.length; i++) nodes[i].print();
	    } 
	
	else if (cmd.equals("Branch")) 
	    {
		int
		    nArc = 0;
		// Average branching is arcs divided by nodes; successor counts 2, 1 and 0 give 3/3 = 1.0,
		// and a graph with no nodes gives NaN from the double division.
		for (int i=0; i<graph.numNodes; i++)
		    nArc += graph.nodes[i].successorsCount();
		double
		    bfactor = (double) nArc / (double)graph.numNodes;
		System.out.println("average branching:  " + SEUtils.pretty(bfactor));
	    } 
	
	else if (cmd.equals("Prune")) graph.pruneArcs("pau");

			//Help Menu
	else if (cmd.equals("H_About")) {

	    String
		infotext =  "FH-FB graph editor, Version " + version;

	    InfoBox
		ib = new InfoBox(this, infotext, 350, 130);

	    ib.setVisible(true);
	}
	else if (cmd.equals("H_Help")) {
	    
	    String
		helptext = "No help available\nPlease check \n" +
		"www.graphs.example/showgraph/frames.htm";

	    InfoBox
		ib = new InfoBox(this, helptext, 350, 130);

	    ib.setVisible(true);
	}

			//Organize Menu
	else if (cmd.equals("O_Tree")) 
	    {
		// The layout and zoom commands change only the graph on display, but mark the change on
		// topGraph, which is what gets saved and checked at exit.
		graph.arrangeRect(xstart, ystart, xsize, ysize);
		topGraph.newChange();
		sn.repaint();
	    }
	
	else if (cmd.equals("O_Circle")) 
	    {
		graph.arrangeCircle(xstart, ystart, xsize, ysize);
		topGraph.newChange();
		sn.repaint();
	    } 

	else if (cmd.equals("O_Random")) 
	    {
		graph.arrangeRandom(xstart, ystart, xsize, ysize);
		topGraph.newChange();
		sn.repaint();
	    }  
	
	else if (cmd.equals("O_Zoom +")) 
	    {
		// Zooming in by 1.2 and out by 1/1.2 are inverses, so one step each way returns the graph
		// to the same scale.
		graph.zoom(1.2);
		topGraph.newChange();
		sn.repaint();
	    } 
	
	else if (cmd.equals("O_Zoom -")) 
	    {
		graph.zoom(1/1.2);
		topGraph.newChange();
		sn.repaint(); 
	    }  


			//Word List Menu
	else if (cmd.equals("W_Show/Hide")) {
	    
	    // The flag records whether the panel is in the content pane now and is flipped only after
	    // the add or remove; validate makes the BorderLayout lay out the change.
	    if(showWordList) {
		
		getContentPane().remove(wordListPanel);


	    } else {

		getContentPane().add("West", wordListPanel);
	    }

	    getContentPane().validate();
	    repaint();

	    showWordList = !showWordList;
	    
	}

	else if (cmd.equals("W_Sort")) {
	    
	    wordListPanel.sort();
	    
	}

	//Work on files

	else if (cmd.equals("W_Save as")) //dieser Listener speichert die Woerter
	    {
		// Writes the word list to a chosen file, after asking before it overwrites an existing
		// one.
		File 
		    vxmlFile = null;

		JFileChooser 
		    chooser = new JFileChooser();	

		chooser.setCurrentDirectory(fileOpenDirectory);		    

		int retval = chooser.showSaveDialog(this);

 		if (retval == chooser.APPROVE_OPTION) 
 		    {
			try 
			    {
				vxmlFile = chooser.getSelectedFile();  
			    } catch (Exception fe) 
				{ 
				    JOptionPane.showMessageDialog(this, "Exception " + fe); 
				}

			String fn = vxmlFile.getAbsolutePath();
			if (vxmlFile.exists()) 
			    {
				String
				    msg = "Overwrite  "+fn+"?";
				GeneralDialog gd = new GeneralDialog(this, msg);
				gd.setVisible(true);
				// Declining the overwrite returns from actionPerformed without writing anything.
				if (!gd.getResult()) return;
			    }

			wordListPanel.save(fn);

 		   }
	    }
	
 	else if (cmd.equals("D_Save as")) 
	    {
		File 
		    vxmlFile = null;
		JFileChooser 
		    chooser = new JFileChooser();	
		chooser.setCurrentDirectory(fileOpenDirectory);		    
		int 
		    retval = chooser.showSaveDialog(this);
 		if (retval == chooser.APPROVE_OPTION) 
 		    {
			try 
			    {
				vxmlFile = chooser.getSelectedFile();  
			    } catch (Exception fe) 
				{ 
				    JOptionPane.showMessageDialog(this, "Exception " + fe); 
				}
			String 
			    fn = vxmlFile.getAbsolutePath();
			if (vxmlFile.exists()) 
			    {
				String
				    msg = "Overwrite  "+fn+"?";
				GeneralDialog gd = new GeneralDialog(this, msg);
				gd.setVisible(true);
				if (!gd.getResult()) return;
			    }
			// Writes topGraph, not the subgraph on display, under the new name; Save is then
			// enabled and the chooser's folder is kept for the next dialog.
			topGraph.save(fn);
			fbm.enableSaveMenuItem(true);
			fileOpenDirectory = chooser.getCurrentDirectory();		    
			infoLabel.update(graph);
		    } 
		else if (retval == chooser.CANCEL_OPTION) 
		    {
			JOptionPane.showMessageDialog(this
						      , "No file was chosen.");
		    }
	    }
	
	else if (cmd.equals("D_Export Tex")) 
	    {
		File 
		    texFile = null;
		JFileChooser 
		    chooser = new JFileChooser();	
		chooser.setCurrentDirectory(fileOpenDirectory);		    
		int 
		    retval = chooser.showSaveDialog(this);
 		if (retval == chooser.APPROVE_OPTION) 
 		    {
			try 
			    {
				texFile = chooser.getSelectedFile();  
			    } catch (Exception fe) 
				{ 
				    JOptionPane.showMessageDialog(this, "Exception " + fe); 
				}
			String 
			    fn = texFile.getAbsolutePath();
			if (texFile.exists()) 
			    {
				String
				    msg = "Overwrite  "+fn+"?";
				GeneralDialog gd = new GeneralDialog(this, msg);
				gd.setVisible(true);
				if (!gd.getResult()) return;
			    }
			// Exports topGraph's grid as TeX, in the same form as the -p option.
			topGraph.printGrid(fn);

		    } 
		else if (retval == chooser.CANCEL_OPTION) 
		    {
			JOptionPane.showMessageDialog(this
						      , "No file was chosen.");
		    }
	    }
	
	else if (cmd.equals("D_Save")) 
	    {
		// Writes topGraph to its current file name; the menu item is enabled only when such a name
		// is known.
		topGraph.save();
	    }

    
	else if (cmd.equals("D_Start")) 
	    {
		// Each node of the graph on display gets startAction with the canvas.
		for (Node n : nodes) n.startAction(sn);
	    }
	

	// Aktion des "NEW"-MenueItems
	else if (cmd.equals("D_New")) 
	    {
		// Replaces both graph and topGraph with a fresh two-node graph; initSubGraphMenus then
		// clears the old subgraph entries, and the word list is emptied.
		graph = new Graph(); 
		topGraph = graph;
		Node s = new Node(Graph.NULLNODE);
		s.setPos(xstart, ystart+ysize/2);
		Node e = new Node(Graph.NULLNODE);
		e.setPos(xstart + xsize/2, ystart+ysize/2);
		graph.add(s); 
		graph.add(e); 
		
		initSubGraphMenus();

		changeGraph();
		wordListPanel.clear();

	    } 
	
	else if (cmd.startsWith("RF_")) 
	    {
		// The path follows the prefix: "RF_net.txt" gives "net.txt".
		String 
		    fn = cmd.substring(3);
		boolean 
			exists = (new File(fn)).exists();

		if(exists) {

			try 
				{
				// The menu, view and word-list refresh below runs whether or not this load throws.
				graph = new Graph(fn); 
				if (!graph.hasPositions()) graph.arrangeRect(xstart, ystart, xsize, ysize);
				// The loaded file is registered in the recent-file list again.
				fbm.addFile(graph.getFileName());
				topGraph = graph;
				} 
			catch (Exception fe) 
				{ 
				JOptionPane.showMessageDialog(this, "Exception " + fe); 
				fe.printStackTrace();
				}

			initSubGraphMenus();	
			changeGraph();		
			wordListPanel.clear();
			wordListPanel.add(graph.getWords());	
			// The file path itself becomes the chooser's start location.
			fileOpenDirectory = new File(fn);
		} else {
			JOptionPane.showMessageDialog(null, 
			"Diese Datei ist nicht mehr vorhanden.", 
			"Zugriffsfehler", 
			JOptionPane.ERROR_MESSAGE);
		}
	    } 
	
	else if (cmd.equals("D_Open")) 
	    {
		File 
		    graphFile = null;
		JFileChooser 
		    chooser = new JFileChooser();	
		chooser.setCurrentDirectory(fileOpenDirectory);		    
		int 
		    retval = chooser.showDialog(this, null);
 		if (retval == chooser.APPROVE_OPTION) 
 		    {
			try 
			    {
				graphFile = chooser.getSelectedFile();
				// Opening runs the same sequence as a recent file: load, grid layout if there are
				// no positions, recent list, subgraph menus, views, words.
				if(graphFile.exists()) 
				    {
					String 
					    fn = graphFile.getAbsolutePath();
					graph = new Graph(fn); 
					if (!graph.hasPositions()) graph.arrangeRect(xstart, ystart, xsize, ysize);
					fbm.addFile(graph.getFileName());
					topGraph = graph;

					initSubGraphMenus();

					changeGraph();
					wordListPanel.clear();
					wordListPanel.add(graph.getWords());
				    } 
				else 
				    {
					JOptionPane.showMessageDialog(this, "No such file");
				    }
			    } catch (Exception fe) 
				{ 
				    JOptionPane.showMessageDialog(this, "Exception " + fe); 
				    fe.printStackTrace();
				}
			// The chooser's folder is kept even when loading failed.
			fileOpenDirectory = chooser.getCurrentDirectory();
		    } 
		else if (retval == chooser.CANCEL_OPTION)
		    {
			JOptionPane.showMessageDialog(this, "No file was chosen.");
		    }
	    } 
	
	else if (cmd.equals("D_Import"))
	    {
		File 
		    graphFile = null;
		JFileChooser 
		    chooser = new JFileChooser();	
		chooser.setCurrentDirectory(fileOpenDirectory);		    
		int 
		    retval = chooser.showDialog(this, null);
 		if (retval == chooser.APPROVE_OPTION) 
 		    {
			try 
			    {
				graphFile = chooser.getSelectedFile();
				if(graphFile.exists()) 
				    {
					String 
					    fn = graphFile.getAbsolutePath();
					graph = new Graph();
					graph.importGraph(fn);
					// Imported graphs are always laid out on the grid, unlike graphs that are
					// opened.
					graph.arrangeRect(xstart, ystart, xsize, ysize);

					topGraph = graph;

					initSubGraphMenus();

					changeGraph();

					wordListPanel.clear();
					wordListPanel.add(graph.getWords());

				    } 
				else 
				    {
					JOptionPane.showMessageDialog(this, "No such file");
				    }
			    } catch (Exception fe) 
				{ 
				    JOptionPane.showMessageDialog(this, "Exception " + fe); 
				    fe.printStackTrace();
				}
			fileOpenDirectory = chooser.getCurrentDirectory();
		    } 
		else if (retval == chooser.CANCEL_OPTION)
		    {
			JOptionPane.showMessageDialog(this, "No file was chosen.");
		    }
	    } 
	
	else if (cmd.equals("D_Exit")) {cleanup();}


	//
	// Subgraph Handling
	//

	else if (cmd.equals("S_Up")) 
	    {
		// Returns the display to the root graph.
		graph = topGraph;
		changeGraph();	
	    }
	

	/** Reads a file with graphs and shows a list of all graphs to choose */
	else if (cmd.equals("S_Import")) {
	    // Loads a graph file and lets the user pick graphs in a GraphImporter dialog; the picked
	    // ones are added to topGraph and their names and words are registered.
	    File 
		graphFile = null;
	    JFileChooser 
		chooser = new JFileChooser();	
	    chooser.setCurrentDirectory(fileOpenDirectory);		    
	    int 
		retval = chooser.showDialog(this, null);
	    if (retval == chooser.APPROVE_OPTION) {
		    
		try {

		    graphFile = chooser.getSelectedFile();
		    if(graphFile.exists()) 
			{
			    String 
				fn = graphFile.getAbsolutePath();


			    Graph 
				importGraph = new Graph(fn);


			    GraphImporter
				gI = new GraphImporter(this, importGraph);


			    gI.pack();
			    gI.setVisible(true);

			    
			    ArrayList<Graph>
				selected = gI.getSelected();
			    
			    // The picked graphs are added to topGraph, whichever graph is on display.
			    topGraph.add(selected);

		
			    for(int i = 0; i < selected.size(); i ++) {
				fbm.addSubGraph(selected.get(i).getName());				
				sn.addSubGraph(selected.get(i).getName());
				wordListPanel.add(selected.get(i).getWords());
			    }


			    topGraph.newChange();
			    
			} 
		    else 
			{
			    JOptionPane.showMessageDialog(this, "No such file");
			}
		} catch (Exception fe) 
		    { 
			JOptionPane.showMessageDialog(this, "Exception " + fe); 
			fe.printStackTrace();
		    }


	    }
	    
	}

	
	else if (cmd.equals("S_New")) 
	    {
		// A new subgraph is always created under topGraph, even while a subgraph is shown.
		graph = topGraph;


		String
		    newName = "SNEW", 
		    st = (String)JOptionPane.showInputDialog(this
							     , "Name of the new subgraph:\n"
							     , "Subgraph Dialog"
										 ,JOptionPane.PLAIN_MESSAGE
							     , null
							     , null
							     , "newName"
							     );

		// Cancelling gives null and aborts, as does an empty name; the input field starts with the
		// text "newName".
		if(st == null || st.length() <= 0) 
		    return;
		
		newName = st;
				
		// The subgraph gets the same two NULLNODE anchors as a new graph and becomes the displayed
		// graph below.
		Graph
		    subgraph = new SubGraph(graph);
		
		subgraph.setName(newName);

		Node s = new Node(Graph.NULLNODE);
		s.setPos(xstart, ystart+ysize/2);
		Node e = new Node(Graph.NULLNODE);
		e.setPos(xstart + xsize/2, ystart+ysize/2);
		subgraph.add(s); 
		subgraph.add(e);


		graph.addSubGraph(subgraph);
		fbm.addSubGraph(subgraph.getName());
		sn.addSubGraph(subgraph.getName());


		graph = subgraph;
		changeGraph();	


	    }


	else if (cmd.equals("S_Delete")) 
	    {
		// Deletion always works on topGraph and uses the subGraphs list from the last menu
		// rebuild; with none present, it only shows a message.
		graph = topGraph;
		Graph
		    selectSubGraph = null;

		//choose from possible subgraphs

		if(subGraphs.size() == 0) 
		    {
			JOptionPane.showMessageDialog(this, "Kein SubGraph vorhanden.");
			return;
		    }

		String[]
		    sGraphs = new String[subGraphs.size()];

		for (int i=0; i<subGraphs.size(); i++)
		    {
			System.out.println(subGraphs.get(i).getName());
			sGraphs[i] = subGraphs.get(i).getName();
		    }

		String
		    st = (String)JOptionPane.showInputDialog(this
							     , "Name of the subgraph to delete:\n"
							     , "Subgraph Dialog"
								 ,JOptionPane.QUESTION_MESSAGE
							     , null
							     , sGraphs
							     , sGraphs[0]
							     );

		System.out.println(st);

		if(st != null) 
		    {
			// Each node of the chosen subgraph is removed from the word list by name and deleted
			// from topGraph.
			selectSubGraph = graph.getSubGraph(st);

			//Loeschen der Knoten aus der Wortliste

			for(int i = 0; i < selectSubGraph.getNodeCount(); i ++) 
			    {
				getWordList().remove(selectSubGraph.getNode(i).getName());
				graph.delete(selectSubGraph.getNode(i));
			    }

			// The subgraph leaves the lookup list, and its menu and canvas entries are then
			// removed by name.
			subGraphs.remove(subGraphs.get(subGraphs.indexOf(selectSubGraph)));

			fbm.delSubGraph(selectSubGraph.getName());
			sn.delSubGraph(selectSubGraph.getName());

			changeGraph();	

		    }
	    }




			
	else if (cmd.startsWith("M_Symmetric")) {
	    
	    // Flips the static flag, so the change affects every node at once.
	    Node.symmetricLinks = !Node.symmetricLinks;
	}
	
	else if (cmd.startsWith("SG_")) 
	    {
		String 
		    name = cmd.substring(3);

		// Each name that matches switches the display, so with duplicate names the last match ends
		// up shown.
		for(int i = 0; i < subGraphs.size(); i ++) 
		    {
			if(name.equals(subGraphs.get(i).getName())) 
			    { 
				graph = subGraphs.get(i); 
				changeGraph();	
			    }
		    }
	    }

	else System.out.println("Unknown command <"+cmd+">"); 
	
    }


	
    /**
     * Writes the recent-file list first, so it is saved even when the exit is then declined. It
     * then asks about unsaved changes in topGraph and exits only when there are none or the user
     * confirms.
     */
    final void cleanup() 
    {
		ArrayList<String>
	    recentFiles = fbm.getRecentFiles();
		PrintWriter
			dout = null;

		//Datei fuer Verlaufsliste neu beschreiben
	try 
	    { 
		// Truncates and rewrites the list file; if it cannot be opened, writing is skipped but the
		// exit check still runs.
		dout = new PrintWriter(new FileOutputStream(new File(fileFile)));
	    } catch (Exception ex) 
                { 
		    System.out.println("Can not open file <"+fileFile+">"); 
		    ex.printStackTrace(); 
		}

	    
	Iterator
	    e = recentFiles.iterator(); 
	while (dout != null && e.hasNext())
	    dout.println(e.next());
	if (dout != null) dout.close();
	if(topGraph.hasUnsavedChanges()) 
	    {
		String
		    msg = "Unsaved changes. Exit anyway?";
		GeneralDialog gd = new GeneralDialog(this, msg);
		gd.setVisible(true);
		if (gd.getResult()) System.exit(0);
	    } 
	else System.exit(0);
	
    }



    /**
     * Action class names for nodes: the defaults, or the actions property split on ':', so
     * "a.X:b.Y" gives two entries.
     */
    public String[] getActions() 
    {
	return actions;
    }

}
