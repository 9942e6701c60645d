/*
 * Builds a window that plots the correlation or covariance of two channels of a MultiWaveObject
 * over a range of lags. Radio buttons choose the two channels and one of four modes. Two number
 * fields set the lag borders, which are static and so shared by every open view. Each
 * recomputation runs displayCorrelation on a SwingWorker. That method works on snapshots of the
 * borders and mode, fills a new array, publishes it as ccf, and hands it to SigPlot together with
 * any curves stored with Keep.
 */
package fbview;

import lormetix.Utterance;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dimension;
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

import utils.SigPlot;
import utils.SwingWorker;
import utils.WholeNumberField;

/*

    displays correlation or covariance of two wave channels over a range of lags.

*/

public class CrossCorrelationView extends JFrame implements ActionListener, ItemListener {
    
    static final String keepButtonText = "Keep";
    static final String clearButtonText = "Clear";
    /**
     * Also the action commands of the mode buttons. displayCorrelation treats "corr" and "ncor" as
     * plain mean products and every other mode as covariance; the "n" modes are then divided by
     * their value at lag 0.
     */
    static final String[] covModesText = { "corr", "cov", "ncor", "ncov" };

    private static String leftBorderString = "left border";
    private static String rightBorderString = "right border";

    static int verbose = 0;   // debug purpose
 
    static int xsize = 800;
    static int ysize = 550;
    static int realXsize = 300; // pixels
    static int realYsize = 200; // pixels

    /**
     * Static, so all views share one lag range, written by MyDocumentListener as the fields are
     * edited. The defaults -50..50 give 101 result values.
     */
    static int leftBorder = -50;  // border maximum left
    static int rightBorder = +50;  // border maximum right
 
    /**
     * Last finished result. Each worker run replaces it with a new array rather than writing into
     * it.
     */
    double[] ccf = null;

    JPanel wavePanel;
    MyDocumentListener myDocumentListener;
  
    SigPlot corrPlot = null;    // correlation
    private WholeNumberField leftBorderField;
    private WholeNumberField rightBorderField;

    private String currentMode = covModesText[0];

    private JProgressBar progressBar;

    private JButton keepButton;                  // copy current result to reference history
    private JButton clearButton;                 // delete history
    
    /**
     * Holds double[] curves added by Keep; displayResults draws them after the current curve, and
     * Clear empties the list.
     */
    private Vector referencePlots = new Vector();    // store reference correlation function


    private MultiWaveObject  spdc = null;
    
    /**
     * Slot 0 picks the unshifted channel and slot 1 the channel shifted by the lag. Both must be
     * set before svCreateComponents, which preselects the radio buttons from them.
     */
    private int[] channelIndex = new int[2];


    /**
     * Uses the same channel in both slots, so the first plot is an autocorrelation.
     */
    public CrossCorrelationView(MultiWaveObject  spdc, int chan) {
        super("CrossCorrelationView");
        this.spdc = spdc;
        System.out.println("creating  CrossCorrelationView ");
        
        channelIndex[0] = chan;
        channelIndex[1] = chan;

        Component contents = svCreateComponents();
        getContentPane().add(contents, BorderLayout.CENTER);
    }

    public CrossCorrelationView(){
        this( "CrossCorrelationView", 0, 0);
    }


    /**
     * Unlike the first constructor, this one creates its own MultiWaveObject from the name instead
     * of taking one in.
     */
    public CrossCorrelationView(String name, int ch1, int ch2) {

        super(name);
        
        System.out.println("creating  CrossCorrelationView "+name);
        setName(name);
        this.spdc = new MultiWaveObject(name, name);

        channelIndex[0] = ch1;
        channelIndex[1] = ch2;

        Component contents = svCreateComponents();
        getContentPane().add(contents, BorderLayout.CENTER);
    }

 
   
    /**
     * Enter in the field reaches actionPerformed and recomputes; typing reaches the document
     * listener, which only updates a border. The "name" property is how the shared listener tells
     * the two fields apart.
     */
    void prepareLabelField(JTextField f, JLabel l, String name){
        f.addActionListener(this);
        f.getDocument().addDocumentListener(myDocumentListener);
        f.getDocument().putProperty("name", name);
        l.setLabelFor(f);
    }



