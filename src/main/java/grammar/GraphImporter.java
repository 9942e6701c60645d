/*
 * Shows a modal dialog with one checkbox per subgraph of the given graph, plus a Root checkbox and
 * a name field, and turns the ticked boxes into a list of graphs. The constructor reads the
 * subgraphs and builds the panel, and the Importieren button hides the dialog. Because the dialog
 * is modal, showing it blocks the caller until the button hides it, so getSelected is meant to be
 * called after that.
 */
package grammar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ask which subgraphs should be imported into the current graph.
 * Subgraphs have names and deliver this name if asked.
 * 
 */
public class GraphImporter extends JDialog implements ActionListener {
	Graph graph;
	ArrayList<Graph> subGraphs;
	/**
	 * Checkboxes in display order: index i belongs to subGraphs.get(i), and the last entry, at
	 * index subGraphs.size(), is the Root box; getSelected depends on this order.
	 */
	ArrayList<JCheckBox> checks = new ArrayList<JCheckBox>();
	JTextField         nameField = new JTextField("Root", 10);

	public GraphImporter(JFrame f, Graph g) {
		super(f, true);
		graph = g;
		subGraphs = graph.getSubGraphs();
		Component contents = createComponents();
		getContentPane().add(contents, BorderLayout.CENTER);
	}

	public Component createComponents() {
		JPanel basePane = new JPanel();
		basePane.setLayout(new GridLayout(5,1,10,10));
		JPanel subgr = new JPanel();
		subgr.setLayout(new FlowLayout(FlowLayout.LEFT));
		if (subGraphs.size() != 0)
			for (int i = 0; i < subGraphs.size(); i++) {
				String name = subGraphs.get(i).getName();
				System.out.println("Subgraph: " + name);
				JCheckBox cb = new JCheckBox(name);
				checks.add(cb);
				subgr.add(cb);
			}
		else
			subgr.add(new JLabel("- No Subgraph exist in the Import File!"));
		JPanel ro = new JPanel();
		ro.setLayout(new FlowLayout(FlowLayout.LEFT));
			// Added after the subgraph loop so it always lands at the end of checks, for example
			// at index 0 when there are no subgraphs.
			JCheckBox cb = new JCheckBox("Root");
	        checks.add(cb);
	        ro.add(cb);
	        ro.add(nameField);
		JPanel bu = new JPanel();
		bu.setLayout(new FlowLayout(FlowLayout.LEFT));
			JButton importieren = new JButton("Importieren");
			bu.add(importieren);
			importieren.addActionListener(this);
        nameField.setToolTipText("New name for the subgraph created from root graph");
		basePane.add(new JLabel("Select Subgraph to import"));
		basePane.add(subgr);
		basePane.add(new JLabel("Select and rename the root level to import"));
		basePane.add(ro);
		basePane.add(bu);
        JPanel flow = new JPanel();
        flow.setLayout(new FlowLayout(FlowLayout.LEFT,10, 10));
        flow.add(basePane);
        return flow;
	}
	
	/**
	 * return a list of selected graphs.
	 * @return ArrayList<Graph>
	 */
	public ArrayList<Graph> getSelected() {
		ArrayList<Graph> selected = new ArrayList<Graph>();	
		// the subgraphs
		int i;
		for (i = 0; i < subGraphs.size(); i++)
			if (checks.get(i).isSelected())
			    selected.add(subGraphs.get(i));
		// the root
		if (checks.get(i).isSelected()) {
			Graph t = new SubGraph(graph.getNodes());
			t.print();
			t.setName(nameField.getText());
			selected.add(t);
		}
		return selected;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		if (cmd.equals("Importieren")) {
			
		    setVisible(false);
		}
	}
}
