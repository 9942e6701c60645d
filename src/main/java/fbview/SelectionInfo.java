/*
 * Shows a window of figures for the selected region of a WaveView: editable start, end, duration
 * and frequency fields, fixed min, max, mean and standard deviation labels, and a histogram of the
 * selected values. The constructor stores the view and calls svCreateComponents, which reads the
 * selection times and the Statistic from that view and builds the layout and a File menu.
 * processWave later pulls fresh values from the same view into the existing widgets, so it can
 * only run after construction has built them. The Save command writes the Statistic held in the
 * statistic field to a file the user picks.
 */
package fbview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import utils.DecimalField;
import utils.SEUtils;
import utils.SigPlot;

public class SelectionInfo extends JFrame implements ActionListener {
	private static final long serialVersionUID = -4784592016554132939L;
	private static String startString = "start [sec]";
	private static String endString = "end [sec]";
	private static String durationString = "d [sec]";
	private static String durationInfo = "Duration d of the selected region";
	private static String freqString = "f [Hz]";
	private static String freqInfo = "frequency 1/d ";

	private static String minString = "  min  : ";
	private static String maxString = "  max  : ";
	private static String avString = "  av   : ";
	private static String varString = "  stdv : ";

	/**
	 * Shared by every SelectionInfo window, so the save dialog reopens in the directory of the
	 * last approved save; while it is null, JFileChooser opens in its default directory.
	 */
	static File currentDirectory = null;

	/**
	 * When above zero, the document listener and actionPerformed print extra trace lines.
	 */
	static int verbose = 0;
	static int xsize = 800;
	static int ysize = 550;

	WaveView wv = null;
	/**
	 * Captured once in svCreateComponents and used by the Save command; processWave reads a fresh
	 * Statistic into a local variable and leaves this field as it was, so Save writes the
	 * statistic from window creation.
	 */
	Statistic statistic;
	JPanel wavePanel;
	MyDocumentListener myDocumentListener;
	DecimalField startField;
	DecimalField endField;
	DecimalField durationField;
	DecimalField freqField;
	JLabel minLabel;
	JLabel maxLabel;
	JLabel avLabel;
	JLabel varLabel;

	SigPlot histoPlot = null;

	/**
	 * wv must be non-null, because the title and svCreateComponents both read from it at once.
	 */
	public SelectionInfo(WaveView wv) {
		System.out.println("creating  SelectionInfo ");
		this.wv = wv;
		setName("SelectionInfo");
		setTitle("SelectionInfo " + wv.getName());
		Component contents = this.svCreateComponents();
		getContentPane().add(contents, BorderLayout.CENTER);
		System.out.println("SelectionInfo completed ");
	}

	/**
	 * Builds no components and leaves wv and every widget null.
	 */
	public SelectionInfo() {
	}

	/**
	 * add ActionListener, DocumentListener and DocumentProperties
	 */
	void prepareLabelField(JTextField field, JLabel label, String text) {
		// Pressing Enter in a field sends its action event to actionPerformed, which only prints
		// commands other than F_Save.
		field.addActionListener(this);
		field.getDocument().addDocumentListener(
				this.myDocumentListener);
		// The "name" property carries the label text, so MyDocumentListener can tell which field's
		// document changed by comparing it with the label strings.
		field.getDocument().putProperty("name", text);
		label.setLabelFor(field);
	}

