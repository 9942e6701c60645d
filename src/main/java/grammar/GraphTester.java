/*
 * A test window that feeds lines of text through the graph held by a ShowNodes and prints a
 * verdict per line, or fills the input with randomly generated sentences. createComponents builds
 * a narrow verdict column beside a wide input column, plus a row of buttons, a checkbox and a
 * number field. The buttons route through actionPerformed by their action command, and the
 * checkbox sets charMode through itemStateChanged. charMode and nRandom are the state shared
 * between the controls and the check and generate paths. main passes a null showNodes, so any
 * command that reaches it throws, and actionPerformed catches and prints that.
 */
package grammar;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import utils.WholeNumberField;

/**
 * This is a test window to check graphs against some text.
 * It has two columns: the check result and the input text.
 * 
 */
public class GraphTester extends JFrame implements ActionListener, DocumentListener, ItemListener {
	  /**
	   * Each button label is also its action command, so actionPerformed compares the command
	   * against these same strings.
	   */
	  private static final String check = "check";
	  private static final String random = "random";
	  private static final String sorted = "sorted";
      private static final String numAlt = "numAlt";
      private static final String checkText = "Check the way through the nodes";
      private static final String randomText = "Generate random sentences and shows the list";
      private static final String sortedText = "Generate random sentences and shows a sorted list";
      int verbose = 0;
      /**
       * Starting value of numAltField; each random or sorted run overwrites it from the field and
       * uses it as the row count of both areas.
       */
      int nRandom = 10;
	ShowNodes showNodes = null;
	JTextArea inputArea;
	JTextArea okayArea;
	boolean asAlternatives = false;
	WholeNumberField numAltField;
    /**
     * When true, check treats every character of a line as one word instead of splitting on
     * whitespace.
     */
    private boolean charMode = false;

	public GraphTester(ShowNodes showNodes) {
		super("Graph Tester");
		this.showNodes = showNodes;
		Component contents = createComponents();
		getContentPane().add(contents, BorderLayout.CENTER);
	}
    public static void main(String[] args) {
      GraphTester tester = new GraphTester(null);
      tester.setVisible(true);
      tester.pack();
    }

