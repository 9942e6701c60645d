/*
 * Plays the channels of a MultiWaveObject: channel radio buttons fill the input selection, the
 * mode buttons choose between playing the selected channels one after another (seq) or playing
 * their sum (sum), and Play, Loop and Stop drive playback. itemStateChanged writes input and
 * multiMode, and play reads them. Playback runs on SwingWorker threads, and a separate worker
 * started by the constructor keeps polling the playback state to colour the Play button.
 * morePlaying is the only signal from the Stop button to a running loop worker.
 */
package fbview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;

import utils.SwingWorker;

/** class for playing and displaying MultiWaveObject*/

public class MPlayer extends JFrame
	implements ActionListener, ItemListener{

    private static final long serialVersionUID = 5100502878906571824L;

    static final   String playButtonText = "Play";
    static final   String stopButtonText = "Stop";
    static final   String loopButtonText = "Loop";

    static int verbose = 0;
    

    static int xsize =  800, ysize = 550; 
    static int realXsize = 300;        /* size of subwindow      */
    static int realYsize = 200; 

    double[] ccf = null;
    /** canvas showing the wave */
    JPanel wavePanel;
    
    private JProgressBar progressBar;
    
    private JButton playButton;
    private JButton stopButton;
    private JButton loopButton;

    /** MultiWaveObject containing all Wave files */
    private MultiWaveObject spdc = null;
    /** SpdcShow object */
    private SpdcShow spdcShow = null;
    

    
    /** input channel selection */
    private boolean input[] = null; // initialize later
    
    /** different modes of output */
    
    private String[] playerModesText = {"seq", "sum"};
    
    /** set mode for playing several channels */
    
    private String  multiMode = playerModesText[0];
    
    /**  Buttons for selecting input channels. */
    
    private JRadioButton  inputChannelButton[] = null;

    /** when true, start playing again when finished */
    
    private volatile boolean morePlaying = true;

    /**
       Constructor for MPlayer
    */

    public MPlayer(SpdcShow spdcShow, MultiWaveObject spdc) {
	super("MPlayer");
	this.spdcShow = spdcShow;
	this.spdc = spdc;
	System.out.println("creating  MPlayer ");
	    
	// Must come after spdc is assigned, since building the components sizes the arrays from
	// spdc.numChannel.
	Component contents = svCreateComponents();
	getContentPane().add(contents, BorderLayout.CENTER);

	// update the play button color during playing
	
	SwingWorker worker = new SwingWorker(){
		// This loop never returns: every 100 ms it paints the Play button red while any playback
		// is active and green otherwise.
		public Object construct() {
		    while (true){
			if (Wave.isActivePlayBack())
			    playButton.setBackground(Color.red);
			else 
			    playButton.setBackground(Color.green);
			try {	Thread.sleep(100);}
			catch (Exception e) {};
		    }
		}
	    };
	worker.start();
    }
    
    /**
     * Builds no components and starts no worker, so spdc, input and the buttons stay null until
     * set elsewhere.
     */
    public MPlayer(){}
    
    
    /** Set the MultiWaveObject */
    
    void setSpdcObject(MultiWaveObject spdc){
	this.spdc = spdc;
    }

    /**  Create all components and put them in the frame.
	 @return container all all components 
    */
    
    public Component svCreateComponents(){

	// Every channel starts unselected here; the first channel is switched on later through its
	// button event.
	input         = new boolean[spdc.numChannel];

	
	
	/*****************************************
	 * pane for display selection
	 ****************************************/

	JPanel selectChannelPane = new JPanel();
	// With the row count fixed at 1, GridLayout adds columns as needed, so the extra ALL button
	// also fits.
	selectChannelPane.setLayout(new GridLayout(1, spdc.numChannel));
	
	// One extra slot holds the ALL button at index numChannel, which itemStateChanged reaches as
	// the last element.
	inputChannelButton = new JRadioButton[spdc.numChannel+1];
	
	for (int i=0; i < spdc.numChannel; i++){
	    inputChannelButton[i] = new JRadioButton("ch"+i);	
	    // itemStateChanged splits this on spaces and parses the third token, so "ch 0 2" selects
	    // channel 2.
	    inputChannelButton[i].setActionCommand("ch 0 "+i);	
	    inputChannelButton[i].addItemListener(this);		  
	    selectChannelPane.add(inputChannelButton[i]);
	}

	// The listener is already attached, so this fires itemStateChanged, which flips input[0] from
	// false to true and keeps the view and state in step.
	inputChannelButton[0].setSelected(true);

	// a global select button

	inputChannelButton[spdc.numChannel] = new JRadioButton("ALL");	
	inputChannelButton[spdc.numChannel].setActionCommand("ALL");	
	inputChannelButton[spdc.numChannel].addItemListener(this);		  
	selectChannelPane.add(inputChannelButton[spdc.numChannel]);
	
	
	/* RadioButtons for controler modes */

	JPanel modePane = new JPanel();
	modePane.setLayout(new GridLayout(1, 4));

	ButtonGroup modesGroup = new ButtonGroup();
	

	for (int j = 0; j < playerModesText.length; j++){
	    JRadioButton cb = new JRadioButton(playerModesText[j]);
	    if (j == 0)
		cb.setSelected(true);
	    cb.setActionCommand(playerModesText[j]);
	    cb.setToolTipText( ToolTipText.get("mp_"+playerModesText[j]));		
	    cb.addItemListener(this);
	    // Grouping the mode buttons keeps exactly one mode selected; the channel buttons are left
	    // ungrouped so each toggles on its own.
	    modesGroup.add(cb);
	    modePane.add(cb);
	}
	
	// Progress-bar 
	progressBar = new JProgressBar(0, 100);
	progressBar.setValue(0);
	progressBar.setStringPainted(true);
	
	playButton = new JButton(playButtonText);
	playButton.setActionCommand(playButtonText);
	playButton.addActionListener(this);
	playButton.setEnabled(true);
	
	stopButton = new JButton(stopButtonText);
	stopButton.setActionCommand(stopButtonText);
	stopButton.addActionListener(this);
	stopButton.setEnabled(true);
	
	loopButton = new JButton(loopButtonText);
	loopButton.setActionCommand(loopButtonText);
	loopButton.addActionListener(this);
	loopButton.setEnabled(true);
	
	JPanel buttonPane = new JPanel();
	
	buttonPane.add(playButton);
	buttonPane.add(loopButton);
	buttonPane.add(stopButton);
	
	JPanel controlPane = new JPanel();
	Box box = Box.createVerticalBox();
	controlPane.add(buttonPane);
	
	
	box.add(selectChannelPane);
	box.add(modePane);
	box.add(progressBar);
	box.add(buttonPane);

	JPanel basePane = new JPanel();	
	basePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	basePane.add(box);

	return basePane;
}
    
   
    /** Handle the play, loop and stop buttons.
    */
    
    
    public void actionPerformed(ActionEvent event) {
	if ((verbose>0))
	    System.out.println("Event at " + event.getSource());
    
	try{
	    String cmd = event.getActionCommand();
		System.out.println("command: "+cmd);
		if (cmd.equals(playButtonText)) {
		    SwingWorker worker = 
			new SwingWorker(){
				public Object construct() {
				    play();
				    return null;
				}
			    };
		    // play runs on a worker thread so the event thread stays free while the seq mode
		    // blocks per channel.
		    worker.start();
		}
/*
**********************************************************************
*/
		else if (cmd.equals(loopButtonText)){
		    System.out.println("loop");
		    SwingWorker worker = new SwingWorker(){
			    public Object construct() {
				// Each pass plays, then polls every 50 ms until playback ends, and only then
				// checks morePlaying, so Stop ends the loop after the current pass.
				while (true){
				    play();
				    	// wait while sound playback is going on
				    	while (Wave.isActivePlayBack()){
					    try {	Thread.sleep(50);}
					    catch (Exception e) {};
					}
				    if (morePlaying == false)
					break;
				}
				return null;
			    }
			};
		    // Reset before starting, so an earlier Stop does not end the new loop at once.
		    morePlaying = true;
		    worker.start();
		}
/*
**********************************************************************
*/
		else if (cmd.equals(stopButtonText)){
		    System.out.println("stop");
				    morePlaying = false;
                    // Clearing the flag first and then stopping playback lets the loop worker's
                    // wait end and its next check exit.
                    Wave.stopPlay();
		}
	}
	catch (Exception exept) 
	    { System.out.println("Exception occured"+exept+" in Calculator->actionPerformed");
	       exept.printStackTrace();} 
   
    }
    



    private void play(){
	System.out.println("play");
	System.out.println(Arrays.toString(input));

	if (multiMode.equals(playerModesText[0])) {
	    for (int i = 0; i < spdc.numChannel; i++){
		// The non-short-circuit & also fetches the signal of unselected channels; a selected
		// channel with no signal is skipped.
		if (input[i] & (spdc.getWave(i).getSignal() != null)){
		    spdc.playChannel(i); // play blocking
		}
		// Progress moves after every channel, skipped or not; with four channels it reads 25, 50,
		// 75, 100.
		progressBar.setValue(100*(i+1)/spdc.numChannel);
	    }
	    	    
	}

	// play sum:
	
	else {
	    System.out.println("SUM");
	    Wave wave = spdc.buildSum(input);
	    
	    // buildSum may return null, for example for an empty selection, and then nothing is
	    // played.
	    if (wave != null){
		wave.play(0.0, 1.0);	    
	    }
	}
    }
 
	
    
    public void itemStateChanged(java.awt.event.ItemEvent e){
	JRadioButton cb = (JRadioButton)e.getItemSelectable();
	String name = cb.getActionCommand();
	System.out.println("Checkbox "+name);
        
	
	// change input selection
	if (name.startsWith("ch ")) {
	    String[] parts = name.split(" ");
	    int ch = Integer.parseInt(parts[2]);
	    // The entry is flipped on every select or deselect event rather than read from the button,
	    // so it relies on one event per state change.
	    input[ch] = !input[ch];
	}
	else if (name.startsWith("ALL")) {
	    boolean s = inputChannelButton[inputChannelButton.length-1].isSelected();
	    for (int i=0; i<input.length; i++){
		// Changing a channel button fires its own toggle event; the assignment below then forces
		// input[i] to the ALL state whatever that toggle did.
		inputChannelButton[i].setSelected(s);
		input[i] = s;
	    }
	    System.out.println(s+" " + Arrays.toString(input));
	}
	else
	    multiMode = name;
    }
}