    public Component svCreateComponents(){

        // Created before the prepareLabelField calls below, which register this instance on the
        // field documents.
        myDocumentListener = new MyDocumentListener();

        DecimalFormat myFormat = (DecimalFormat) NumberFormat.getNumberInstance();
        myFormat.setMaximumFractionDigits(3);
        myFormat.setMinimumFractionDigits(3);

        wavePanel = new JPanel();
        wavePanel.setLayout(new GridLayout(1, 1));


        corrPlot = new SigPlot("real"); corrPlot.setPreferredSize(new Dimension(realXsize, realYsize));
        wavePanel.add(corrPlot);
        
        JPanel selectChannelPane = new JPanel();

        System.out.println("spdc = " + spdc);
        // Two rows of numChannel buttons: row j sets channelIndex[j], and each row is its own
        // ButtonGroup so one channel per slot is selected.
        selectChannelPane.setLayout(new GridLayout(2, spdc.numChannel));
        ButtonGroup[] g = new ButtonGroup[2];
        RadioListener myRadioListener = new RadioListener();
        for(int j=0; j<2; j++) {
            g[j] = new ButtonGroup();
            for(int i=0; i<spdc.numChannel; i++) {
                
                JRadioButton cb = new JRadioButton("ch" + i);
                
                if(i == channelIndex[j])
                    cb.setSelected(true);
                
                // Parsed by RadioListener; for example "ch 1 3" puts channel 3 into slot 1.
                cb.setActionCommand("ch " + j + " " + i);
                cb.addActionListener(myRadioListener);
                g[j].add(cb);
                selectChannelPane.add(cb);
            }
        }

        // mode selection: corr cov ncor ncov
        JPanel modePane = new JPanel();
        modePane.setLayout(new GridLayout(1, 4));
        ButtonGroup modesGroup = new ButtonGroup();
        for(int j = 0; j<covModesText.length; j++) {
            JRadioButton cb = new JRadioButton(covModesText[j]);
            // Preselects "corr", matching the initial currentMode.
            if(j == 0)
                cb.setSelected(true);
            cb.setActionCommand(covModesText[j]);
            cb.addActionListener(myRadioListener);
            modesGroup.add(cb);
            modePane.add(cb);
        }
        
        JPanel radioPane = new JPanel();
        radioPane.setLayout(new GridLayout(2, 1));
        radioPane.add(selectChannelPane);
        radioPane.add(modePane);
       
        JLabel leftBorderLabel = new JLabel(leftBorderString);
        JLabel rightBorderLabel = new JLabel(rightBorderString);

        int fieldLength = 6;
        // Fields start from the current static borders, so a new view shows a range typed in
        // another view.
        leftBorderField = new WholeNumberField(leftBorder, fieldLength);
        rightBorderField = new WholeNumberField(rightBorder, fieldLength);

        prepareLabelField(leftBorderField, leftBorderLabel, leftBorderString);
        prepareLabelField(rightBorderField, rightBorderLabel, rightBorderString);

        JPanel fieldPane = new JPanel();
        fieldPane.setLayout(new GridLayout(0, 1)); 
        fieldPane.add(leftBorderField);
        fieldPane.add(rightBorderField);

        JPanel labelPane = new JPanel();
        labelPane.setLayout(new GridLayout(0, 1));
        labelPane.add(leftBorderLabel);
        labelPane.add(rightBorderLabel);

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(fieldPane, BorderLayout.EAST);
        contentPane.add(labelPane, BorderLayout.CENTER);

     
	progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		contentPane.add(progressBar, BorderLayout.SOUTH);
	
        keepButton =new JButton(keepButtonText);
        keepButton.setActionCommand(keepButtonText);
        keepButton.addActionListener(this);
        keepButton.setEnabled(true);
        
        clearButton = new JButton(clearButtonText);
        clearButton.setActionCommand(clearButtonText);
        clearButton.addActionListener(this);
        clearButton.setEnabled(true);

        JPanel buttonPane = new JPanel();
        buttonPane.add(keepButton);
        buttonPane.add(clearButton);


        JPanel controlPane = new JPanel();
        controlPane.setLayout(new BorderLayout());
        
        controlPane.add(radioPane, BorderLayout.NORTH);
        controlPane.add(contentPane, BorderLayout.CENTER);
        controlPane.add(buttonPane, BorderLayout.SOUTH);

        JPanel basePane = new JPanel();
        basePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        basePane.add(wavePanel);
        basePane.add(controlPane);

        return basePane;
    }

  
    /**
     * Each call starts a separate worker, so runs can overlap. This is why displayCorrelation
     * keeps its own copies of the borders, mode and result array.
     */
    public void displayCorrelationTask(){

        SwingWorker worker = new SwingWorker() {
                public Object construct() {
                   displayCorrelation();
                   return null;
                }
            };
        worker.start();
    }
    