    public Component createComponents() {
        JPanel basePane = new JPanel();
        basePane.setLayout(new BorderLayout());

        JPanel buttonPane = new JPanel();
        basePane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        
		inputArea = new JTextArea(14, 27);
		inputArea.setLineWrap(false);
		inputArea.setWrapStyleWord(true);
		inputArea.setFont(new Font("SansSerif", Font.PLAIN, 11));
		inputArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		inputArea.getDocument().addDocumentListener(this);

		// Holds one okay or FAIL per input line, so its row n lines up with input line n as both
		// areas share the same font.
		okayArea = new JTextArea(14, 3);
		okayArea.setLineWrap(false);
		okayArea.setWrapStyleWord(true);
		okayArea.setFont(new Font("SansSerif", Font.PLAIN, 11));
		okayArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		okayArea.getDocument().addDocumentListener(this);
		
		JButton button = new JButton(check);
		button.setToolTipText(checkText);
		button.addActionListener(this);
		buttonPane.add(button);
		button = new JButton(random);
		button.setToolTipText(randomText);
		button.addActionListener(this);
		buttonPane.add(button);
		button = new JButton(sorted);
		button.setToolTipText(sortedText);
		button.addActionListener(this);
		buttonPane.add(button);
		Checkbox cb = new Checkbox("CharMode", charMode);
		cb.addItemListener(this);
		buttonPane.add(cb);
		int fieldLength = 4;
		numAltField = new WholeNumberField(nRandom, fieldLength);
		numAltField.addActionListener(this);
		numAltField.setActionCommand(numAlt);
		buttonPane.add(numAltField);
        // Both areas sit in one panel inside a single scroll pane, so they scroll together and
        // keep their rows aligned.
        JPanel text = new JPanel();
        text.add(okayArea);
        text.add(inputArea);
		JScrollPane sc = new JScrollPane(text);
        basePane.add(BorderLayout.CENTER, sc);
        basePane.add(BorderLayout.SOUTH, buttonPane);
        return basePane;
    }
    /**
     * Text was inserted into a document
     */
	public void insertUpdate(DocumentEvent e) {
		if (verbose>0) System.out.println("change occured");
	}
	public void removeUpdate(DocumentEvent e) {
		if (verbose>0) System.out.println("change occured");
	}
	public void changedUpdate(DocumentEvent e) {
	}
	private void calculateValue(DocumentEvent e) {
		e.getDocument();
}
	@Override
	/**
	 * Either generate random sentences or check input lines.
	 */
	public void actionPerformed(ActionEvent event) {
		if (verbose > 1) System.out.println("Event at "+event.getSource());
		try {
		String cmd = event.getActionCommand();
		System.out.println("command: "+cmd);
		// split("\n") drops trailing empty strings, so a final newline adds no extra verdict row.
		if (cmd.equals(check)) { // compare test lines
			okayArea.setText("");
			String transText = inputArea.getText();
			System.out.println(transText);
			// split the text at lines
			String [] lines = transText.split("\n");
		    for (int i = 0; i < lines.length; i++) {
			   System.out.println("Line: "+i+": "+lines[i]);
			   String [] words = null;
			   if (charMode) {
			     words = new String[lines[i].length()];
			     for (int c = 0; c < lines[i].length(); c++) {
				   words[c] = lines[i].substring(c, c+1);
				   System.out.println("<<"+words[c]+">>");
			     }
			   }
			   else 
				 words = lines[i].trim().split("\\s+");
			   for (int j = 0; j < words.length; j++)
				   System.out.println(j+" <"+words[j]+">");
			   boolean result = showNodes.getGraph().entryInNetS(words);
			   System.out.println(result);
			   if (result) {
				   okayArea.append("okay\n");
				   // Tags are read right after the successful entryInNetS; the loop reads index
				   // k+1, so it relies on the list having an even size.
				   ArrayList<String> tags = showNodes.getGraph().getSemanticTags();
				   System.out.println(tags);
				   // tags come in pairs of name and content; squeeze the blanks in the content
				   for (int k = 0; k < tags.size(); k+=2) {
					   String content = tags.get(k+1);
					   // "\\s +" matches a whitespace character followed by one or more spaces,
					   // e.g. "a   b" becomes "a b".
					   content = content.replaceAll("\\s +"," ");
					   content = content.trim();
					   System.out.println(tags.get(k)+": "+content);
				   }
			   }
			   else
				   okayArea.append("FAIL\n");
		   }
		}
		else if (cmd.equals(random)) { // generate random sentences an show them
			inputArea.setText("");
			okayArea.setText("");
			nRandom = numAltField.getValue();
			for (int n = 0; n < nRandom; n++) {
				String text = showNodes.getRandomSentence() + "\n";
				inputArea.append(text);
				// The length includes the appended newline, so the column count grows to one more
				// than the longest sentence.
				if (text.length() > inputArea.getColumns())
                    inputArea.setColumns(text.length());
				// One empty verdict line per sentence keeps the two columns the same height.
				okayArea.append("\n");
			}
			inputArea.setRows(nRandom);
			okayArea.setRows(nRandom);
			repaint();
		}
		else if (cmd.equals(sorted)) { // generate random sentences an show them sorted
			inputArea.setText("");
			okayArea.setText("");
			nRandom = numAltField.getValue();
			// The TreeSet both sorts and drops duplicate sentences, so fewer than nRandom lines
			// can appear.
			TreeSet<String> texts = new TreeSet<String>();
			for (int n = 0; n < nRandom; n++)
				texts.add(showNodes.getRandomSentence());
			System.out.println(texts.size()+" Sentences ");
			Iterator<String> it = texts.iterator();
			while (it.hasNext()) {
				String text = it.next();
				inputArea.append(text + "\n");
				if (text.length() > inputArea.getColumns())
                    inputArea.setColumns(text.length());
				okayArea.append("\n");
			}
			// Rows are still set to nRandom, even when duplicates left fewer sentences.
			inputArea.setRows(nRandom);
			okayArea.setRows(nRandom);
			repaint();
		}
		else
			System.out.println("Unknown command <"+cmd+">");
		}
		catch(Exception exept) {
    		  // Any failure, such as a null showNodes, is only printed, and the window stays open
    		  // for the next command.
    		  System.out.println("Exception occured"+exept+" in GraphTester->actionPerformed");
    		  exept.printStackTrace();
    	  }
	}
	/**
	 * Click "charMode" for only one input char per column
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// The cast holds because the CharMode checkbox is the only component that registers this
		// listener.
		Checkbox    cb = (Checkbox)e.getItemSelectable();
		String name = cb.getLabel();
	    System.out.println("Checkbox "+name);
	    charMode = cb.getState();
	}
}