	/**
	 * create all JComponents of the window
	 */
	public Component svCreateComponents() {
		// Must come before the labels and histogram below, which all read from statistic.
		statistic = wv.getStatisticSelection();
		System.out.println("got Statistic");
		// Listener for documents
		myDocumentListener = new MyDocumentListener();

		// number format with 3 fraction digits
		DecimalFormat myFormat = (DecimalFormat) NumberFormat.getNumberInstance();
		// Fixing both the minimum and the maximum to 3 fraction digits shows, for example, 0.5 as
		// 0.500.
		myFormat.setMaximumFractionDigits(3);
		myFormat.setMinimumFractionDigits(3);

		System.out.println( "create fields");
		int fieldLength = 6;
		// compute fields
		float xstart = wv.getSelectionStartTime();
		float xend = wv.getSelectionEndTime();
		// The duration is end minus start in seconds; for example, start 1.2 and end 1.7 give 0.5.
		float dur = (xend - xstart);

		this.startField = new DecimalField(xstart, fieldLength,
				myFormat);
		this.endField = new DecimalField(xend, fieldLength, myFormat);
		this.durationField = new DecimalField(dur, fieldLength, myFormat);		
		// 1.0/dur is computed in double, so a duration of 0.5 gives 2.0 Hz; a zero-length
		// selection gives Infinity rather than an exception, because floating-point division by
		// zero does not throw.
		this.freqField = new DecimalField(1.0/dur, fieldLength, myFormat);
		
		// create labels
		System.out.println( "create labels");
		JLabel startLabel = new JLabel(SelectionInfo.startString);
		JLabel endLabel = new JLabel(SelectionInfo.endString);
		JLabel durationLabel = new JLabel(SelectionInfo.durationString);
		durationLabel.setToolTipText( durationInfo);
		JLabel freqLabel = new JLabel(SelectionInfo.freqString);
		freqLabel.setToolTipText( freqInfo);

		System.out.println( "fill labels");
		minLabel = new JLabel(minString + statistic.getMin());
		maxLabel = new JLabel(maxString + statistic.getMax());
		avLabel = new JLabel(avString + SEUtils.pretty(statistic.getAv()));
		// The standard deviation is the square root of the variance that the Statistic reports; a
		// variance of 4 is shown as 2.
		double stdv = Math.sqrt(statistic.getVar());
		varLabel = new JLabel(varString + SEUtils.pretty(stdv));

		// prepare listener
		System.out.println( "prepare fields");
		prepareLabelField(this.startField, startLabel, startString);
		prepareLabelField(this.endField, endLabel, endString);
		prepareLabelField(this.durationField, durationLabel, durationString);
		prepareLabelField(this.freqField, freqLabel, freqString);
		
		// layout GUI :
		System.out.println( "layout fields");
		// field column
		JPanel fieldPane = new JPanel();
		// GridLayout(0,1) makes one column with as many rows as components, so the four entries in
		// each pane stack and line up row by row across the panes.
		fieldPane.setLayout(new GridLayout(0, 1));
		fieldPane.add(this.startField);
		fieldPane.add(this.endField);
		fieldPane.add(this.durationField);
		fieldPane.add(this.freqField);

		// label column
		JPanel labelPane = new JPanel();
		labelPane.setLayout(new GridLayout(0, 1));
		labelPane.add(startLabel);
		labelPane.add(endLabel);
		labelPane.add(durationLabel);
		labelPane.add(freqLabel);
	
		// fixed label column
		JPanel fixLabelPane = new JPanel();
		fixLabelPane.setLayout(new GridLayout(0, 1));
		fixLabelPane.add(minLabel);
		fixLabelPane.add(maxLabel);
		fixLabelPane.add(avLabel);
		fixLabelPane.add(varLabel);

		JPanel contentPane = new JPanel();
		// One row with any number of columns places labels, fields and statistics side by side.
		contentPane.setLayout(new GridLayout(1, 0));
		contentPane.add(labelPane);
		contentPane.add(fieldPane);
		contentPane.add(fixLabelPane);
		
		JPanel basePane = new JPanel();
		basePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// PAGE_AXIS stacks the row of figures, the histogram title and the plot from top to
		// bottom.
		basePane.setLayout( new BoxLayout( basePane, BoxLayout.PAGE_AXIS));
		
		basePane.add( contentPane);
		// histogram stuff
		JLabel hl = new JLabel( "Histogram");
		hl.setToolTipText( ToolTipText.get("Info_Histogram"));
		basePane.add(  hl);
		System.out.println( "Get histogram");
		histoPlot = new SigPlot( "Histogram");
		// Grid positions go at the minimum, zero and the maximum of the selection, and the x range
		// spans minimum to maximum, so the vector from getHisto is drawn over the value range of
		// the selection.
		double[] xg = new double[3];
		xg[0] = statistic.getMin();
		xg[1] = 0;
		xg[2] = statistic.getMax();
		System.out.println(Arrays.toString(xg));
		this.histoPlot.setXrange( statistic.getMin(), statistic.getMax());
		this.histoPlot.setXGrid( xg, statistic.getMax());
		histoPlot.setPreferredSize( new Dimension( 200, 100));
		histoPlot.setPlotVector( statistic.getHisto());
		basePane.add( histoPlot);

		// set menue to save text
		String[] fileItems = { "Save" };
		List<MenuInfo> mlist = new ArrayList<>(); 
		// The "F_" prefix with the item "Save" matches the F_Save command that actionPerformed
		// checks.
		mlist.add( new MenuInfo( "File", fileItems, "F_"));
		JMenuBar menuBar = Utils.createMenue(mlist, this);
		setJMenuBar(menuBar);
		return basePane;
	}
	
