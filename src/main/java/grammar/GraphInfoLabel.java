package grammar;

import javax.swing.JLabel;

/**
 * Set a JLabel to the info about a grammar graph.
 */
public class GraphInfoLabel extends JLabel {
    static int maxFileNameLength = 15;
    String fileName    = null;
    int    nNode       = -1;
    int    nArc        = -1;

	public GraphInfoLabel(String t) {
		super(t);
			}
	
	/*
	 * Show the name of the net file and the number of nodes and arcs.
	 */
	public void update(Graph g) {
		System.out.println("GraphInfoLabel: update");
		String text = "";
		String fileName = g.getFileName();
		if (fileName == null)
			text += "[]";
		else if (fileName.length() > 8 + 3 + maxFileNameLength) {
		    // Names longer than 26 chars keep the first 8 and the last 15 around "...", so a
		    // 40-char name shows as 26 chars and the label width stays bounded.
		    text += fileName.substring(0, 8);
		    text += "...";
		    text += fileName.substring(fileName.length()-maxFileNameLength);
		}
		else
		    text += fileName;
		if (g.getName() != null)
			text += ":" + g.getName();
		text += ": "+ g.getNodeCount() +" Nodes";
		text += " "+ g.countArcs() +" Arcs";
		if (g instanceof SubGraph)
			text += " SUBGRAPH ";
		else
			text += " " + g.getSubgraphCount() + " subgraphs";
		if (g.hasUnsavedChanges())
			text += " *";
		setText(text);
		repaint();
	}
}
