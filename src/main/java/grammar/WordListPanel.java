package grammar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
   List of all words appearing so far.
   The display uses an own plotting for each item to show the
   number of occurrences.
*/
public class WordListPanel extends JPanel 
              implements ActionListener, ComponentListener  {
    private static final String check = "check";
    private static final String sort = "sort";
    DefaultListModel model = new DefaultListModel();
    int verbose = 0;
    int xWidth = 100; 
    JList wordList;
    boolean asAlternatives = false; 
    Map<String,Integer> map = new TreeMap<String,Integer>();
    private JScrollPane sc;
    /** Return the list of words, e.g. for selection */
    public JList getWordList() { return wordList; }
    /** Create the list graphics. */
    public WordListPanel() {
	Component contents = createComponents();
	add(contents, BorderLayout.CENTER);
	addComponentListener( this );
	setToolTipText( "List of all used words, c:n gives the number of occurrences" );
    }
    public void componentHidden( ComponentEvent e ) { }
    public void componentMoved( ComponentEvent e ) { }
    public void componentShown( ComponentEvent e ) { }
    public void componentResized( ComponentEvent e ) {
	Component c = e.getComponent();
	// The scroll pane keeps xWidth and follows the panel height less 60 pixels, e.g. a panel 400
	// high gives 340.
	sc.setPreferredSize( new Dimension(xWidth, c.getSize().height-60) );
	sc.invalidate();
	revalidate();
    }
    /** Write the list of used words to a file */
    public void save( String destFile ) {
	PrintWriter dout; 
	try {
	    // If the file cannot be opened, the error is printed and nothing is written.
	    dout = new PrintWriter( new FileOutputStream( new File( destFile )));
	} catch( Exception ex ) {
	    System.out.println( "Can not open file <" + destFile + ">" );
	    ex.printStackTrace();
	    return;
	}
	// Writes one word per line in list order, without the counts.
	Enumeration e = model.elements();
	while( e.hasMoreElements() )
	    dout.println( e.nextElement() );
	dout.close();
    }
    /** Clear all data, e.g. for a new file. */
    public void clear() {
	model.clear();
	map.clear();
    }
    /** Remove an item from the list. */
    public void remove( String text ) {
	// add never counts words starting with Graph.NULLNODE, so they are ignored here too instead of
	// being reported as missing.
	if( text.startsWith( Graph.NULLNODE ) )
	    return;
	Integer current = map.get(text);
	if( current == null ) {
	    // this may happen
	    System.out.println( "Try to remove no existing word "+text );
	    return;
	}
	int count = current.intValue()-1;
	// A word leaves the list only when its count drops from 1 to 0.
	if( count == 0 ) {
	    // destruction of word
	    model.removeElement( text );
	    map.remove( text );
	} else {
	    map.put( text, new Integer( count ));
	    // Removing and re-inserting at the same index makes the list repaint the cell with the new
	    // count, and the word keeps its position.
	    int i = model.indexOf( text );
	    model.remove( i );
	    model.add( i, text );
	}
    }       
    /** Add an item to the end of the list. 
	If the word is already in the list, only the count is increased. */
    public void add( String text ) {
	// don't add empty items
	if( text.startsWith( Graph.NULLNODE ) ) 
	    return;
	// don't add redundant items
	if( model.contains( text ) ) {
	    // The model holds each word once and map holds how often it was added, so map has a value
	    // for every word in the model.
	    int count = (map.get(text)).intValue();
	    map.put( text, new Integer( count+1 ));
	    // re-insert the entry at the same index so the shown count is refreshed
	    int i = model.indexOf( text);
	    model.remove( i );
	    model.add( i, text );
	    return;
	}
	map.put( text, new Integer( 1 ));
	model.addElement( text );
	// The preferred size was fixed in createComponents, so after each new word it is set to the
	// bounds of all cells. Only then can the scroll pane reach the last rows.
	Rectangle r = wordList.getCellBounds( 0, model.getSize()-1 );
	wordList.setPreferredSize( r.getSize() );
    }
    /** Add a vector of words to the list. Words are added in ascending order  */
    public void add( ArrayList<String> words ) {
	for( int i = 0; i < words.size(); i++ )
	    add( words.get(i) );
	// Single adds append at the end, so one sort after the batch keeps the whole list
	// alphabetical.
	sort();
    }
    /** Sort list by alphabet. */
    public void sort() {
	Object[] o = model.toArray();
	// Natural String order puts upper case before lower case. The counts stay in map and are not
	// touched.
	Arrays.sort( o );
	model.clear();
	for( int i = 0; i < o.length; i++ )
	    model.addElement( o[i] );
    }
    /** Create all components. */
    public Component createComponents() {
	JPanel basePane = new JPanel();	
	basePane.setLayout(new BoxLayout(basePane, BoxLayout.Y_AXIS));
	JPanel buttonPane = new JPanel();
	basePane.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );
	wordList = new JList<String>(model);
	wordList.setCellRenderer( new MyCellRenderer());
	wordList.setPreferredSize( new Dimension(30,200) );
	// need a small font to display listbox nicely
	wordList.setFont( new Font("SansSerif", Font.PLAIN, 11 ));
	wordList.setBorder( BorderFactory.createEmptyBorder( 0,0,0,0 ));
	JButton button = new JButton( check );
	button.addActionListener( this );
	button = new JButton( sort );
	button.addActionListener( this );
	buttonPane.add( button );
	sc = new JScrollPane( wordList  );
	sc.setPreferredSize( new Dimension(xWidth,300) ); 
	// grid bag layout. Adapt the panel to size of window
	GridBagLayout gridbag = new GridBagLayout();
        basePane.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridheight = 1;
        c.gridwidth = GridBagConstraints.REMAINDER; 
        // The scroll pane fills its own row, and the button pane goes in the row below.
        gridbag.setConstraints( sc, c );
	basePane.add( sc );
        c.gridwidth = 1; 
        gridbag.setConstraints(buttonPane, c);
        basePane.add(buttonPane);

        return basePane;
    }
    /** Evaluate the pressed button. */
    @Override
    public void actionPerformed( ActionEvent event ) {
	if( verbose > 1 )
	    System.out.println( "Event at "+event.getSource() );
	// Exceptions are printed here so they do not leave the event handler.
	try {
	    String cmd = event.getActionCommand();
	    System.out.println( "command: "+cmd );
	    if( cmd.equals(check) ) {
		// check has no action
	    } else if( cmd.equals(sort) ) {
		sort();
	    } else {
		System.out.println( "Unknown command <"+cmd+">" );
	    }
	} catch( Exception exept ) {
	    System.out.println( "Exception occured"+exept+" in WordList->actionPerformed" );
	    exept.printStackTrace();
	}
    }
    /* The following Cell render displays the Jlist elements. */
    class MyCellRenderer extends JLabel implements ListCellRenderer  {
	
	public Component getListCellRendererComponent( JList list, Object value, 
						       int index, boolean isSelected,
						       boolean cellHasFocus ) 
	{
	    String s = value.toString();
	    // Every word in the model needs a count in map; without one map.get returns null and
	    // rendering throws. A count above 1 is shown after the word, e.g. "welt (3)".
	    if( map.get(s).intValue() > 1 )
		s = s + " ("+map.get(s)+")";
	    setText(s);
	    if (isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    }
	    else {
		setBackground(list.getBackground());
		setForeground(list.getForeground());
	    }
	    setEnabled(list.isEnabled());
	    setFont(list.getFont());
	    // A JLabel is not opaque by default, and without this the selection background would not
	    // be painted.
	    setOpaque(true);
	    // The same label is returned for every cell, so each property is set again on every call.
	    return this;
	}
    }

}
