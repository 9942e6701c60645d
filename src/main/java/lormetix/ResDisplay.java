package lormetix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Display window for recognition results as listed and
 * historgram view of the values.
 *
 */
public class ResDisplay extends JFrame implements ActionListener, ItemListener {

	final static int WIDTH = 300;

	int verbose = 0;

	//Definition der Name-Felder
	RecResult resultList[];

	boolean showUser = false;

	// Definition der Fenstergroesse
	int xsize = WIDTH; // breite
	int ysize = 400; // hoehe

	Font font = new Font("Monospaced", Font.PLAIN, 12);
	GlobalParams GloPa;
	ResDisplayPanel rdp = new ResDisplayPanel();

	/**
	 * Constructor for the class
	 */
	public ResDisplay() { // mit Konstruktorarg
		super("Results"); // Titel

		setLocation(0, 270); //position
		setSize(xsize, ysize); //groesse
		setBackground(Color.lightGray); // Hintergrundfarbe
		initComponents();
	}

	/**
	 * Constructor for the class accepting the Global Params
	 */
	public ResDisplay(GlobalParams GP) { // mit Konstruktorarg
		super("Results"); // Titel

		GloPa = GP;
		// Window position and size come from the "Result" entry of the global parameters.
		WinInfo WI = GloPa.getWinInfo("Result");

		setLocation(WI.xloc, WI.yloc); //position
		setSize(WI.xsize, WI.ysize); //groesse
		setBackground(Color.lightGray); // Hintergrundfarbe
		initComponents();
	}

	void initComponents() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", rdp);

		JPanel buttonPane = new JPanel();

		buttonPane.add(new JLabel("Sort by: "));

		ButtonGroup group = new ButtonGroup();
		JRadioButton radioButton = new JRadioButton("User", true);
		radioButton.setToolTipText("Sort results by user name");
		radioButton.addItemListener(this);
		buttonPane.add(radioButton);
		group.add(radioButton);

		radioButton = new JRadioButton("Word");
		radioButton.setToolTipText("Sort results by word");
		radioButton.addItemListener(this);
		buttonPane.add(radioButton);
		group.add(radioButton);

		radioButton = new JRadioButton("Score");
		radioButton.addItemListener(this);
		radioButton.setToolTipText("Sort results by score");
		buttonPane.add(radioButton);
		group.add(radioButton);

		JCheckBox cb = new JCheckBox("Top 10", false);
		cb.addItemListener(this);
		cb.setToolTipText("Show only 10 best results");
		buttonPane.add(cb);

		getContentPane().add("South", buttonPane);
	}

	/**
	 * Sorts the results in place with the current RecResult sort mode and hands the same array to
	 * the panel. Later re-sorts here therefore also change the panel's order. An empty list shows
	 * "No words".
	 */
	public void update(ArrayList<RecResult> rra, boolean multiSpeaker) {
		if (rra.isEmpty()) {
			System.out.println("ResDisplay:update: No words");
			resultList = null;
		} else {
			// The list is non-empty here, so the array argument only fixes the element type.
			resultList = rra.toArray(new RecResult[1]);
			Arrays.sort(resultList);
			System.out.println("ResDisplay:update: " + resultList.length + "words");
		}
		rdp.updateScore(resultList, multiSpeaker);
	}

	/**
	 * Action Listener for selecting the kind of sorting
	 *@param e  Action event, depends on the type of call
	 */
	public void itemStateChanged(ItemEvent e) {
		// Fires on both selection and deselection. For the check box, each change flips Top 10;
		// this stays in step with the tick because both start off.
		JToggleButton radioButton = (JToggleButton) e.getItemSelectable();
		String name = radioButton.getLabel();
		System.out.println("Button " + name);
		if (name.equals("User")) {
			// The mode is set through a static call, so it is not tied to this window.
			RecResult.setSortMode(0);
			if (resultList != null) {
				Arrays.sort(resultList);
			}
		} else if (name.equals("Word")) {
			RecResult.setSortMode(1);
			if (resultList != null) {
				Arrays.sort(resultList);
			}
		} else if (name.equals("Score")) {
			RecResult.setSortMode(2);
			if (resultList != null) {
				Arrays.sort(resultList);
			}
		} else if (name.equals("Top 10")) {
			rdp.toggleTopTen();
		}
		// Repainting the frame redraws the panel, which holds the array that was just re-sorted.
		repaint();
	}

	/**
	 * Dummy action listener
	 *@param event  Action event, depending on the menu item selected
	 */
	public void actionPerformed(ActionEvent event) {
		// Only logs the command; sorting is handled in itemStateChanged.
		if (verbose > 1)
			System.out.println("Event at " + event.getSource());
		String cmd = event.getActionCommand();
		System.out.println("command: " + cmd);
	}
}
// end of ResDisplay class
