/*
 * Edits one Node: its name, semantic tag, x/y position and action class, plus its outgoing links.
 * Pressing Enter in a text field fires an ActionEvent whose command is that field's label string.
 * actionPerformed dispatches on that command, writes the value to the node, marks the top graph
 * changed and repaints. Each successor is shown as a checkbox whose command is that successor's
 * toString. Unchecking unlinks the successor and remembers it in removedNodes, so checking it
 * again can relink it. setNode moves the panel to another node and forgets those remembered links.
 */
package grammar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import utils.WholeNumberField;

public class NodeViewPanel extends JPanel implements ActionListener {

	private final static String xPosString = "X";
	private final static String yPosString = "Y";
	private final static String nameString = "name";
	private final static String tagString = "tag";
	private final static String actionString = "actionClass";
	private final static String nodeString = "Links to";

	/**
	 * Starts at 1, so the document listener's prints are active by default.
	 */
	int verbose = 1;
	ShowNodes sn = null;
	ShowGraph showGraph = null;
	Node node = null;
	MyDocumentListener myDocumentListener;
	WholeNumberField xField;
	WholeNumberField yField;
	JTextField nameField;
	JTextField tagField;
	JTextField actionField;
	JPanel nodeList;
	JComboBox actionCombo;
	/**
	 * Successors unlinked through the checkboxes since the last setNode; only these can be
	 * relinked by a later click.
	 */
	ArrayList<Node> removedNodes = new ArrayList<Node>();

	public NodeViewPanel( ShowGraph sg, ShowNodes sn, Node n ) {
		showGraph = sg;
		this.sn = sn;
		node = n;
		Component contents = createComponents();
		this.add(contents, BorderLayout.CENTER);
	}

	/**
	 * Builds no components, so the fields stay null.
	 */
	private NodeViewPanel() {
	}

	Node
	getNode() {
		return node;
	}

	void
	setNode( Node n ) {
		node = n;
		nameField.setText( node.getName() );
		nameField.selectAll();
		tagField.setText( node.getSemTag() );
		actionField.setText( node.getActionClassName() );
		// setSelectedItem fires the combo's listener, which returns early because the value equals
		// the node's current class, so no change is recorded.
		actionCombo.setSelectedItem( node.getActionClassName() );
		updatePos();
		updateNodes();
		// Remembered links belong to the previous node and must not be restored onto this one.
		removedNodes.clear();
	}

	void
	updatePos() {
		xField.setValue( node.getXPos() );
		yField.setValue( node.getYPos() );
	}

	void
	updateNodes() {
		// Rebuilds the list from scratch, and every box starts checked because each shown node is
		// a current successor.
		nodeList.removeAll();
		Vector v = node.getSuccessors();
		for ( int i=0; i<v.size(); ++i ) {
			Node s = ((Link)v.elementAt(i)).getNode();
			JCheckBox jb = new JCheckBox( s.getName(), true );
			jb.addActionListener( this );
			// actionPerformed recognizes these commands by the prefix made of Node's class name
			// and "@".
			jb.setActionCommand( s.toString() );
			System.out.println( "adding checkbox for " + s.getName() );
			nodeList.add(jb);
		}
		// Needed after removeAll/add so the new checkboxes are laid out and drawn.
		revalidate();
		repaint();
	}

	public Component
	createComponents() {
		JPanel basePane = new JPanel();
		basePane.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		basePane.setLayout(new BorderLayout());
		//-------------------------------------------------
		myDocumentListener = new MyDocumentListener();
		JLabel nameLabel = new JLabel( nameString );
		JLabel tagLabel = new JLabel( tagString );
		JLabel xLabel = new JLabel( xPosString );
		JLabel yLabel = new JLabel( yPosString );
		JLabel actionLabel = new JLabel( actionString );
		JLabel nodeLabel = new JLabel( nodeString );
		// ============================================
		final int fieldLength = 6;
		// Reads the node directly, so the constructor needs a non-null node.
		nameField = new JTextField( node.getName() );
		tagField = new JTextField( node.getSemTag() );
		actionField = new JTextField( node.getActionClassName() );
		// fieldLength/2 gives each coordinate field 3 columns.
		xField = new WholeNumberField( node.getXPos(), fieldLength/2 );
		yField = new WholeNumberField( node.getYPos(), fieldLength/2 );
		// ============================================
		prepareLabelField( nameField, nameLabel, nameString );
		prepareLabelField( tagField, tagLabel, tagString );
		prepareLabelField( actionField, actionLabel, actionString );
		prepareLabelField( xField, xLabel, xPosString );
		prepareLabelField( yField, yLabel, yPosString );
		// ============================================
		JPanel infoPane = new JPanel();
		infoPane.setLayout( new GridLayout(0,1) );
		infoPane.add( nameLabel ); infoPane.add( nameField );
		infoPane.add( tagLabel ); infoPane.add( tagField );
		JPanel xyLabels = new JPanel();
		xyLabels.setLayout( new GridLayout(1,0) );
		xyLabels.add( xLabel ); xyLabels.add( yLabel );
		infoPane.add( xyLabels );
		JPanel xyFields = new JPanel();
		xyFields.setLayout( new GridLayout(1,0) );
		xyFields.add( xField ); xyFields.add( yField );
		infoPane.add( xyFields );
		infoPane.add( actionLabel );
		// Choices come from showGraph.getActions(); the free-text actionField offers a second way
		// to set the same property.
		actionCombo = new JComboBox( showGraph.getActions() );
		actionCombo.addActionListener(new ActionListener() {
				public
				void actionPerformed( ActionEvent event ) {
					JComboBox cb = (JComboBox)event.getSource();
					String action = (String)cb.getSelectedItem();
					// Ignores a null selection or one equal to the node's current class, so only
					// real changes reach newChange.
					if ( action == null || action.equals( node.getActionClassName() ) ) return;
					node.setActionClassName( action );
					showGraph.getTopGraph().newChange();
				}
			});
		infoPane.add( actionCombo );
		JPanel nodePane = new JPanel();
		nodePane.setLayout( new BorderLayout() );
		nodePane.add( nodeLabel, BorderLayout.NORTH );
		nodeList = new JPanel();
		nodeList.setLayout( new BoxLayout( nodeList, BoxLayout.Y_AXIS ) );
		JScrollPane sc = new JScrollPane( nodeList );  // scrollable link list
		// Fixes the link list's scroll area at 90 by 170 pixels, whatever the number of
		// successors.
		sc.setPreferredSize( new Dimension( 90, 170 ) );
		nodePane.add( sc, BorderLayout.CENTER );
		// ============================================
		basePane.add( infoPane, BorderLayout.CENTER );
		basePane.add( nodePane, BorderLayout.SOUTH );
		return basePane;
	}

