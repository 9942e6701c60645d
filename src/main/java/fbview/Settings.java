/*
 * Opens a settings window for a multi-channel display: one radio button per channel of a
 * MultiWaveObject, an xTic field, and Apply and Reset buttons. Each insertion into or removal from
 * the xTic or scalar mult field rewrites the static xTic or scalarMult, so every Settings window
 * shares these values. Apply passes the current xTic to SpdcShow.updateSettings once for each
 * selected channel button, and Reset only logs. The MultiWaveObject must be set before
 * svCreateComponents runs, because its channel count sizes the button row.
 */
package fbview;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import utils.DecimalField;
import utils.WholeNumberField;

public class Settings extends JFrame implements ActionListener,
		ItemListener {
	final static String applyButtonText = "Apply";
	final static String clearButtonText = "Reset";

	private static String xTicString = "xTic [sec]";
	private static String scalarMultString = "scalar mult";

	static int verbose = 0;
	static int xsize = 800;
	static int ysize = 550;

	static int realXsize = 300;
	static int realYsize = 200;

	/**
	 * Static defaults shared by all instances; the document listener overwrites them while the
	 * user types, and a new window starts its fields from the latest values.
	 */
	static double xTic = 0.1;
	static int scalarMult = 1;
	double[] ccf = null;
	JPanel wavePanel;
	MyDocumentListener myDocumentListener;
	private WholeNumberField scalarMultField;
	private DecimalField xTicField;
	/**
	 * Starts as the first calculation mode name; RadioListener replaces it when a button's command
	 * equals one of MultiWaveObject.calcModesText.
	 */
	private String currentMode = MultiWaveObject.calcModesText[0];
	private JButton applyButton;
	private JButton clearButton;
	private Vector referencePlots = new Vector<WaveView>();
	private MultiWaveObject spdc = null;
	private SpdcShow spdcShow = null;
	/**
	 * The constructor writes the given channel into entries 0 and 1, and only entry 0 decides
	 * which radio button starts selected.
	 */
	private int[] channelIndex = new int[3];

	JRadioButton cb[] = null;

	/**
	 * spdc is assigned before svCreateComponents, because building the radio row reads
	 * spdc.numChannel.
	 */
	public Settings(SpdcShow spdcShow, MultiWaveObject spdc, int i) {
		super("Settings");
		this.spdcShow = spdcShow;
		this.spdc = spdc;
		System.out.println("creating  Settings ");
		this.channelIndex[0] = i;
		channelIndex[1] = i;
		Component contents = this.svCreateComponents();
		getContentPane().add(contents, BorderLayout.CENTER);
	}

	/**
	 * Builds no components and leaves spdc null; setSpdcObject can assign it later.
	 */
	public Settings() {
	}

	void setSpdcObject(MultiWaveObject spdc) {
		this.spdc = spdc;
	}

	/**
	 * add ActionListener, DocumentListener and DocumentProperties
	 */
	void prepareLabelField(JTextField field, JLabel label, String text) {
		field.addActionListener(this);
		field.getDocument().addDocumentListener(
				this.myDocumentListener);
		// MyDocumentListener compares this "name" property with xTicString and scalarMultString to
		// tell which field changed.
		field.getDocument().putProperty("name", text);
		label.setLabelFor(field);
	}

	/**
	 * create all JComponents of the window
	 */
	public Component svCreateComponents() {
		// Listener for documents
		this.myDocumentListener = new MyDocumentListener();
		// number format with 3 fraction digits
		DecimalFormat myFormat = (DecimalFormat) NumberFormat.getNumberInstance();
		myFormat.setMaximumFractionDigits(3);
		myFormat.setMinimumFractionDigits(3);

		// select channel
		JPanel selectChannelPane = new JPanel();
		System.out.println("spdc = " + spdc);
		// One row with one column per channel.
		selectChannelPane.setLayout(new GridLayout(1, spdc.numChannel));
		RadioListener myRadioListener = new RadioListener();
		cb = new JRadioButton[spdc.numChannel];
		for (int i = 0; i < spdc.numChannel; i++) {
			cb[i] = new JRadioButton("ch" + i);
			// The buttons are not joined in a ButtonGroup, so several channels can be selected at
			// once, and Apply visits each selected one.
			if (i == this.channelIndex[0])
				cb[i].setSelected(true);
			// RadioListener splits the "ch i" command at its space to find the index; "ch 2"
			// yields 2.
			cb[i].setActionCommand("ch " + i);
			cb[i].addActionListener(myRadioListener);
			
			selectChannelPane.add(cb[i]);
		}
		
		JPanel radioPane = new JPanel();
		radioPane.setLayout(new GridLayout(2, 1));
		radioPane.add( selectChannelPane);
				
		// create labels
		JLabel xTicLabel = new JLabel(xTicString);
		JLabel scalarMultLabel = new JLabel(scalarMultString);
			
		int fieldLength = 6;
		// compute fields
		
		this.xTicField = new DecimalField(this.xTic, fieldLength,
				myFormat);
		this.scalarMultField = new WholeNumberField(this.scalarMult,
				fieldLength);
		
		// prepare listener
		prepareLabelField(this.xTicField, xTicLabel, xTicString);
		prepareLabelField(this.scalarMultField, scalarMultLabel,
				scalarMultString);
			
		// layout GUI :
		// field column
		JPanel fieldPane = new JPanel();
		fieldPane.setLayout(new GridLayout(0, 1));
		fieldPane.add(this.xTicField);

		// label column
		JPanel labelPane = new JPanel();
		labelPane.setLayout(new GridLayout(0, 1));
		labelPane.add(xTicLabel);

		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		// The field sits on the EAST edge at its preferred width, and the label fills the CENTER.
		contentPane.add(fieldPane, BorderLayout.EAST);
		contentPane.add(labelPane, BorderLayout.CENTER);
		
		// apply button
		this.applyButton = new JButton(Settings.applyButtonText);
		this.applyButton.setActionCommand(Settings.applyButtonText);
		this.applyButton.addActionListener(this);
		this.applyButton.setEnabled(true);
		// clear button
		this.clearButton = new JButton(Settings.clearButtonText);
		this.clearButton.setActionCommand(Settings.clearButtonText);
		this.clearButton.addActionListener(this);
		this.clearButton.setEnabled(true);
		JPanel buttonPane = new JPanel();
		buttonPane.add(this.applyButton);
		buttonPane.add(this.clearButton);

		// Put everything together.
		JPanel controlPane = new JPanel();
		controlPane.setLayout(new BorderLayout());
		controlPane.add( radioPane, BorderLayout.NORTH);
		controlPane.add(contentPane, BorderLayout.CENTER);
		controlPane.add(buttonPane, BorderLayout.SOUTH);
		 
		 
		// Put everything together.
		JPanel basePane = new JPanel();
		basePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		basePane.add(controlPane);

		return basePane;
	}

	/**
	 * inner class listening for changes in the text fields.
	 */
	class MyDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			if (verbose > 0)
				System.out.println("change occured");
			calculateValue(e);
		}

		public void removeUpdate(DocumentEvent e) {
			if (verbose > 0)
				System.out.println("change occured");
			calculateValue(e);
		}

		public void changedUpdate(DocumentEvent e) {
		}

		private void calculateValue(DocumentEvent e) {
			Document whatsup = e.getDocument();

			if (whatsup.getProperty("name").equals(xTicString)) {
				// Runs on every inserted or removed character, so the static xTic follows the
				// field as it is typed, and Apply uses whatever value it holds at that moment.
				xTic = Settings.this.xTicField.getValue();
				System.out.println("xtic: "+ xTic);

			} else if (whatsup.getProperty("name").equals(scalarMultString)) {
				// Stored in the static field shared with every other Settings window.
				Settings.scalarMult = Settings.this.scalarMultField.getValue();
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (verbose > 0)
			System.out.println("Event at " + event.getSource());
		try {
			String cmd = event.getActionCommand();
			System.out.println("command: " + cmd);

			if (cmd.equals(applyButtonText)) {
				System.out.println("apply");

				// Each selected channel gets its own updateSettings call with the same xTic.
				for (int i = 0; i < spdc.numChannel; i++) {
					if (cb[i].isSelected()) {
						spdcShow.updateSettings(i, xTic);
					}
				}
			} else if (cmd.equals(clearButtonText)) {
				System.out.println("clear references");
			}
		} catch (Exception exept) {
			// The exception is logged with its stack trace, and the window stays open.
			System.out.println("Exception occured" + exept + " in Settings->actionPerformed");
			exept.printStackTrace();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Expects events from AWT Checkbox items and only prints the box's label.
		Checkbox cb = (Checkbox) e.getItemSelectable();
		String name = cb.getLabel();
		System.out.println("Checkbox " + name);
	}

	class RadioListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			cmd = cmd.trim();
			System.out.println(cmd);
			// Mode names are checked first; a match sets currentMode and ends the handler before
			// any index parsing.
			for (int j = 0; j < MultiWaveObject.calcModesText.length; j++) {
				if (cmd.equals(MultiWaveObject.calcModesText[j])) {
					currentMode = MultiWaveObject.calcModesText[j];
					return;
				}
			}
			// check for channel indices

			int b1 = cmd.indexOf(" ");
			// The substring from the first space keeps that space, and trim removes it before
			// parsing; "ch 3" gives " 3" and then 3.
			String index1String = cmd.substring(b1);
			int index1 = new Integer(index1String.trim()).intValue();
			System.out.println("index " + index1);

		}
	}
}
