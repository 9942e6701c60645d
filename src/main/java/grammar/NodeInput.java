/*
 * Turns typed lines of text into chains of Nodes in a ShowNodes view. Pressing "generate" splits
 * each line into words, and each word becomes a Node linked to the word before it, placed 40
 * pixels per word across and 30 per line down. Square brackets become null-named nodes, and a
 * stack pairs each "[" with the next "]". A "$name" word becomes a subgraph node, and any other
 * word is also added to the graph's word list. When the checkbox has set asAlternatives, every
 * line hangs between one shared start node and one shared end node.
 */
package grammar;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *
 * Automatically creates some Nodes out of a given Text.
 * [phrase] means that the whole phrase can be treated as
 * one AND or OR Node (depending on the value of asAlternatives.)
 * $VP means that VP is a SubGraph
 */
public class 
NodeInput extends JFrame
implements ActionListener, DocumentListener, ItemListener {

	/**
	 * Serves as both the button label and the action command that actionPerformed compares
	 * against.
	 */
	private final static String generate = "generate";

	int verbose = 0;
	ShowNodes showNodes = null;
	JTextArea inputArea;
	/**
	 * Holds the "[" nodes still waiting for their "]"; its size also pushes nodes down 10 pixels
	 * per open level.
	 */
	Stack<Node> openAlt = new Stack<Node>();
	/**
	 * Written by itemStateChanged and read only when the next generate runs.
	 */
	boolean asAlternatives = false;

	public
	NodeInput( ShowNodes showNodes ) {
		super( "Node input" );
		this.showNodes = showNodes;
		Component contents = createComponents();
		getContentPane().add(contents, BorderLayout.CENTER);
	}

	public static
	void main( String[] args ) {
		NodeInput ni = new NodeInput( null );
		ni.setVisible( true );
		ni.pack();
	}

	public Component
	createComponents() {
		JPanel basePane = new JPanel();
		basePane.setLayout( new BorderLayout() );
		JPanel buttonPane = new JPanel();
		basePane.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		//-------------------------------------------------
		inputArea = new JTextArea();
		inputArea.setPreferredSize( new Dimension( 300, 200 ) );
		inputArea.setLineWrap( true );
		inputArea.setWrapStyleWord( true );
		inputArea.setFont( new Font( "SansSerif", Font.PLAIN, 11 ) );
		inputArea.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
		// insertUpdate and removeUpdate only print, and only when verbose > 0.
		inputArea.getDocument().addDocumentListener( this );  // add DocumentListener
		//-------------------------------------------------
		JButton button = new JButton( generate );
		button.addActionListener( this );
		buttonPane.add( button );
		Checkbox cb = new Checkbox ("Alternatives", asAlternatives );
		cb.addItemListener( this );
		buttonPane.add( cb );
		//-------------------------------------------------
		JScrollPane sc = new JScrollPane( inputArea );
		basePane.add( BorderLayout.CENTER, sc );
		basePane.add( BorderLayout.SOUTH, buttonPane );
		return basePane;
	}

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
		e.getDocument();
	}

	/**
	 * Handles the "generate" button: every input line becomes a chain of Nodes.
	 */
	public void
	actionPerformed( ActionEvent event ) {
		if ( verbose>1 ) System.out.println( "Event at " + event.getSource() );
		try {
			String cmd = event.getActionCommand();
			System.out.println( "command: "+cmd );
			// ============================================
			if ( cmd.equals( generate ) ) {
				String transText = inputArea.getText();
				// A blank line still yields one word, the empty string, so every line produces at
				// least one node.
				String[] lines = transText.split("\n");
				System.out.println( transText );
				Node s = null;
				Node e = null;
				// The input is cleared before nodes are built, so it is consumed even if building
				// throws.
				inputArea.setText( "" );
				// Drops any "[" left unmatched by the previous generate.
				openAlt.clear();
				int xOff = 0;
				int xMax = 0;
				if ( asAlternatives ) {
					s = new Node(Graph.NULLNODE);
					// Integer division puts the start node on the middle line, e.g. 5 lines give
					// 5/2*30 = 60.
					s.setPos( 0, lines.length/2*30 );
					// Moves the words 30 pixels right, leaving room for the start node at x 0.
					xOff = 30;
					e = new Node(Graph.NULLNODE);
					e.setPos( 0, lines.length/2*30 );
					showNodes.add( s );
					showNodes.add( e );
				}
				for ( int i=0; i<lines.length; ++i ) {
					System.out.println( i + ": " + lines[i] );
					String in = lines[i].trim();
					in = in.replaceAll("\\[", "[ ");
					in = in.replaceAll("\\]", " ]");
					System.out.println( in );
					// The padding above has already split "[a b]" into "[ a b ]", so each bracket
					// is its own word.
					String[] words = in.split("\\s+");
					Node[] nodes = new Node[words.length];
					// The longest line's word count later places the end node.
					if ( words.length>xMax ) xMax = words.length;
					for ( int j=0; j<words.length; ++j ) {
						System.out.println( j + ": " + words[j] );
						String text = words[j];
						nodes[j] = new Node( text );
						if ( text.equals("[") ) {
							nodes[j].setName( Graph.NULLNODE );
							openAlt.push( nodes[j] );
						} else
							if ( text.equals("]") ) {
								nodes[j].setName( Graph.NULLNODE );
								// Links the innermost open "[" straight to this "]", which gives
								// the bracketed phrase a bypass. A "]" with no open "[" stays a
								// plain null node in the chain.
								if ( !openAlt.isEmpty() ) openAlt.pop().addSuccessor( nodes[j] );
							} else
							if ( text.startsWith("$") ) {
								nodes[j].setName( text.substring(1) );
								nodes[j].setSubGraph( true );
							} else {
								// Only plain words reach the word list, not brackets or "$"
								// subgraph names.
								showNodes.getShowGraph().getWordList().add( nodes[j].getName() );
							}
						if ( j>0 ) nodes[j-1].addSuccessor( nodes[j] );
						nodes[j].setXPos( xOff + j*40 );
						nodes[j].setYPos( +i*30 + openAlt.size()*10 );
						showNodes.add( nodes[j] );
					}
					if ( asAlternatives ) {
						s.addSuccessor( nodes[0] );
						// nodes always has at least one element here, so the first and last word
						// exist.
						nodes[nodes.length-1].addSuccessor( e );
					}
				}
				if ( asAlternatives ) {
					// For example, xMax 4 gives 30 + 5*40 = 230, one slot past the longest line.
					int xpos = xOff + (xMax+1)*40;
					System.out.println( "xMax: " + xMax + "  " + xpos );
					e.moveXPos( xpos );
				}
				return;
			}
			// ============================================
			System.out.println( "Unknown command <" + cmd + ">" );
		} catch( Exception exept ) {
			// Any failure during generation is printed, and the frame stays open.
			System.out.println( "Exception occured" + exept + " in NodeInput->actionPerformed" );
			exept.printStackTrace();
		}
	}

    public void itemStateChanged( ItemEvent e ) {
        Checkbox cb = (Checkbox)e.getItemSelectable();
        String name = cb.getLabel();
        System.out.println( "Checkbox " + name );
        // Only stores the state; nodes already generated are unchanged.
        asAlternatives = cb.getState();
    }
}