	void 
	prepareLabelField( JTextField field, JLabel label, String text ) {
		// Only wires the field; the label and text are used solely as the action command that
		// actionPerformed dispatches on.
		field.addActionListener( this );
		field.setActionCommand( text );
	}


	class
	MyDocumentListener implements DocumentListener {
		public void
		insertUpdate( DocumentEvent e ) {
			if ( verbose>0 ) System.out.println( "change occured" );
		}
		public void
		removeUpdate( DocumentEvent e ) {
			if ( verbose>0 ) System.out.println( "change occured" );
		}
		public void
		changedUpdate( DocumentEvent e ) {
		}

		private void
		calculateValue( DocumentEvent e ) {
			Document whatsup = e.getDocument();
			if ( verbose>0 ) System.out.println( "calc: " + whatsup.getProperty( nameString ) );
			if ( whatsup.getProperty( nameString ).equals( xPosString ) ) {
				node.setXPos( xField.getValue() );
			}
		}
	}

	/**
	 * Applies edits of the text fields to the node and toggles the links
	 * of the successor checkboxes.
	 */
	public void
	actionPerformed( ActionEvent event ) {
		if ( verbose>1 ) System.out.println( "Event at " + event.getSource() );
		try {
			String cmd = event.getActionCommand();
			System.out.println( "command: "+cmd );
			// ============================================
			if ( cmd.equals(xPosString) ) {
				System.out.println( "X: " + xField.getValue() );
				node.setXPos( xField.getValue() );
				showGraph.getTopGraph().newChange();
				sn.repaint();
				return;
			}
			if ( cmd.equals(yPosString) ) {
				System.out.println( "Y: " + yField.getValue() );
				node.setYPos( yField.getValue() );
				showGraph.getTopGraph().newChange();
				sn.repaint();
				return;
			}
			// ============================================
			if ( cmd.equals(nameString) ) {
				System.out.println( nameString+": " + nameField.getText() );
				// Removes the old name before adding the new one, so the word list follows the
				// rename.
				showGraph.getWordList().remove( node.getName() );
				node.setName( nameField.getText() );
				showGraph.getWordList().add( node.getName() );
				showGraph.getTopGraph().newChange();
				sn.repaint();
				return;
			}
			if ( cmd.equals(actionString) ) {
				node.setActionClassName( actionField.getText() );
				showGraph.getTopGraph().newChange();
				return;
			}
			if ( cmd.equals(tagString) ) {
				node.setSemTag( tagField.getText() );
				showGraph.getTopGraph().newChange();
				return;
			}
			// Successor checkbox: remove the link, or restore a removed one
			if ( cmd.startsWith(node.getClass().getName() + "@") ) {
				// Toggles by where the node is found, not by the checkbox state. A current
				// successor is unlinked; otherwise removedNodes is searched and a match there is
				// relinked.
				Vector v = node.getSuccessors();
				for ( int i=0; i<v.size(); ++i ) {
					Node s = ((Link)v.elementAt(i)).getNode();
					if ( s.toString().equals( cmd ) ) {
						System.out.println( "found node " + s.getName() );
						node.removeSuccessor( s );
						removedNodes.add( s );
						sn.repaint();
						showGraph.getTopGraph().newChange();
						((ShowGraph)getTopLevelAncestor()).updateInfoLabel();
						return;
					}
				}
				for ( int i=0; i<removedNodes.size(); ++i ) {
					Node s = removedNodes.get(i);
					if ( s.toString().equals( cmd ) ) {
						System.out.println( "found node " + s.getName() );
						node.addSuccessor( s );
						// Removed by object reference, so the node can be unlinked again by a
						// later click.
						removedNodes.remove( s );
						showGraph.getTopGraph().newChange();
						((ShowGraph)getTopLevelAncestor()).updateInfoLabel();
						sn.repaint();
						return;
					}
				}
				// A checkbox command found in neither list is ignored.
				return;
			}
		} catch( Exception exept ) {
			// Errors from any branch, including the cast to ShowGraph, are printed, and the panel
			// stays usable.
			System.out.println( "Exception occured" + exept + " in NodeView->actionPerformed" );
			exept.printStackTrace();
		}
	}
}
