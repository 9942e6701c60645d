/*
 * Shows the averaged short-time spectrum of a whole signal in a Swing window. processWave stores
 * the samples and starts a background SwingWorker that runs displaySpectrum. displaySpectrum cuts
 * the signal into overlapping frames, computes FFT, phase, autocorrelation, LPC and cepstral data
 * for each frame, averages them and hands the results to displayResults for plotting. Analysis
 * parameters live in static fields that the text fields, combo box and checkboxes update, and
 * displaySpectrum copies them when it starts. The modes table decides which curves are computed
 * and drawn; the options table only decides how stored results are drawn.
 */
package fbview;

import lormetix.Utterance;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import utils.DecimalField;
import utils.FFT;
import utils.Feature;
import utils.SigPlot;
import utils.SwingWorker;
import utils.Vis;
import utils.WholeNumberField;

public class SpectralView extends JFrame
implements ActionListener, ItemListener {

	static final String keepButtonText     = "Keep";
	static final String clearButtonText    = "Clear";
	/**
	 * Label texts double as the "name" document property of each text field, which
	 * MyDocumentListener compares to route an edit to the matching parameter.
	 */
	private static String lpcOrderString   = "lpc order"; 
	private static String frameSizeString  = "frame"; 
	private static String frameShiftString = "shift"; 
	private static String preemphaseString = "preemphase"; 
	private static String windowString     = "window"; 

	static String[] windowNames = utils.Feature.getWindowNames();
	
	static final String aboutText = "FH-Friedberg Spectral viewer";		
	static final String version   = "1.2";
	
	/**
	 * Debug level; values above zero print traces for each frame and each edit.
	 */
	static int verbose = 0;
	
	static  int     xsize         = 800;
	static  int     ysize         = 550;
	static  int     realXsize     = 300;
	static  int     realYsize     = 200;
	/**
	 * Analysis parameters are static, so all SpectralView windows share them; the document
	 * listener writes them on every edit, and displaySpectrum reads a copy when a run starts.
	 */
	static  int     frameSize     = 512;
	static  int     frameShift    = 256;
	static  int     lpcOrder      = 16;
	/**
	 * Spacing in Hz of the frequency grid lines; displaySpectrum raises it for higher sample rates
	 * and never lowers it again.
	 */
	static  int     baseFreq      = 500;
	/**
	 * The float literal is widened to double, so the stored value is the nearest float to 0.95,
	 * not the nearest double.
	 */
	static  double  preemphaseCoeff = 0.95f;
	static  String  windowType    = windowNames[0];
	/**
	 * Remembered between save dialogs; null lets JFileChooser start in its default directory.
	 */
	static  File    currentDirectory = null;

	/**
	 * Mode and option names map to Boolean flags and are also the checkbox labels, which is how
	 * itemStateChanged finds the entry to update.
	 */
	Hashtable modes = new Hashtable(); 
	Hashtable options = new Hashtable(); 
	/**
	 * Set only by the sample-rate constructors after the frame is built; read only by
	 * displaySpectrum for the frequency axis.
	 */
	int         sampRate = 8000;
	double      [] samples = null;
	int         frameCount=0;
	JPanel       wavePanel;

	MyDocumentListener myDocumentListener;
	SigPlot       realPart = null;
	SigPlot       acfPlot  = null;
	SigPlot       cepPlot  = null;

	WholeNumberField lpcOrderField;
	WholeNumberField frameSizeField;
	WholeNumberField frameShiftField;
	DecimalField preemphaseField;
	private JProgressBar progressBar;
	private JButton      keepButton;
	private JButton      clearButton;
	private JComboBox    windowList = new JComboBox(windowNames);	
	/**
	 * Log spectra saved with the Keep button; displayResults draws each one on realPart after the
	 * current curves.
	 */
	private Vector       referencePlots = new Vector();
	
	/**
	 * Results of the last finished run, assigned at the end of displaySpectrum and read by
	 * displayResults, saving and Keep.
	 */
	private double [] logSpect;
	private double [] logLpcSpect;
	private double[] avPhase;
	private double[] avAcf;
	private double[] avMag;
	private double[] avLpcMag;
	private double[] avLpcCep;
	private double[] avFFTCep;
	
	
	// Constructors
	public SpectralView( String name, double dSampleRate) {
		
		// Runs the full GUI setup first; sampRate is only read later, when a spectrum is computed.
		this(name);
		sampRate = (int) dSampleRate; 
	}
	

	public SpectralView( double dSampleRate) {
		this("SpectralView");
		sampRate = (int) dSampleRate; 
	}
	
	public SpectralView() {
		this("SpectralView");
	}

  public SpectralView( String name) {
    super(name);
    System.out.println("creating  SpectralView " + name);
    setName(name);
    System.out.println("Fill modes");
    modes.put("spect"  ,new Boolean(true));
    modes.put("lpc"    ,new Boolean(true));
    modes.put("phase"  ,new Boolean(false));
    modes.put("acf"    ,new Boolean(false));
    modes.put("lpcCep" ,new Boolean(false));
    modes.put("FFTCep" ,new Boolean(false));
    options.put("log"  ,new Boolean(true));
    options.put("warp" ,new Boolean(false));
    Component contents = svCreateComponents();
    getContentPane().add(contents, BorderLayout.CENTER);
    // menue
		SpectralMenue fbm = new SpectralMenue( this);
		setJMenuBar(fbm.getMenuBar());
		// Colours are set through the SigPlot class rather than on one plot instance.
		Color plotColor[] = { Color.red, Color.black, Color.green, Color.orange };
		SigPlot.setPlotColor( plotColor);
	}

	/**
	 * Wires a field to both listeners: Enter fires actionPerformed, which recomputes, while each
	 * edit goes to the document listener, and the name property tells that listener which
	 * parameter to set. myDocumentListener must exist before this is called.
	 */
	void prepareLabelField(JTextField tf, JLabel l, String name) {
	  tf.addActionListener(this);
	  tf.getDocument().addDocumentListener(myDocumentListener);
	  tf.getDocument().putProperty("name", name);
	  l.setLabelFor(tf);
	}

 	public Component svCreateComponents() {
		// Created first because prepareLabelField registers it on each field below.
		myDocumentListener = new MyDocumentListener();
		DecimalFormat myFormat = (DecimalFormat)NumberFormat.getNumberInstance();
		myFormat.setMaximumFractionDigits(3);
		myFormat.setMinimumFractionDigits(3);
		windowList.addActionListener(this);
		wavePanel = new JPanel();
		// One column with any number of rows, so the ACF and cepstrum plots that displayResults
		// adds later stack under realPart.
		wavePanel.setLayout(new GridLayout(0,1));
		realPart = new SigPlot("real");
		realPart.setPreferredSize(new Dimension(realXsize , realYsize));
		acfPlot = new SigPlot("ACF");
		acfPlot.setPreferredSize(new Dimension(realXsize , realYsize));
		cepPlot = new SigPlot("cep");
		cepPlot.setPreferredSize(new Dimension(realXsize , realYsize));

		// add plot that may be displayed by multi mode selection
		wavePanel.add(realPart  );

		JPanel modePane = new JPanel();
		modePane.setLayout(new GridLayout(0, 3));

		System.out.println("Modes: ");
    String m;
    Boolean b;
    // Hashtable enumeration order is unspecified, so checkbox order does not follow the insertion
    // order used in the constructor.
    Enumeration e = modes.keys();
    while (e.hasMoreElements())   {
      m = (String) e.nextElement();
      b = (Boolean) modes.get(m);
      System.out.println(m + " "+ b);
      Checkbox cb = new Checkbox(m,b.booleanValue());
      cb.addItemListener( this);
      modePane.add( cb);
    }
    e = options.keys();
    while (e.hasMoreElements())   {
      m = (String) e.nextElement();
      b = (Boolean) options.get(m);
      System.out.println(m + " "+ b);
      Checkbox cb = new Checkbox(m,b.booleanValue());
      cb.addItemListener( this);
      modePane.add( cb);
    }
		JLabel lpcOrderLabel = new JLabel(lpcOrderString);
		JLabel frameSizeLabel = new JLabel(frameSizeString);
		JLabel frameShiftLabel = new JLabel(frameShiftString);
		JLabel preemphaseLabel = new JLabel(preemphaseString);
		JLabel windowLabel = new JLabel(windowString);

		int fieldLength=6;
		lpcOrderField = new WholeNumberField(lpcOrder,fieldLength);
		frameSizeField = new WholeNumberField( frameSize,fieldLength);
		frameShiftField = new WholeNumberField(frameShift,fieldLength);
		preemphaseField = new DecimalField(preemphaseCoeff,fieldLength,myFormat); 
				
		prepareLabelField(lpcOrderField, lpcOrderLabel, lpcOrderString);
		prepareLabelField(frameSizeField, frameSizeLabel, frameSizeString);
		prepareLabelField(frameShiftField, frameShiftLabel, frameShiftString);
		prepareLabelField(preemphaseField, preemphaseLabel, preemphaseString);

		JPanel fieldPane = new JPanel();
		fieldPane.setLayout(new GridLayout(0,1));
		fieldPane.add( lpcOrderField);
		fieldPane.add( frameSizeField);
		fieldPane.add( frameShiftField);
		fieldPane.add( preemphaseField);
		fieldPane.add( windowList);
		
		JPanel labelPane = new JPanel();
		labelPane.setLayout( new GridLayout(0,1));
		labelPane.add( lpcOrderLabel);
		labelPane.add( frameSizeLabel);
		labelPane.add( frameShiftLabel);
		labelPane.add( preemphaseLabel);
		labelPane.add( windowLabel);

		JPanel contentPane = new JPanel();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(fieldPane, BorderLayout.EAST);
    contentPane.add(labelPane, BorderLayout.CENTER);
    progressBar = new JProgressBar(0, 100);
    progressBar.setValue(0);
    progressBar.setStringPainted(true);
		contentPane.add( progressBar, BorderLayout.SOUTH);

    keepButton = new JButton(keepButtonText);
    keepButton.setActionCommand(keepButtonText);
    keepButton.addActionListener(this);
    keepButton.setEnabled(true);

    clearButton= new JButton(clearButtonText);
    clearButton.setActionCommand(clearButtonText);
    clearButton.addActionListener(this);
    clearButton.setEnabled(true);
    
		JPanel buttonPane = new JPanel();
		buttonPane.add( keepButton);
		buttonPane.add( clearButton);
		
		JPanel controlPane = new JPanel();
		controlPane.setLayout( new BorderLayout());
		controlPane.add( modePane   , BorderLayout.NORTH);
		controlPane.add( contentPane, BorderLayout.CENTER);
		controlPane.add( buttonPane , BorderLayout.SOUTH);
		// polish the whole thing
		JPanel   basePane = new JPanel();
		basePane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		GridBagLayout   gridbag = new GridBagLayout();
		basePane.setLayout(gridbag);

		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		// RELATIVE width makes the wave panel next-to-last in its row, and a gridheight of 0
		// (REMAINDER) lets it span all rows; its weights of 1 give it all extra space when the
		// window grows.
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = 0;
		gridbag.setConstraints(wavePanel, c);
		basePane.add(wavePanel);
		// Zero weights keep the control pane at its preferred size.
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		gridbag.setConstraints(controlPane, c);
		basePane.add(controlPane);
		return basePane;
	}
  // ---- worker ----

  public void displaySpectrumTask()  {
  	// Runs the analysis off the event thread; each call starts a new worker, so runs may overlap
  	// and the last one to finish sets the displayed results.
  	SwingWorker worker = new SwingWorker()
  	  { 
  			public Object construct() {
    	    displaySpectrum();
  				return null;
  			} 
  		};	 
  	worker.start();	
  } 

  // --- access procedures ----

  void processWave(double[] buff) {
    // Stored before the worker starts; displaySpectrum takes its own reference at start, so a
    // later call does not change the array a running analysis uses.
    samples = buff;
    displaySpectrumTask();
  }

  // --- main functions ----


	void displaySpectrum()
	{
		// signal and parameters as at the start, the fields may change while this worker runs
		double[] samples = this.samples;
		int frameSize = SpectralView.frameSize, frameShift = SpectralView.frameShift, lpcOrder = SpectralView.lpcOrder;
		double preemphaseCoeff = SpectralView.preemphaseCoeff;
		String windowType = SpectralView.windowType;
		boolean fftCepMode = (Boolean) modes.get("FFTCep");
		// x grid
		if (sampRate > 8000) baseFreq=1000;
    if (sampRate > 20000) baseFreq=2000;
		double [] xgrid = new double[(sampRate/2) / baseFreq +1];
		String [] label = new String[xgrid.length];
		for (int i=0; i<xgrid.length; i++) {
			xgrid[i] = i*baseFreq;
			if (sampRate < 20000){
			  label[i]= ""+ (int) xgrid[i];  
			}
			else {
			  label[i]= "" + (int) (xgrid[i]/1000);
			  if (i == xgrid.length-1) {
			  	label[i]+=  " kHz";
			  }
			}
		}
    // Gain grid lines in dB, from 100 down to 0.
    double[] ygrid = { 100, 80, 60, 40, 20,0};
		realPart.setXGrid(xgrid, sampRate/2);   // frequency
		realPart.setXLabel(label);
		realPart.setYGrid(ygrid);    // gain
		// init progress bar
    progressBar.setValue(progressBar.getMinimum());
		// One step per frame shift: 8000 samples with shift 256 give a maximum of 31, slightly
		// above the 30 frames actually processed.
		progressBar.setMaximum(samples.length/frameShift);
		if (verbose > 0) {
		  System.out.println("progressBar new value " +progressBar.getValue());
		  System.out.println("setting progressBarMax to " +progressBar.getMaximum());
		}
		// ------------------------------------------------------------
		// ----------------------- the work ---------------------------
		// ------------------------------------------------------------
		int       start = 0;
		int frameSize2=1;
		// Rounds the frame length up to the next power of two for the FFT, e.g. 400 to 512; 512
		// stays 512.
		while (frameSize2 < frameSize) {frameSize2   *=2;}
	  double[] frame = new double[frameSize];
		// allocate vectors for average calculation, own ones as another worker may run
		double[] avMag  = new double[frameSize2/2+1];
		double[] avPhase= new double[frameSize2/2+1];
		double[] avAcf  = new double[lpcOrder+1];
		double[] avLpcMag  = new double[frameSize2/2+1];
		double[] avFFTCep  = new double[frameSize2/2];
		double[] avLpcCep  = new double[lpcOrder];
		int frameCount=0;
		
		// The do-while always processes at least one frame, so frameCount is never 0 at the
		// divisions below. Frames start every frameShift samples while start+frameSize <
		// samples.length: 8000 samples, frame 512 and shift 256 give starts 0..7424, i.e. 30
		// frames.
		do {
			// A fresh array on each pass, since the previous one was preemphased, windowed and
			// replaced by its zero-padded copy.
			frame = new double[frameSize]; // zeroPad below replaces frame by a longer one
			// take act frame
			if (samples.length >= frameSize)
				for (int i=0; i<frameSize; i++)
					frame[i] = samples[start+i];
			else {
				// A signal shorter than one frame is taken whole with zeros after it; the loop
				// condition then stops after this single frame.
				for (int i=0; i<samples.length; i++)
					frame[i] = samples[i];
			}
			frameCount ++;
		  if (verbose > 0) System.out.println("frame  " + frameCount);
			progressBar.setValue(frameCount);
			// Preemphasis is applied before the window, and both come before zero padding.
			Feature.preemphase( frame, preemphaseCoeff);
			Feature.window( frame, windowType);
			frame = FFT.zeroPad(frame);
			double[][] bp = FFT.fftDens2( frame);
			// FFT spectrum
			double[] spect = bp[0];
			double[] phase = bp[1];
			Vis.vadd( avMag, spect, avMag);
			Vis.vadd( avPhase, phase, avPhase);
			// The FFT cepstrum is only summed when the mode was on at the start of the run, so
			// switching FFTCep on needs a new run, which itemStateChanged starts.
			if ( fftCepMode ) {
				double[] fftCep = FFT.DCT(FFT.logSpect(spect),frameSize2/2);
				Vis.vadd( avFFTCep, fftCep, avFFTCep);
			}
			// LPC spectrum
			double[] acf = Feature.CalcAcf( frame, lpcOrder);
			double[][] res = Feature.Durbin3( acf, lpcOrder);
			double[] a = res[0];
			double[] e = res[2];
			bp = FFT.fftDens2( FFT.zeroPad(a,frameSize2));
			double[] lpcSpect = bp[0];
			double[] lpcPhase = bp[1];
			// Inverting the spectrum of the predictor coefficients and scaling it by e[lpcOrder]
			// gives the all-pole model curve on the same frequency bins as spect.
			Vis.vinvers( lpcSpect);
			Vis.vsmult( e[lpcOrder], lpcSpect);
			Vis.vadd( avLpcMag, lpcSpect, avLpcMag);
			Vis.vadd( avAcf, acf, avAcf);
			double[] lpcCep = Feature.Cepstral( a,lpcOrder);
			Vis.vadd( avLpcCep, lpcCep, avLpcCep);
			// next frame
			start  = start + frameShift;
		} while (start+frameSize < samples.length);
		// mean value calculation
		progressBar.setValue(progressBar.getMaximum());
		// Turns each sum into a mean over the frames used.
		Vis.vsmult(1.0/frameCount,avMag);
		Vis.vsmult(1.0/frameCount,avPhase);
		Vis.vsmult(1.0/frameCount,avAcf);
		Vis.vsmult(1.0/frameCount,avLpcMag);
		Vis.vsmult(1.0/frameCount,avLpcCep);
		Vis.vsmult(1.0/frameCount,avFFTCep);
		// The log curves are taken from the averaged magnitudes, so averaging happens on the
		// linear scale.
		logSpect = FFT.dBlogSpect(avMag);
		logLpcSpect = FFT.dBlogSpect(avLpcMag);
		// Published only after all averages are complete, so the displayResults call below reads
		// finished arrays.
		this.avMag = avMag; this.avPhase = avPhase; this.avAcf = avAcf; this.avLpcMag = avLpcMag;
		this.avLpcCep = avLpcCep; this.avFFTCep = avFFTCep; this.frameCount = frameCount;
		displayResults();  
	}
	
	
	void displayResults() {
		// Rebuilds every curve from the stored results, so option changes need no recomputation.
		realPart.clearPlotVector();
		acfPlot.clearPlotVector();
		cepPlot.clearPlotVector();
		if ( (Boolean) modes.get("spect")) {
			if ( (Boolean) options.get("log")) realPart.addPlotVector(logSpect);
			else realPart.addPlotVector(avMag);
		}
		if ( (Boolean) modes.get("lpc")) {
			if ( (Boolean) options.get("log")) realPart.addPlotVector(logLpcSpect);
			else realPart.addPlotVector(avLpcMag);
		}
		if ( (Boolean) modes.get("phase")) realPart.addPlotVector(avPhase);
		if ( (Boolean) modes.get("acf")) {
			acfPlot.addPlotVector(avAcf);
			// The ACF and cepstrum plots join or leave the one-column wave panel according to the
			// modes; the revalidate below makes the layout follow.
			wavePanel.add(acfPlot);
		}
		else wavePanel.remove(acfPlot);
		if ( (Boolean) modes.get("lpcCep") | (Boolean) modes.get("FFTCep") )
			wavePanel.add(cepPlot);
		else wavePanel.remove(cepPlot);
		if ( (Boolean) modes.get("lpcCep")) cepPlot.addPlotVector(avLpcCep);
		if ( (Boolean) modes.get("FFTCep")) cepPlot.addPlotVector(avFFTCep);
		// Kept spectra are drawn on every refresh until Clear empties the list.
		for ( int i = 0; i < referencePlots.size(); i++) {
			realPart.addPlotVector((double[]) referencePlots.get(i));
		}
		// The caption shows how many frames went into the averages.
		realPart.setText(frameCount+" frames used",30,10);
		wavePanel.revalidate();
		repaint();
	}

	
	void cleanup() {
		// Closing the window ends the whole JVM.
		System.exit(0);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("FB spectrum viewer  Version 1.0");
		// Fixed input file, read at start-up through Utterance.
		String uttName = "singen.voc";

		SpectralView sv;
    
    try {
    	// A failure to set the cross-platform look and feel is ignored, and the default one stays.
    	UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
    catch (Exception e){}
    
		sv = new SpectralView();
    
		sv.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				sv.cleanup();
			}
		});
		sv.setSize(xsize,ysize);
		sv.setVisible(true);
    Utterance utt = new Utterance(uttName);
    utt.readWave(uttName);
    
    // Copies the wave into a double array, the input type processWave expects.
    double [] buff = new double[ utt.getWave().length];
    for (int i = 0; i < utt.getWave().length; i++)
      buff[i] = utt.getWave()[i];
    sv.processWave(buff);

	}
	
	/**
	 * Keeps the static analysis parameters in step with the text fields on every insertion or
	 * removal. It does not start a computation; new values apply to the next run.
	 */
	class MyDocumentListener implements DocumentListener {
	  public void insertUpdate(DocumentEvent e) {
	    if (verbose >0) System.out.println("change occured");	
	    calculateValue(e);
	  }
	  public void removeUpdate(DocumentEvent e) {
	  	if (verbose >0) System.out.println("change occured");
	    calculateValue(e);
	  }
	  /**
	   * Attribute changes do not alter the text, so nothing is updated.
	   */
	  public void changedUpdate(DocumentEvent e) {
	  }
	  private void calculateValue(DocumentEvent e) {
	    Document whatsup = e.getDocument();
	    // The document's name property, set in prepareLabelField, identifies which field was
	    // edited.
	    if (whatsup.getProperty("name").equals(lpcOrderString))
	      lpcOrder = lpcOrderField.getValue();
	    else if (whatsup.getProperty("name").equals(frameSizeString))
	      frameSize = frameSizeField.getValue();
	    else if (whatsup.getProperty("name").equals(frameShiftString))
	      frameShift = frameShiftField.getValue();
	    else if (whatsup.getProperty("name").equals(preemphaseString)) {
	      preemphaseCoeff = preemphaseField.getValue();
	      System.out.println("preemphaseCoeff = "+preemphaseCoeff);
	    }
	  }
  }

	/** Listen to events from the buttons, fields and menu. */
	public void actionPerformed(ActionEvent event) {
		if (verbose > 0) System.out.println("Event at " + event.getSource());
		try {
			// Buttons use their label as the command and the combo box sends comboBoxChanged. A
			// text field sends its text on Enter, which falls through to the final branch and
			// recomputes.
			String cmd = event.getActionCommand();
			System.out.println("command: "+cmd);
			if (cmd.equals(keepButtonText)) {
				System.out.println("keep current spectrum");
				// Adds the current log spectrum to the references; it is drawn at the next
				// displayResults, not at once.
				referencePlots.add( logSpect);
			}
			else if (cmd.equals(clearButtonText)) {
				System.out.println("clear references");
				referencePlots.clear();
				displayResults();
			}
			else if (cmd.equals("comboBoxChanged")) {
				// The window change takes effect through the static windowType and a fresh run.
				windowType = (String) windowList.getSelectedItem();
				System.out.println(windowType);
				displaySpectrumTask();
			}
			else if (cmd.equals("F_Save")) {
	      JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(currentDirectory);
	      chooser.setDialogTitle("Save sprectral view");
	      chooser.setDialogType(JFileChooser.SAVE_DIALOG);
	      // A null button text uses the default text for a save dialog.
	      int retval = chooser.showDialog(this, null);
	      if ( retval == JFileChooser.APPROVE_OPTION ) { 
	        try {
	          // Writes the curves of the three plots in order, each under a # header line.
	          FileWriter fw = new FileWriter( chooser.getSelectedFile());
	          PrintWriter pw = new PrintWriter( fw);
						pw.println("#spectrum");
	          saveSignal( pw, realPart);
						pw.println("#acf");
	          saveSignal( pw, acfPlot);
						pw.println("#cepstrum");
	          saveSignal( pw, cepPlot);
	          pw.close();
	          fw.close();
	        } catch (Exception e ) {
	          JOptionPane.showMessageDialog(this,"Exception "+e);
	        }
	  			// Remembers the folder for the next save, even after a write error.
	  			currentDirectory = chooser.getCurrentDirectory();
	      }
			}
			else if (cmd.equals("H_Version")) {
				JOptionPane.showMessageDialog(this,"Current version: "+version);
			}
			else if (cmd.equals("H_About")) {
				JOptionPane.showMessageDialog(this,aboutText);
			}
			else displaySpectrumTask();
        }
        catch (Exception exept) {
          // Any exception from a command is only printed, so the window stays usable.
          System.out.println("Exception occured"+exept+" in SpectralView->actionPerformed");
        }
  }

  /**
   * Writes the plot's curves as tab-separated columns, one row per sample index, and shorter
   * curves leave empty cells. Rows continue until an index lies beyond every curve, and that last
   * row is printed too: curves of length 3 and 5 give five data rows plus one row of tabs.
   */
  public void saveSignal( PrintWriter pw, SigPlot siggi) {
		double [][] sigs = siggi.getPlotSignals();
		System.out.println("sigs.size : "+sigs.length);
		int i = 0;
		boolean moore = true;
		while (moore) {
			moore = false;
			for ( int j = 0; j < sigs.length; j++) {
				if ( i < sigs[j].length) {
					pw.print( sigs[j][i]+"\t ");
					moore = true;
				}
				else pw.print("\t ");
			}
			i++;
			pw.println();			
		}	
	}

	/**
	 * Mode changes need a new run because the modes decide what is computed as well as what is
	 * shown; option changes only redraw from the stored results.
	 */
	public void itemStateChanged(ItemEvent e) {
    Checkbox cb = (Checkbox) e.getItemSelectable();
    String name = cb.getLabel();
    System.out.println("Checkbox "+name);
    if ( modes.containsKey( name)) {
			modes.put( name, new Boolean( cb.getState()));
			displaySpectrumTask();
    }
    if ( options.containsKey( name)) {
			options.put( name, new Boolean( cb.getState()));
			displayResults();
    }
	}

}
