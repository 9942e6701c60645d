package fbview;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Generate a panel with a set of button for lexical items.
 * Each button does an action on this panel
 */

public class LexButtons extends JFrame implements ActionListener  {

   
   /**
    * construct a list of lexical items
    * @param words list of lexical items
    */
    public LexButtons(List<String> words){
        this(words, null);
    }
    
   /**
    * construct a list of lexical items
    * @param words list of lexical items
    * @param aL ActionListener for buttons
    */
    public LexButtons( List<String> words, ActionListener aL) {
        super("Lexikon");

	// number of columns
	int defaultRows        = 3;

	Font font = new Font("SansSerif",Font.PLAIN, 16);
	    

	JPanel playButtonPane = new JPanel();

	// compute the number of rows depending on the size of lexikon
	int ny = (words.size()/defaultRows);
	if (words.size() % defaultRows != 0)
	     ny++;
	
	playButtonPane.setLayout(new GridLayout(ny, defaultRows));
	

	for(int i =0; i < words.size(); i++) {
	    JButton playButton = new JButton(words.get(i));
	    playButton.setFont(font);
	    if (aL != null)
		playButton.addActionListener(aL);
	    else
		playButton.addActionListener(this);

	    playButton.setActionCommand("lex_"+words.get(i));
	    playButtonPane.add(playButton);
	}

	JScrollPane listScrollPane = new JScrollPane(playButtonPane);

	Container contentPane = getContentPane();
	contentPane.add(listScrollPane, BorderLayout.CENTER);


    } 
   
   
    static public void main(String[] args) throws Exception {
	    
	String lexFile = null;

	List<String> lexikon = new ArrayList<String>();
            

	for(int i = 0; i < args.length; i++) {
	    if (args[i].equals("-l")) {
		++i;
		lexFile = args[i];
	    }
	}

    LineNumberReader lnr = new LineNumberReader(new FileReader(lexFile));
    String line;
    while ((line = lnr.readLine()) !=null){
        System.out.println(line);
        lexikon.add(line);
    }
    lnr.close();

	JFrame frame = new LexButtons(lexikon);
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    System.exit(0);
		}
	    });

	frame.pack();
	frame.setVisible(true);
	
	
    }


    public void actionPerformed(ActionEvent event){
	try {
	    String cmd = event.getActionCommand();
	    System.out.println(cmd);

	}
	catch (Exception e) { System.out.println("Exception occured"+e); }
    }
    

}