    void processWaves(){

        displayCorrelationTask();

    }

    void displayCorrelation() {

        // display the correlation function  between a start and stop position

        // borders and mode as at the start, the fields may change while this worker runs
        int leftBorder = CrossCorrelationView.leftBorder, rightBorder = CrossCorrelationView.rightBorder;
        String currentMode = this.currentMode;

        // Number of lags including both ends, e.g. -50..50 gives 101; ccf[i] belongs to lag i +
        // leftBorder.
        int wSize = rightBorder - leftBorder + 1;

        corrPlot.setXrange(leftBorder, rightBorder); 

        // scaling in x-direction
        double[] xgrid = {leftBorder, 0.0, rightBorder};
        double[] ygrid = {-1.0,  0.0, 1.0};

        // Vertical grid lines at the left border, at lag 0 and at the right border.
        corrPlot.setXGrid(xgrid, rightBorder);

        progressBar.setValue(progressBar.getMinimum());
        // The progress bar counts lags, advancing by one per lag.
        progressBar.setMaximum(wSize);
        int progress = 0;

        double[] ccf = new double[rightBorder - leftBorder + 1];   // own array, another worker may run
            
        short[] w1 = spdc.wave[channelIndex[0]].samples;
        short[] w2 = spdc.wave[channelIndex[1]].samples;
        int lag;
        int start;
        int end;

        if(verbose>0)
            System.out.println("currentMode: <"+currentMode+">");

        for(int i = 0; i<wSize; i++) {
                    
            ccf[i] = 0.0;  
            progressBar.setValue(i);
            // Restricts j to the overlap, so both j and j+lag stay inside the arrays. With both
            // waves 1000 samples long, lag -50 gives j from 50 to 999, and lag +50 gives j from 0
            // to 949.
            lag = i + leftBorder;
            start = 0;
            if(lag<0)
                start -= lag;
            end = Math.min(w1.length, w2.length - lag);
            
            if(currentMode.equals("ncor")||currentMode.equals("corr")) {
                
                if(i==0)
                    System.out.println("correlation");
                
                for(int j=start; j<end; j++){
                    // The short values are multiplied as int and then added into the double sum.
                    ccf[i] += w1[j]*w2[j+lag];
                }
                // Dividing by the number of overlapping pairs makes this a mean product, so values
                // stay comparable across lags with different overlap.
                ccf[i] /= end - start;
            }
            else{
                
                if(i==0)
                    System.out.println("covariance");

                double e1 = 0.0;
                double e2 = 0.0;

                for(int j=start; j<end; j++){
                    ccf[i] += w1[j]*w2[j+lag];
                    e1 += w1[j]; 
                    e2 += w2[j+lag];
                }
                ccf[i] /= end - start;
                e1 /= end - start; 
                e2 /= end - start;
                // Covariance as mean(xy) minus mean(x)·mean(y), with both means taken over the
                // same shifted overlap as the product.
                ccf[i] -= (e1 * e2);
            }
        }

        // Divides every lag by the lag-0 value. With borders -50..50 that value is ccf[50], which
        // then becomes 1.
        if(currentMode.equals("ncor")||currentMode.equals("ncov")) {
            double zeroLag;
            if(leftBorder <= 0 && rightBorder >= 0)
                zeroLag = ccf[-leftBorder];
            else{   // lag 0 outside the borders: computed as in the loop above
                int n = Math.min(w1.length, w2.length);
                double c0 = 0.0, e1 = 0.0, e2 = 0.0;
                for(int j=0; j<n; j++){
                    c0 += w1[j]*w2[j];
                    e1 += w1[j];
                    e2 += w2[j];
                }
                // For ncor the mean term is dropped, so the divisor matches what the loop above
                // gives at lag 0 for the chosen mode.
                zeroLag = c0 / n - (currentMode.equals("ncov") ? (e1 / n) * (e2 / n) : 0.0);
            }

            for(int i = 0; i<wSize; i++) {
                ccf[i] /= zeroLag;
                corrPlot.setYGrid(ygrid);
            }
        }
        
        progressBar.setValue(progressBar.getMaximum());
        // Published only after all lags are done, so displayResults never draws a half-filled
        // array.
        this.ccf = ccf;
        
        displayResults();
    }
    
 
    /**
     * Draws the current curve first and then each kept reference on the same plot.
     */
    void displayResults() {

        // display current correlation and stored references

        corrPlot.setPlotVector(ccf);
        
        for(int i=0; i<referencePlots.size(); i++)
            corrPlot.addPlotVector((double[])referencePlots.get(i));

        repaint();
    }