	/**
	 * update window after wave process occured
	 */
	void processWave() {
		// Repeats the reading steps of svCreateComponents but updates the existing labels, fields
		// and plot in place instead of rebuilding the window.
		Statistic s = this.wv.getStatisticSelection();
		minLabel.setText(minString + s.getMin());
		maxLabel.setText(maxString + s.getMax());
		avLabel.setText(avString + SEUtils.pretty(s.getAv()));
		double stdv = Math.sqrt(s.getVar());
		varLabel.setText(varString + SEUtils.pretty(stdv));

		float xstart = wv.getSelectionStartTime();
		float xend = wv.getSelectionEndTime();
		float dur = (xend - xstart);
		this.startField.setValue( xstart);
		this.endField.setValue(xend);
		this.durationField.setValue(dur);
		this.freqField.setValue( 1.0 / dur);
		
		double[] xg = new double[3];
		xg[0] = s.getMin();
		xg[1] = 0;
		xg[2] = s.getMax();
		System.out.println(Arrays.toString(xg));
		this.histoPlot.setXrange( s.getMin(), s.getMax());
		this.histoPlot.setXGrid( xg, s.getMax());
		histoPlot.setPlotVector( s.getHisto());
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

		/**
		 * Only insertions and removals reach calculateValue; attribute changes are ignored.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		private void calculateValue(DocumentEvent e) {
			Document whatsup = e.getDocument();

			if (whatsup.getProperty("name").equals(startString)) {
			} else if (whatsup.getProperty("name").equals(endString)) {
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (verbose > 0)
			System.out.println("Event at " + event.getSource());
		// The outer catch only logs to standard output, so an exception in the handler does not
		// propagate out of the event callback.
		try {
			String cmd = event.getActionCommand();
			System.out.println("command: " + cmd);

			if (cmd.equals("F_Save")) {
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(currentDirectory);
				chooser.setDialogTitle("Save selection info");
				chooser.setDialogType(JFileChooser.SAVE_DIALOG);

				// A null button text leaves the approve button with the default text for the save
				// dialog type.
				int retval = chooser.showDialog(this, null);
				if (retval == JFileChooser.APPROVE_OPTION) {
					try {
						FileWriter fw = new FileWriter(chooser.getSelectedFile());
						PrintWriter pw = new PrintWriter(fw);
						// The Statistic writes its own text form through save; the PrintWriter is
						// closed before the FileWriter beneath it.
						this.statistic.save(pw);
						pw.close();
						fw.close();
					} catch (Exception e) {
						// A failure while writing appears in a message box, and the dialog's
						// directory is still remembered below.
						JOptionPane.showMessageDialog(this, "Exception " + e);
					}
					// store current directory
					currentDirectory = chooser.getCurrentDirectory();
				}
			}
		} catch (Exception exept) {
			System.out.println("Exception occured" + exept + " in SelectionInfo->actionPerformed");

		}
	}
}
