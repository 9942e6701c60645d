/*
 * Builds a calculator window that applies a chosen mode of MultiWaveObject.calculate to two input
 * channels and one output channel of a multi-channel wave object, using an additive and a
 * multiplicative scalar. Three rows of radio buttons store the selected channels in channelIndex:
 * rows 0 and 1 are inputs and row 2 is the output. Mode buttons set currentMode, and the two
 * decimal fields feed the static scalarAdd and scalarMult. Every such change rebuilds the
 * read-only operation text through calculateText. Pressing Calc runs the calculation, refreshes an
 * attached SpdcShow if there is one, and re-evaluates which channel buttons are enabled.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import utils.DecimalField;
import utils.SwingWorker;

public class Calculator extends JFrame implements ActionListener,
		ItemListener, ChannelChangeListener {

	final static String calcButtonText = "Calc";
	final static String clearButtonText = "Clear";

	private static String scalarAddString = "scalar add";
	private static String scalarMultString = "scalar mult";

	static int verbose = 0;

	static int xsize = 800;
	static int ysize = 550;

	static int realXsize = 300;
	static int realYsize = 200;
	static int numRows = 3;

	/**
	 * Static, so the values are shared by every Calculator and survive closing a window; each new
	 * frame starts its fields from them.
	 */
	static double scalarAdd = 0.0;
	static double scalarMult = 1.0;

	double ccf[] = null;

	JPanel wavePanel;

	MyDocumentListener myDocumentListener;

	private DecimalField scalarAddField;
	private DecimalField scalarMultField;

	private String currentMode = MultiWaveObject.calcModesText[0];

	private JProgressBar progressBar;

	private JButton goButton;
	private JButton clearButton;

	private JTextField operation = new JTextField("ch0 = ch0 + ch0");

	private Vector referencePlots = new Vector();

	private MultiWaveObject spdc = null;
	private SpdcShow spdcShow = null;

	/**
	 * Index 0 and 1 hold the first and second input channel and index 2 the output channel; the
	 * constructors set only the inputs, so the output starts at channel 0.
	 */
	private int[] channelIndex = new int[3];

	/**
	 * Indexed [row][channel]; the inner arrays are sized from spdc.numChannel when the components
	 * are built.
	 */
	JRadioButton[][] buttons = new JRadioButton[numRows][];

	/**
	 * Both inputs start on the given channel; channelIndex must be set before svCreateComponents,
	 * which reads it to preselect buttons.
	 */
	public Calculator(MultiWaveObject spdc, int channel) {
		super("Calculator");
		this.spdc = spdc;

		System.out.println("creating  Calculator ");
		channelIndex[0] = channel;
		channelIndex[1] = channel;
		Component contents = svCreateComponents();
		getContentPane().add(contents, BorderLayout.CENTER);

	}

	public Calculator(SpdcShow spdcS, MultiWaveObject spdc, int channel) {
		super("Calculator");
		this.spdcShow = spdcS;

		this.spdc = spdc;

		System.out.println("creating  Calculator ");
		channelIndex[0] = channel;
		channelIndex[1] = channel;
		Component contents = svCreateComponents();
		getContentPane().add(contents, BorderLayout.CENTER);
	}

	public Calculator() {
		this("Calculator", 0, 0);
	}

	/**
	 * Starts with a new MultiWaveObject named after the window, so the button grid is sized and
	 * enabled from that fresh object.
	 */
	public Calculator(String name, int channel1, int channel2) {
		super(name);

		System.out.println("creating  Calculator " + name);

		this.setName(name);
		this.spdc = new MultiWaveObject(name, name);

		channelIndex[0] = channel1;
		channelIndex[1] = channel2;

		Component contents = svCreateComponents();
		getContentPane().add(contents, BorderLayout.CENTER);
	}

	/**
	 * Only swaps the model; buttons built earlier keep the old channel count.
	 */
	void setSpdcObject(MultiWaveObject spdc) {
		this.spdc = spdc;
	}

	/**
	 * Tags the document with a "name" property so the single shared MyDocumentListener can tell
	 * which scalar changed; myDocumentListener must already exist, which is why svCreateComponents
	 * creates it first.
	 */
	void prepareLabelField(JTextField field, JLabel label, String name) {
		field.addActionListener(this);
		field.getDocument().addDocumentListener(myDocumentListener);
		field.getDocument().putProperty("name", name);

		label.setLabelFor(field);
	}

	public Component svCreateComponents() {
		myDocumentListener = new MyDocumentListener();

		DecimalFormat myFormat = (DecimalFormat) NumberFormat
				.getNumberInstance();
		myFormat.setMaximumFractionDigits(3);
		myFormat.setMinimumFractionDigits(3);

		JPanel selectChannelPane = new JPanel();
		System.out.println("spdc = " + spdc);
		// One grid row per selector row and one column per channel; spdc must be non-null here, so
		// every constructor sets it before calling this.
		selectChannelPane.setLayout(new GridLayout(numRows, spdc.numChannel));

		ButtonGroup group[] = new ButtonGroup[numRows];
		JRadioButton cb;
		RadioListener myRadioListener = new RadioListener();

		for (int i = 0; i < numRows; i++) {
			buttons[i] = new JRadioButton[spdc.numChannel];
		}

		for (int j = 0; j < group.length; j++) {
			group[j] = new ButtonGroup();

			for (int i = 0; i < spdc.numChannel; i++) {
				cb = new JRadioButton("ch" + i);

				if (i == channelIndex[j]) {
					cb.setSelected(true);
				}
				// RadioListener parses the command "ch row channel" to store channel into
				// channelIndex[row].
				cb.setActionCommand("ch " + j + " " + i);
				cb.addActionListener(myRadioListener);

				// Channels without a signal start disabled in every row, the output row included;
				// channelsHaveChanged later applies a looser rule to the output row.
				if (spdc.getSignal(i) == null) {
					cb.setEnabled(false);
				}

				group[j].add(cb);
				selectChannelPane.add(cb);

				buttons[j][i] = cb;
			}
		}

		JPanel modePane = new JPanel();
		modePane.setLayout(new GridLayout(1, 4));
		ButtonGroup modesGroup = new ButtonGroup();

		for (int j = 0; j < MultiWaveObject.calcModesText.length; j++) {
			cb = new JRadioButton(MultiWaveObject.calcModesText[j]);

			// Preselecting the first mode keeps the buttons in step with currentMode's initial
			// value.
			if (j == 0) {
				cb.setSelected(true);
			}
			cb.setActionCommand(MultiWaveObject.calcModesText[j]);
			cb.addActionListener(myRadioListener);
			cb.setToolTipText(ToolTipText.get(MultiWaveObject.calcModesText[j]));

			modesGroup.add(cb);
			modePane.add(cb);
		}

		JLabel scalarAddLabel = new JLabel(scalarAddString);
		JLabel scalarMultLabel = new JLabel(scalarMultString);

		operation.setEditable(false);

		int fieldLength = 6;

		scalarAddField = new DecimalField(scalarAdd, fieldLength, myFormat);
		scalarMultField = new DecimalField(scalarMult, fieldLength, myFormat);

		prepareLabelField(scalarAddField, scalarAddLabel, scalarAddString);
		prepareLabelField(scalarMultField, scalarMultLabel, scalarMultString);

		JPanel fieldPane = new JPanel();
		fieldPane.setLayout(new GridLayout(0, 1));
		fieldPane.add(scalarAddField);
		fieldPane.add(scalarMultField);

		JPanel labelPane = new JPanel();
		labelPane.setLayout(new GridLayout(0, 1));
		labelPane.add(scalarAddLabel);
		labelPane.add(scalarMultLabel);

		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(fieldPane, BorderLayout.EAST);
		contentPane.add(labelPane, BorderLayout.CENTER);

		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		goButton = new JButton(calcButtonText);
		goButton.setActionCommand(calcButtonText);
		goButton.addActionListener(this);
		goButton.setEnabled(true);

		clearButton = new JButton(clearButtonText);
		clearButton.setActionCommand(clearButtonText);
		clearButton.addActionListener(this);
		clearButton.setEnabled(true);

		JPanel buttonPane = new JPanel();
		buttonPane.add(goButton);
		JPanel controlPane = new JPanel();
		Box box = Box.createVerticalBox();
		controlPane.add(contentPane);
		controlPane.add(buttonPane);
		box.add(selectChannelPane);
		box.add(operation);
		box.add(modePane);
		box.add(contentPane);
		box.add(progressBar);
		box.add(buttonPane);

		JPanel basePane = new JPanel();
		basePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		basePane.add(box);
		return basePane;
	}

	// kick off the calculation and display in a separate thread
	public void displayCorrelationTask() {
		// SwingWorker runs displayCorrelation off the event thread; in this class that method does
		// nothing, so only subclasses that override it produce work.
		final SwingWorker worker = new SwingWorker() {
			public Object construct() {
				displayCorrelation();
				return null;
			}
		};
		worker.start();
	}

	void processWaves() {
		displayCorrelationTask();
	}

	// dummy method, meant to be overridden by subclasses
	void displayCorrelation() {
	}

	// dummy method, this method is overriden by any realization
	void displayResults() {

		repaint();
	}

	/**
	 * Terminates the whole JVM; main registers it for window closing, so closing the standalone
	 * calculator ends the program.
	 */
	void cleanup() {
		System.exit(0);
	}

	public void channelsHaveChanged() {
		System.out.println("calculator:channelsHaveChanged");

		// Rows follow different rules: a channel named "UNK" is disabled everywhere, the last
		// (output) row enables any other channel even without a signal so a result can be written
		// there, and input rows also need a signal. The loop reads spdc.getWave(i) for each built
		// button, so spdc must still have at least as many channels as when the grid was built.
		for (int j = 0; j < numRows; j++) {
			for (int i = 0; i < buttons[j].length; i++) {
				System.out.println(spdc.getWave(i).getName());
				boolean mode = false;
				if (!spdc.getWave(i).getName().equals("UNK")) {
					if (j == numRows - 1) {
						mode = true;
					} else {
						if (spdc.getWave(i).getSignal() != null)
							mode = true;
					}
				}
				buttons[j][i].setEnabled(mode);
			}
		}
		repaint();
	}

	public static void main(String[] args) throws Exception {

		System.out.println("FB correlation viewer  Version 0.0");
		String uttName = "singen.voc";

		// A failing look-and-feel switch is ignored and the default one stays.
		try {
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
		}

		// A standalone start reads the file into a new object; with no SpdcShow, Calc only updates
		// the model and the buttons.
		MultiWaveObject spdc = new MultiWaveObject(uttName, uttName);
		spdc.readMultiWave(uttName);
		final Calculator calculator = new Calculator(spdc, 0);
		calculator.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				calculator.cleanup();
			}
		});
		calculator.setSize(xsize, ysize);
		calculator.setVisible(true);
	}

	class MyDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			if (verbose > 0) {
				System.out.println("change occured");
			}
			calculateValue(e);
		}

		public void removeUpdate(DocumentEvent e) {
			if (verbose > 0) {
				System.out.println("change occured");
			}
			calculateValue(e);
		}

		public void changedUpdate(DocumentEvent e) {
			// Plain text components do not fire these events
		}

		/**
		 * Every keystroke fires insert or remove, so the matching static scalar and the preview
		 * text follow the field as it is typed; the property comparison relies on
		 * prepareLabelField having tagged the document.
		 */
		private void calculateValue(DocumentEvent e) {
			Document whatsup = e.getDocument();
			if (whatsup.getProperty("name")
					.equals(scalarAddString)) {
				scalarAdd = scalarAddField.getValue();
			} else if (whatsup.getProperty("name")
					.equals(scalarMultString)) {
				scalarMult = scalarMultField.getValue();
			}
			setOperationText();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (verbose > 0) {
			System.out.println("Event at " + e.getSource());
		}
		try {
			String cmd = e.getActionCommand();
			System.out.println("command: " + cmd);

			if (cmd.equals(calcButtonText)) {
				System.out.println("calc");
				System.out.println("In:  " + channelIndex[0] + ", "
						+ channelIndex[1]);
				System.out.println("Out: " + channelIndex[2]);
				System.out.println("CMD: " + currentMode);
				// The result lands in channelIndex[2]; the viewer then recomputes ranges and texts
				// before fillWaveView and showing the output channel, and channelsHaveChanged
				// re-enables buttons for the new content.
				spdc.calculate(currentMode, channelIndex[0], channelIndex[1],
						channelIndex[2], scalarAdd, scalarMult);
				if (spdcShow != null) { // no viewer when started alone (main)
					spdcShow.calcMinMax();
					spdcShow.updateInfoText();
					spdcShow.updateTInfo();
					spdcShow.fillWaveView();
					spdcShow.updateWaveView(channelIndex[2]);
				}
				channelsHaveChanged();
			} else if (cmd.equals(clearButtonText)) {
				System.out.println("clear references");
			}
		} catch (Exception exept) {
			// Calculation errors are printed instead of rethrown, so the window stays usable after
			// a failed run.
			System.out.println("Exception occured" + exept
					+ " in Calculator->actionPerformed");
			exept.printStackTrace();
		}
	}

	/**
	 * Only logs the label; the cast requires the event to come from an AWT Checkbox.
	 */
	public void itemStateChanged(ItemEvent e) {
		Checkbox cb = (Checkbox) e.getItemSelectable();
		String name = cb.getLabel();
		System.out.println("Checkbox " + name);
	}

	/**
	 * Called after each change to mode, channel or scalar so the read-only text shows what Calc
	 * would run.
	 */
	void setOperationText() {
		String t = spdc.calculateText(currentMode, channelIndex[0],
				channelIndex[1], channelIndex[2], scalarAdd, scalarMult);
		operation.setText(t);
	}

	class RadioListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Mode commands are checked first; anything else is taken as a channel command.
			String cmd = e.getActionCommand();
			cmd = cmd.trim();
			System.out.println(cmd);
			// in case of mode radio button
			for (int j = 0; j < MultiWaveObject.calcModesText.length; j++) {
				if (cmd.equals(MultiWaveObject.calcModesText[j])) {
					// modeRadioButton pressed
					currentMode = MultiWaveObject.calcModesText[j];
					setOperationText();
					return;
				}
			}
			// determine channel indices
			// string has command "ch row channel"
			int b1 = cmd.indexOf(" ");
			int b2 = cmd.lastIndexOf(" ");

			// Example: "ch 2 3" gives b1 = 2 and b2 = 4, so the row text is " 2" and the channel
			// text " 3", setting channelIndex[2] = 3, the output channel.
			String index1String = cmd.substring(b1, b2);
			String index2String = cmd.substring(b2);

			int index1 = (new Integer(index1String.trim())).intValue();
			int index2 = (new Integer(index2String.trim())).intValue();

			System.out.println("index " + index1 + " " + index2);
			channelIndex[index1] = index2;
			setOperationText();
		}
	} // RadioListener
}