    /**
     * Ends the whole JVM, not just this window.
     */
    void cleanup() {
        System.exit(0);
    }
   

    /**
     * Loads singen.voc, opens a view on channel 0 for both slots, and starts the first
     * computation.
     */
    public static void main(String[] args) throws Exception {

        System.out.println("RB correlation viewer  Version 0.0");
 
        String uttName = "singen.voc";

        try {
            // Set cross-platform Java L&F (also called "Metal")
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ex) {
        }


        MultiWaveObject spdc = new MultiWaveObject(uttName, uttName);
        spdc.readMultiWave(uttName);
        CrossCorrelationView sv = new CrossCorrelationView(spdc, 0);

        sv.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    sv.cleanup();
                }
            });
 
        sv.setSize(xsize, ysize);

        sv.setVisible(true);

        Utterance utt = new Utterance(uttName);
        utt.readWave(uttName);
        double[] buff = new double[utt.getWave().length];
        for(int i = 0; i<utt.getWave().length; i++) {
            buff[i] = utt.getWave()[i];
        }
       
        sv.processWaves();

    }


    public void actionPerformed(ActionEvent e) {

        if(verbose>0)
            System.out.println("Event at "+e.getSource());
        
        try{
            String cmd =  e.getActionCommand();
            System.out.println("command: "+cmd);

	    if(cmd.equals(keepButtonText)){
	    	System.out.println("keep current correlation");
		// Stores the current array itself. Later runs build new arrays, so the kept curve stays
		// unchanged; it appears at the next displayResults.
		referencePlots.add(ccf);
	    }else if(cmd.equals(clearButtonText)){
	    	System.out.println("clear references");
		referencePlots.clear();
		// Redraws at once so the removed references disappear without recomputing.
		displayResults();
	    }else{
		// Reached by Enter in a border field, which recomputes with the borders already copied in
		// by the document listener.
		displayCorrelationTask();
            }
        }catch(Exception exept){
            System.out.println("Exception occured"+exept+" in CrossCorrelationView->actionPerformed");
        }
    }

    /**
     * Casts the event source to an AWT Checkbox and prints its label.
     */
    public void itemStateChanged(ItemEvent e) {
        Checkbox cb = (Checkbox)e.getItemSelectable();
        String name  = cb.getLabel();
        System.out.println("Checkbox "+name);
    }


    /**
     * Each insert or removal copies the field's value into the static border; nothing is
     * recomputed until Enter or a radio button.
     */
    class MyDocumentListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            if(verbose>0)
	      	System.out.println("change occured");
	    calculateValue(e);
        }
        public void removeUpdate(DocumentEvent e) {
            if(verbose>0)
	      	System.out.println("change occured");
	    calculateValue(e);
        }
        public void changedUpdate(DocumentEvent e) {

        }
        
        private void calculateValue(DocumentEvent e){

            Document whatsup = e.getDocument();

            if(whatsup.getProperty("name").equals(leftBorderString)){
            	leftBorder = leftBorderField.getValue();
            }
            else if(whatsup.getProperty("name").equals(rightBorderString)){
            	rightBorder = rightBorderField.getValue();
            }
        }
    }

    
    /**
     * Mode commands are checked first. Any other command is taken to be a channel command of the
     * form "ch slot channel".
     */
    class RadioListener implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            
            String cmd =  e.getActionCommand();
            cmd = cmd.trim();

            System.out.println(cmd);
            for(int j=0; j<covModesText.length; j++ )  {
                if(cmd.equals(covModesText[j])) {
                    currentMode = covModesText[j];
                    displayCorrelationTask();
                    return;
                }
            }
            // For "ch 1 3", b1 and b2 are the first and last spaces; the substrings trimmed give
            // slot 1 and channel 3.
            int b1 = cmd.indexOf(" ");
            int b2 = cmd.lastIndexOf(" ");
            
            String index1String = cmd.substring(b1, b2);
            String index2String = cmd.substring(b2);
            
            int index1 = new Integer(index1String.trim());
            int index2 = new Integer(index2String.trim());

            System.out.println("index " + index1 + " " + index2);
            channelIndex[index1] = index2;

            displayCorrelationTask();
        
        }
    }

}
