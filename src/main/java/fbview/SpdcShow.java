/*
 * Hosts the main window of a multi-channel audio viewer and transcription editor, and its
 * command-line entry point. main reads options and fbview.ini and collects file names into a
 * WaveFileListPanel. It then must call createFileList, setUp and createComponents in that order,
 * because setUp reads the list and createComponents reads the loaded spdc. The loaded
 * MultiWaveObject, the Mlf, the y range wMin/wMax and infoText are static and shared by all
 * methods. A document listener marks edits in the transcription area, checkMlfChange writes them
 * back into the Mlf line by line, and activateNewFile reloads everything when the list position
 * moves to other files.
 */
package fbview;

import grammar.Graph;
import grammar.Mlf;
import grammar.MlfEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;

import utils.SEUtils;

/**
 * The frame is its own listener for buttons, menu items, focus, keys and wave changes.
 * actionPerformed tells the sources apart only by their action command strings.
 */
public class SpdcShow extends JFrame implements ActionListener, FocusListener, KeyListener, WaveViewListener {


	/**
	 * Placeholder list entry; main adds it four times when no arguments are given.
	 */
	public static final String emptyWaveName = "LEER";
	/**
	 * Set by the constructor, so it refers to the most recently created frame.
	 */
	public static SpdcShow staticReference = null;
	
	/**
	 * main compares this with the java.version property by String.compareTo, and a smaller string
	 * brings up a continue-or-exit dialog.
	 */
	final static String requiredJavaVersion = "1.6.0";
	final static String version = "3.46";
	final static String versionDate = "Mai 2012";
	
	/**
	 * Each of these four labels becomes a popup item per channel with " " + channel index
	 * appended. actionPerformed matches the label with startsWith and parses the number after the
	 * last space.
	 */
	final static String extendSelection = "extend selection";
	final static String extendSynSelection = "extend and sync selection";
	final static String calcCorrelation = "calculate correlation";
	final static String settingsMenu = "settings";
	/**
	 * Separates the channel prefix from the text in the transcription area; checkMlfChange drops
	 * everything up to its first occurrence on a line.
	 */
	final static String endChannelLabel = ") ";
	/**
	 * Appended to the MLF file name for the periodic autosaves in checkMlfChange, so the file
	 * named by getMlfFileName is not overwritten by them.
	 */
	final static String mlfAutoSaveMarker = "_as";




	/**
	 * Separator taken from the file.separator system property; used to build the autosave path of
	 * internal waves.
	 */
	final static String FS = System.getProperty("file.separator");

	final static String aboutText = "TH Mittelhessen Multi-channel audio viewer";	
	final static String helptext = "No help available\n Please check \n www.fbview.example/index.htm";


	/**
	 * Also the range of the position slider, whose value is divided by ZOOM_MAX to give a fraction
	 * between 1/30 and 1.
	 */
	final static int ZOOM_INIT = 15;
	final static int ZOOM_MIN = 1;
	final static int ZOOM_MAX = 30;


	/**
	 * main sets this to true before parsing the options, so it is on in every run started through
	 * main.
	 */
	static boolean transcribeMode = false;
	/**
	 * Once the checkbox in the save dialog is ticked, checkSampleChange saves changed audio files
	 * without asking again.
	 */
	static boolean audioAutoSave = false;
	static boolean mlfAutoSave = false;
	// if more channels are loaded,
	// channel names will be shown even if transcriptions are available
	static int minShowChannelNumber = 4;
	/**
	 * An autosave happens when the unsaved change count is a positive multiple of this value, e.g.
	 * after 8 and 16 changes.
	 */
	static int mlfAutoSaveCount = 8;

	static int verbose = 0;


	/**
	 * The file list and the lexicon window are both placed at x = xsize, to the right of a window
	 * of this width.
	 */
	static int xsize = 800;
	static int ysize = 600;
	static int xstart = 10;
	static int ystart = 50;

	/**
	 * Preferred and minimum size of each channel's WaveView; the maximum is unbounded, so the
	 * views grow with the frame.
	 */
	static int waveViewXsize = 500;
	static int waveViewYsize = 50;
	static int sliderXsize = 100;
	static int sliderYsize = 10;

	static double viewFactor = 0.05; // y range is extended by this fraction of the signal range on both sides

	/**
	 * Replaced by setUp on every load; setUp hands the new object to the calculator and the player
	 * if they exist.
	 */
	static MultiWaveObject spdc ;

	/**
	 * Index of the first list entry shown. With mainNumChannel = n the entries posFileList to
	 * posFileList + n - 1 are shown, one per channel.
	 */
	int posFileList = 0;

	/**
	 * Rebuilt by calcInfoText and shown in the top text area.
	 */
	static String infoText = "";

	/**
	 * Set by -m. It only matters when mainNumChannel is 0, where it selects readWaveMultiFiles
	 * instead of readMultiWave.
	 */
	static boolean multiFiles = false;

	static Mlf mlf = null;
	static Graph graph = null;

	/**
	 * calcMinMax stores the global signal range here, widened by viewFactor and clamped to the
	 * short range. fillWaveView gives this range to every view.
	 */
	static short wMax = 0;  // globale Maximalwerte
	static short wMin = 0;

	/**
	 * 0 means each list entry is one file holding all channels; any other value loads that many
	 * consecutive entries as separate channels.
	 */
	static int mainNumChannel = 0;
	/**
	 * Step of the prev and next buttons. It follows mainNumChannel when that is set by -n or by
	 * the no-argument default, and is otherwise 1.
	 */
	static int fileListInc = 1;

	static float defaultSampleRate = 16000;

	/**
	 * Waves made by F_New and F_Insert, named "#" plus their index here; setUp passes the vector
	 * to readWaveMultiFiles.
	 */
	static Vector internalWaves = new Vector();  // internal waves from new or insert  

	WaveView ch[];
	JLabel label ;
	JTextArea tInfo;
	JTextArea tFileInfo;
	JTextArea transTextArea;     // textArea for all transcriptions
	Caret transTextCaret;
	JSlider zoomSlider;
	JSlider positionSlider;

	JPanel base;

	WaveFileListPanel fileList = null;
	Calculator calc = null;
	MPlayer   mplayer = null;
	Settings  settings = null;
	File fileOpenDirectory = null;
	TabbedFileInfo fileInfo = null;

	boolean showFileList = true;
	boolean showFileInfo = false;

	/**
	 * Set by MyDocumentListener on every insert or removal, and reset by fillTextPanes and
	 * checkMlfChange. fillTextPanes must reset it after setText because setText itself fires those
	 * events.
	 */
	boolean transcriptionChanged = false;

	int activeChannel = 0;
	/**
	 * Paths loaded by the last setUp: inFiles in fixed-channel mode, inFile otherwise. areFilesNew
	 * compares them with the list.
	 */
	String inFiles[] = null;
	String inFile;

	String saveInternalWaves = "ask"; // option for saving " new " waves   :    auto ... save without ask even without path
	// ask .. save but ask for path
	// never .. do not save
	String saveInternalDir = "fbview_save" ;


	/**
	 * "local" makes fillWaveView call calcLocalYRange after setting the global range, so each view
	 * then uses its own range.
	 */
	String yRangeMode = "global";
	/**
	 * Reset at the start of every checkSampleChange, and counts only the internal waves saved
	 * there in "auto" mode.
	 */
	int saveInternalCount = 0;
	double ygrid[]= {0.0};

	/**
	 * Notified at the end of activateNewFile. E_Calculator adds a new calculator here each time it
	 * is chosen.
	 */
	java.util.List<ChannelChangeListener> channelChangeListener = new ArrayList<ChannelChangeListener>(); 

	static double xticDistance= .1;    // set by option -x
	static double xStartWindow= 0.0;     // Beginn des angezeigten Fensters  

	MultiWaveObject getSpdcObject()
	{
		return spdc;
	}

	void setSaveInternalWaves(String s) 
	{
		saveInternalWaves = s;
	}
	String getSaveInternalWaves() { return saveInternalWaves; }
	int    getSaveInternalCount() { return saveInternalCount; }
	
	File getFileOpenDirectory() { return fileOpenDirectory;}
	void setFileOpenDirectory( File f) { fileOpenDirectory =  f; }
	
	void setYRangeMode(String m)
	{
		yRangeMode = m;
	}
	
	
	/**
	 * Registers the frame as its own key listener. It also creates an ExternServer with the frame
	 * without keeping the instance, and publishes the frame through staticReference.
	 */
	public SpdcShow() 
	{
		super( "THM multi channel viewer " + version);
		this.addKeyListener(this);
		new ExternServer(this);
		staticReference = this;
	}

	/**
	 * Returns the samples of channel 0 of the loaded object only.
	 */
	public short[] getSignal()
	{
		return spdc.getSignal(0);
	}

	/**
	 * Fuegt ein int. Wave an die Liste an
	 * @param w  interne Wave
	 */
	public void addInternalWave(Wave w)
	{
		w.setName("#" + internalWaves.size());
		internalWaves.add(w);
		fileList.append(w.getName());
	}

	/**
	 * es wurden Einstellungen veraendert z. B. zoomFactor
	 * daraufhin muss die Anzeige also Anzeigebereiche neu berechnet werden...
	 * @param i  welcher View
	 */
	public void updateWaveView(int i)
	{
		ch[i].updateView();
	}
	/**
	 * Converts the tick distance from seconds to samples, e.g. 16000 Hz * 0.1 s gives a grid step
	 * of 1600 samples.
	 */
	public void updateSettings(int i,double xtic ) 
	{
		ch[i].setAutoXGrid((int) (spdc.wave[i].getSampleRate() * xtic));
		ch[i].updateView();
	}



	/**
	 * Calls checkChanges first, so that edited transcription text reaches the Mlf before its
	 * unsaved count is checked. checkChanges may itself show save dialogs for changed audio. The
	 * process exits only when isFinal is true, which is how F_Exit and window closing end the
	 * program.
	 */
	void cleanup(boolean isFinal)
	{
		checkChanges();
		if ( mlf != null && mlf.unsavedChangesCount() > 0) 
		{
			String msg =  "Saving MLF " + mlf.getMlfFileName() + "?";
			GeneralDialog gd = new GeneralDialog(this ,msg);
			gd.setVisible(true);
			if (gd.getResult()) 
			{
				mlf.save();
			}
		}
		if (isFinal) System.exit(0);
	}

	/**
	 * Needs spdc and fileList to be set already. It builds, from top to bottom, the file info
	 * area, the transcription area, one row per channel and the bottom bar. The returned panel
	 * puts this column next to the file list.
	 */
	public Component createComponents() 
	{
		base = new JPanel();
		base.setLayout(new BoxLayout(base, BoxLayout.PAGE_AXIS));
		base.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		
		JPanel info1 = new JPanel();
		info1.setLayout(new BoxLayout(info1, BoxLayout.LINE_AXIS));
		tFileInfo  = new JTextArea(infoText);
		tFileInfo.setPreferredSize(new Dimension(550, 44));
		tFileInfo.setMinimumSize(new Dimension(550, 44));
		tFileInfo.setMaximumSize(new Dimension(Short.MAX_VALUE, 44));
		tFileInfo.setWrapStyleWord(true);
		tFileInfo.setFont(new Font("SansSerif", Font.PLAIN, 12));
		tFileInfo.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		info1.add(tFileInfo);
		base.add(info1);
		base.add(Box.createVerticalStrut(5));


		// Edits typed by the user or inserted by lexicon buttons both pass through this listener
		// and set transcriptionChanged.
		MyDocumentListener myDocumentListener = new MyDocumentListener();

		JPanel info2 = new JPanel();
		info2.setLayout(new BoxLayout(info2, BoxLayout.LINE_AXIS));
		transTextArea = new JTextArea();
		transTextArea.setPreferredSize(new Dimension(550, 77));
		transTextArea.setMinimumSize(new Dimension(550, 77));
		transTextArea.setMaximumSize(new Dimension(Short.MAX_VALUE, 77));
		transTextArea.setWrapStyleWord(true);
		transTextArea.setFont(new Font("SansSerif", Font.PLAIN, 11));
		transTextArea.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		transTextArea.getDocument().addDocumentListener(myDocumentListener);
		transTextCaret= transTextArea.getCaret();
		info2.add(transTextArea);
		base.add(info2);
		base.add(Box.createVerticalStrut(5));

		// Called only once both text areas exist, because it writes into both of them.
		fillTextPanes();



		// One row and one WaveView are made per channel of the object loaded at this point. Later
		// loads reuse these views.
		JPanel view[] = new JPanel[spdc.numChannel];
		ch = new WaveView[spdc.numChannel];


		Font font = new Font("SansSerif", Font.PLAIN, 20);

		for(int i=0; i < spdc.numChannel; i++) 
		{
			view[i] = new JPanel();
			view[i].setLayout(new BoxLayout(view[i], BoxLayout.LINE_AXIS));
			JLabel inputLabel = new JLabel(spdc.channelName[i]);
			inputLabel.setFont(font);
			view[i].add(inputLabel);
			view[i].add(Box.createHorizontalStrut(5));


			ch[i] = new WaveView(spdc.channelName[i]);
			ch[i].setPreferredSize(new Dimension(waveViewXsize, waveViewYsize));
			ch[i].setMinimumSize(new Dimension(waveViewXsize, waveViewYsize));
			ch[i].setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			ch[i].setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			ch[i].addWaveViewListener(this);
			ch[i].addFocusListener(this);
			ch[i].setYGrid(ygrid);
			// Initial grid of one tenth of a second in samples; fillWaveView replaces it using
			// xticDistance.
			ch[i].autoXgrid = (int)(spdc.sampleRate / 10.0f);
			ch[i].addMenuSeparator();
			// The channel number in the item text tells actionPerformed which view the command
			// came from.
			ch[i].addMenuItem(extendSelection + " " + i ,this);
			ch[i].addMenuItem(extendSynSelection + " " + i ,this);
			ch[i].addMenuItem(calcCorrelation + " " + i ,this);
			ch[i].addMenuItem(settingsMenu + " " + i ,this);

			view[i].add(ch[i]);          
			view[i].add(Box.createHorizontalStrut(5));


			Box playButtons = new Box(BoxLayout.Y_AXIS);
			JButton playButtonA = new JButton("play  all");
			playButtons.add(playButtonA);
			playButtonA.addActionListener(this);
			// "play_all " and "play_win " are both 9 characters long, so actionPerformed reads the
			// channel index with substring(9).
			playButtonA.setActionCommand("play_all " + i);
			playButtonA.setToolTipText(ToolTipText.play);

			JButton playButtonW = new JButton("play win");
			playButtons.add(playButtonW);
			playButtonW.addActionListener(this);
			playButtonW.setActionCommand("play_win " + i);
			playButtonW.setToolTipText(ToolTipText.playWin);
			playButtonA.setSize(playButtonW.getSize());

			view[i].add(playButtons);
			base.add(view[i]);
			base.add(Box.createVerticalStrut(5));
		}

		// Runs after the loop, because it fills every entry of ch.
		fillWaveView();
		JPanel bottom = new JPanel();
		bottom.setLayout(new BoxLayout(bottom, BoxLayout.LINE_AXIS));

		JButton flButton = new JButton("list");
		flButton.addActionListener(this);
		flButton.setActionCommand("file_list");
		flButton.setToolTipText(ToolTipText.list);
		bottom.add(flButton);
		bottom.add(Box.createHorizontalStrut(5));
		
		
		JButton infoButton = new JButton("info");
		infoButton.addActionListener(this);
		infoButton.setActionCommand("file_info");
		infoButton.setToolTipText(ToolTipText.info);
		bottom.add(infoButton);
		bottom.add(Box.createHorizontalStrut(5));
		

		JButton prevButton = new JButton("prev");
		prevButton.addActionListener(this);
		prevButton.setActionCommand("prev_file");
		prevButton.setToolTipText(ToolTipText.prev);
		bottom.add(prevButton);
		bottom.add(Box.createHorizontalStrut(5));


		JButton nextButton = new JButton("next");
		nextButton.addActionListener(this);
		nextButton.setActionCommand("next_file");
		nextButton.setToolTipText(ToolTipText.next);
		bottom.add(nextButton);
		bottom.add(Box.createHorizontalStrut(10));




		// zoomSlider
		JLabel sliderLabel = new JLabel("ZOOM", SwingConstants.CENTER);
		sliderLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		// The change listener applies the zoom to every view once dragging ends.
		zoomSlider = new JSlider(JSlider.HORIZONTAL,
				ZOOM_MIN, ZOOM_MAX, ZOOM_INIT);
		zoomSlider.addChangeListener(new SliderListener());


		zoomSlider.setMajorTickSpacing(10);
		zoomSlider.setMinorTickSpacing(1);
		zoomSlider.setPaintTicks(false);   // ohne Tics
		zoomSlider.setPaintLabels(false);
		zoomSlider.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		zoomSlider.setPreferredSize(new Dimension(sliderXsize, sliderYsize));



		// positionSlider
		JLabel  positionSliderLabel = new JLabel("POSITION", SwingConstants.CENTER);
		positionSliderLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		// Shares the zoom range 1 to 30; PositionSliderListener divides the value by ZOOM_MAX.
		positionSlider = new JSlider(JSlider.HORIZONTAL,
				ZOOM_MIN, ZOOM_MAX, 1);
		positionSlider.addChangeListener(new PositionSliderListener());

		positionSlider.setMajorTickSpacing(10);
		positionSlider.setMinorTickSpacing(1);

		positionSlider.setPaintTicks(true);
		positionSlider.setPaintLabels(true);

		positionSlider.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		positionSlider.setPreferredSize(new Dimension(sliderXsize, sliderYsize));


		JPanel sliderPane = new JPanel();
	 	sliderPane.setPreferredSize(new Dimension(300, 100));
		sliderPane.setMinimumSize(new Dimension(300, 100));
		sliderPane.setMaximumSize(new Dimension(Short.MAX_VALUE, 100));

		sliderPane.setLayout(new BoxLayout(sliderPane, BoxLayout.PAGE_AXIS));
		sliderPane.add(sliderLabel);
		sliderPane.add(zoomSlider);


		sliderPane.add(positionSliderLabel);
		sliderPane.add(positionSlider);

		bottom.add(sliderPane);
		bottom.add(Box.createHorizontalStrut(10));

		tInfo = new JTextArea("hallo");
		tInfo.setFont(new Font("SansSerif", Font.PLAIN, 12));
		tInfo.setPreferredSize(new Dimension(200, 100));
		tInfo.setMinimumSize(new Dimension(200, 100));
		tInfo.setMaximumSize(new Dimension(200, 100));
		tInfo.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		bottom.add(tInfo);
		// tInfo must exist before the next line, because the zoom listener writes into it.
		updateTInfo();
		// Moves the slider from ZOOM_INIT to 1. The value changes, so a change event applies zoom
		// 1 to all views.
		zoomSlider.setValue(1);

		// A start window set by -xw is applied after the zoom, so the zoom reset does not cover
		// it.
		if (xStartWindow > 0.0 )
		{
			for(int i=0; i < spdc.numChannel; i++) 
			{
				ch[i].setXWindow(xStartWindow);
			}
		}

		base.add(bottom);

		// Kept hidden until the info button toggles it; activateNewFile refreshes it with each new
		// object.
		fileInfo = new TabbedFileInfo(spdc);
		fileInfo.pack();


		JPanel all = new JPanel();
		all.setLayout(new BoxLayout(all, BoxLayout.LINE_AXIS));

		all.add(base);
		all.add(fileList);

		// From here on base is the outer panel, so the revalidate in activateNewFile covers the
		// list as well.
		base = all;
		return base;
	}

	/**
	 * Must run before setUp, which reads file names from this panel's list model.
	 */
	void createFileList(Vector inFileList)
	{
		fileList = new WaveFileListPanel(this, inFileList);
		fileList.setLocation(xsize, 0);
	}

	void setActiveWave()
	{
		System.out.println("set active wave view");
	}

	/**
	 * Recomputes the text first because it depends on the current position, wMin, wMax and the
	 * save mode.
	 */
	void updateInfoText()
	{
		calcInfoText();
		tFileInfo.setText(infoText);
	}
	/**
	 * Beschriftet die Textpanes
	 * Zunaechst die Dateiinfo zu dem Bin
	 * dann die Transkription
	 */
	void fillTextPanes()
	{

		tFileInfo.setText(infoText);

		String allTrans ="";
		boolean showChannelName = false;
		boolean showTrans       = false;

		if (transcribeMode )
		{
			showTrans = true;
		}

		if(spdc.numChannel > minShowChannelNumber)
		{
			showChannelName = true;
		}
		for (int i = 0; i < spdc.numChannel; i++)
		{
			if( spdc.wave[i].transcription == null)
			{
				showChannelName = true;
			}
			else
			{
				showTrans = true;
			}
		}
		// The caret goes to the end of the first channel's line when that channel is written, and
		// stays at 0 otherwise.
		int caretPosition = 0;

		if ( showTrans )
		{
			for (int i = 0; i < spdc.numChannel; i++)
			{
				if (spdc.wave[i].transcription != null || transcribeMode)
				{
					if (i>0) allTrans += "\n";
					if (showChannelName)
					{
						if (spdc.wave[i].channelName!=null)
						{
							// Produces a line like "<name>) text"; checkMlfChange strips this
							// prefix again up to endChannelLabel.
							allTrans +=  spdc.wave[i].channelName + endChannelLabel;
						}
						else
						{
							allTrans += "CH" + i + endChannelLabel;
						}
					}
					if (spdc.wave[i].transcription != null)
					{
						allTrans +=   spdc.wave[i].transcription;
					}
					if(i==0)
					{
						caretPosition = allTrans.length();
					}
				}
			}
		}

		transTextArea.setText(allTrans);
		transTextArea.setCaretPosition(caretPosition);
		transcriptionChanged = false;

	}

	/**
	 * For each channel it binds the wave and sets the shared y range, then overrides it with a
	 * local range if yRangeMode is "local". Label borders become the x grid where the wave has
	 * label data. Finally the auto grid is set to xticDistance seconds in samples.
	 */
	void fillWaveView()
	{
		for (int i = 0; i < spdc.numChannel; i++)
		{
			ch[i].clearLines();
			ch[i].setWave(spdc.wave[i]);

			ch[i].setYRange(wMin, wMax);
			if(yRangeMode.equals("local"))ch[i].calcLocalYRange();
			if ( xStartWindow > 0.0)
			{
				ch[i].setXWindow(xStartWindow);
			}
			if (spdc.wave[i].mE != null)
			{
				int borders[] = spdc.wave[i].getLabelBorders();
				String labels[] = spdc.wave[i].getLabelsForBorders();
				ch[i].setXGrid(borders, labels);
			}
			ch[i].setYGrid(ygrid);
			ch[i].setAutoXGrid((int) (spdc.wave[i].getSampleRate() * xticDistance));
		}
	}


	@Override
	public void waveHasChanged()
	{
		calcMinMax();
		updateInfoText();
		updateTInfo();
	}

	public void updateTInfo()
	{
		tInfo.setText(timeInfo());
	}
	/**
	 * Dauer der einzelnen Kanaele in ms
	 */
	String timeInfo()
	{
		String result = "";
		for (int i=0; i< spdc.numChannel; i++)
		{
			if (spdc.wave[i].samples == null)
			{
				result +=  i + ": - \n";
			}
			else
			{
				double d = spdc.wave[i].getDuration();
				int dm = (int)(d * 1000.0);
				result +=   i + ": d:" + dm + "ms\n";
			}
		}
		return result;
	}

	public void checkChanges()
	{
        checkSampleChange();
        // MLF changes are only taken over in transcribe mode.
        if (transcribeMode) checkMlfChange();

	}
	
	/**
	 * Each channel with changed samples falls into one of three cases. Read-only waves only get a
	 * message. Waves whose file name is "UNK" are handled according to saveInternalWaves. Any
	 * other wave is saved to its own file, after a confirmation unless audioAutoSave is set.
	 */
	void checkSampleChange()
	{
		saveInternalCount = 0;
		System.out.println("checkSampleChange");
		for (int i = 0; i < spdc.numChannel; i++)
		{			
			if( spdc.wave[i].getSamplesHaveChanged() )
			{
				if (spdc.wave[i].isReadOnly())
				{
					String sorryString =  "sorry, ";
					if ( spdc.wave[i].name.equals("UNK")  )
					{
						sorryString += "channel " + i;
					}
					else
					{
						sorryString += spdc.wave[i].name;
					}
					sorryString += " is read only, can not save it";
					JOptionPane.showMessageDialog(this, sorryString);	
				}
				else if (spdc.wave[i].getFileName() == "UNK")
				{
					// "auto" saves to saveInternalDir/<wave name>.wav relative to the working
					// directory. mkdir creates only that single directory level.
					if (saveInternalWaves.equals("auto"))
					{
						String saveName = saveInternalDir;
						File saveDir = new File(saveName);
						if( ! saveDir.exists() )
						{
							saveDir.mkdir();
						}
						saveName +=  FS;
						saveName += spdc.wave[i].getName() + ".wav";
						saveWaveI(i,saveName);
						saveInternalCount++;
					}
					else if (saveInternalWaves.equals("never")){ }
					else
					{
						JFileChooser chooser = new JFileChooser();
						chooser.setCurrentDirectory(fileOpenDirectory);
						chooser.setDialogTitle("Saving internal wave " + spdc.wave[i].getName() );
						chooser.setDialogType(JFileChooser.SAVE_DIALOG);	
						int retval = chooser.showDialog(this, null);
						if (retval == JFileChooser.APPROVE_OPTION)
						{
							fileOpenDirectory = chooser.getCurrentDirectory();
							saveWaveI(i,chooser.getSelectedFile().getAbsolutePath());
						}
					}
				}
				else
				{
					if (audioAutoSave == false)
					{

						String msg =  "Saving " + spdc.wave[i].fileName + "?";
						String ctext= "Enable auto save";

						GeneralDialog gd = new GeneralDialog(this ,msg, ctext  );
						gd.disableEdit();
						gd.setVisible(true);
						// The checkbox result is stored even when saving is declined. A declined
						// wave stays marked, so the next check asks again.
						audioAutoSave = gd.getCheckboxResult(); 
						if (!gd.getResult()) continue;

					}
					try 
					{
						spdc.wave[i].saveSamples();
						spdc.wave[i].setSamplesHaveChanged(0);
					}
					catch (Exception e) 
					{
						// Line breaks are inserted after each "n:" and before each "(" so that a
						// long exception text fits the dialog.
						String  es = e.toString();
						es = es.replaceAll("n:","n:\n");
						es = es.replaceAll("\\(","\n(");
						JOptionPane.showMessageDialog(this, "Exception occured in saveSamples() :\n" + es );
					}

				}
			}
		}
	}
	/**
	 * Clears the change flag only if saveSamples returns without throwing.
	 */
	public void  saveWaveI(int i,String fn)
	{
		try 
		{
			spdc.wave[i].saveSamples(fn);
			spdc.wave[i].setSamplesHaveChanged(0);
		}
		catch (Exception e) 
		{
			JOptionPane.showMessageDialog(this, "Exception occured in saveSamples() :\n" + e );
		}
	}


	/**
	 * Splits the text area at line breaks and maps the n-th token to channel n. StringTokenizer
	 * skips empty lines, so an empty line takes no channel index; #clear writes a space on each
	 * line for this reason. With mainNumChannel 4 and posFileList 8, the third line updates the
	 * entry for list item 10. In single-file mode, only a line that differs from the loaded
	 * transcription is written to the entry at posFileList.
	 */
	public void checkMlfChange()
	{
		// Aenderungen in Transkription  nach mlf  nehmen
		if ( transcriptionChanged )
		{
			System.out.println("transcriptionChanged = " + transcriptionChanged);
			System.out.println("posFileList = " + posFileList);
			String transText = transTextArea.getText();
			StringTokenizer st = new StringTokenizer(transText,"\n");
			int nChannel = 0;
			while (st.hasMoreTokens() & nChannel < spdc.numChannel )
			{
				String item= st.nextToken();
				int index = item.indexOf(endChannelLabel);
				if (index >=0)
				{
					// E.g. "CH1) guten tag" becomes "guten tag"; a line without ") " is used
					// unchanged.
					item = item.substring(index + endChannelLabel.length());
				}
				String shown = spdc.wave[nChannel].transcription;
				// single file mode: all lines belong to the one file shown, a changed line is its transcription
				if (mainNumChannel != 0 || !item.equals(shown == null ? "" : shown))
				{
					mlf.updateEntry((String)(fileList.getListModel().get(posFileList + (mainNumChannel != 0 ? nChannel : 0))),item);
					spdc.wave[nChannel].transcription = item;
				}
				nChannel++;
				// Checked after every line, so an autosave can happen partway through a multi-line
				// update.
				if (mlf.unsavedChangesCount() > 0 && mlf.unsavedChangesCount() % mlfAutoSaveCount == 0)
				{
					System.out.println("Autosave of mlf file after " + mlf.unsavedChangesCount() +  " changes");	
					mlf.save(mlf.getMlfFileName() + mlfAutoSaveMarker);				
				}
			}
			transcriptionChanged = false;
		}

	}

	/**
	 * Returns early when the list position still points at the loaded files. Otherwise it resets
	 * zoom and views, and setUp loads the new object. Then it refills views, texts, list index and
	 * file info, and notifies the channel change listeners. Any exception from setUp propagates
	 * before the views are refilled.
	 */
	public void activateNewFile() throws Exception
	{
		if(!areFilesNew())return;
		
		SEUtils.logMemStats();
		// Logs memory before and after a requested collection, since a new object is about to be
		// loaded.
		System.gc();
		SEUtils.logMemStats();
		
		System.out.println("Reset Slider");
		zoomSlider.setValue(1);
		for(int i=0; i < spdc.numChannel; i++)
		{
			ch[i].reset();
		}
		
		setUp();
		
		fillWaveView();
		fillTextPanes();
		fileList.updateIndex(posFileList);
		fileInfo.updateInfo(spdc);
		base.revalidate();
		updateTInfo();
		for(ChannelChangeListener c : channelChangeListener)c.channelsHaveChanged();
		repaint();
	}

	/**
	 * 
	 *  Mit Caret im Textfeld der Transkription auf den jeweiligen Channel positionieren
	 *  
	 *  Aufruf wenn:  Komponente hat Focus oder
	 *                In Panel wurde Button gedrueckt (play)
	 *  
	 * @param index   (Channel Nr)
	 */
	public void activateChannelForTrans(int index)
	{
		try
		{
			transTextArea.setCaretPosition(transTextArea.getLineEndOffset(index) - (index < transTextArea.getLineCount() - 1 ? 1 : 0));
		}
		catch (Exception e)
		{
		    System.out.println("Exception occured in focusGained :" + e );
		}
	}

	/**
	 * Hat WaveView focus, muss man auch im Transcribierer einspringen
	 */
	public void focusGained(FocusEvent event) 
	{
		if(transcribeMode)
		{
			int index = spdc.getChannelIndex(event.getComponent().getName());
			System.out.println("Focus gained: " + index);
			if (verbose > 0 )
			{
				System.out.println("Focus gained: " + index);
			}
			activateChannelForTrans(index);
		}
	}
	public void focusLost(FocusEvent event) 
	{
	}

	/**
	 * Commands are tested in a fixed order; the first match handles the command and returns, and
	 * an unmatched command is printed. Any exception from a handler is caught here and printed
	 * with its stack trace.
	 */
	public void actionPerformed(ActionEvent event) 
	{
		try
		{
	
			String cmd = event.getActionCommand();

			System.out.println("actionPerformed: " + cmd);
 
			if(cmd.startsWith("play_all")) 
			{
				int channel = new Integer(cmd.substring(9)).intValue();
				activateChannelForTrans(channel);
				spdc.playChannel(channel);
				return;
			}
			if(cmd.startsWith("play_win")) 
			{
				int channel = new Integer(cmd.substring(9)).intValue();
				activateChannelForTrans(channel);
				spdc.playChannel(channel, ch[channel].plotRegionStart,
					                  ch[channel].plotRegionStart + ch[channel].plotRegionLength );
				
				return;
			}

			if(cmd.startsWith("prev_file")) 
			{
				// Moves back by fileListInc and clamps at 0, e.g. from 6 with step 4 to 2, and
				// from 2 to 0. The move itself goes through fileList.updateIndex.
				if (posFileList == 0 ) return;
				int newPos =	posFileList - fileListInc;
				if (newPos < 0) newPos =  0;
				fileList.updateIndex(newPos);
				return;
			}

			if(cmd.startsWith("next_file")) 
			{
				// The last start position is size - fileListInc, e.g. with 10 entries and step 4
				// that is 6. From 4 the target 8 is clamped to 6, and at 6 nothing happens.
				if (posFileList == fileList.getListModel().size() - fileListInc ) return;
				int newPos =	posFileList + fileListInc;
				if (newPos > fileList.getListModel().size() - fileListInc) newPos = fileList.getListModel().size() - fileListInc;
				System.out.println("next_file: " +
						fileList.getListModel().get(newPos)
						+ " curr pos: " + posFileList );
				fileList.updateIndex(newPos);
				return;
			}
			if(cmd.startsWith("file_list")) 
			{
				System.out.println("choose from file list");
				showFileList = ! showFileList;
				fileList.setVisible(showFileList);
				return;
			}
			if(cmd.startsWith("file_info")) 
			{
				System.out.println("display infos");
				showFileInfo = ! showFileInfo;
				fileInfo.setVisible(showFileInfo);
				return;
			}
			if(cmd.startsWith("reset_zoom")) 
			{
				zoomSlider.setValue(ZOOM_INIT);
				return;
			}
			// Lexicon button commands are "lex_" plus a word. "#clear" empties the area and leaves
			// one space-filled line per channel. A word ending in ".." is inserted without the
			// "..", and the caret stays on its line.
			if(cmd.startsWith("lex_")) 
			{
				boolean nextLine = true;
				String word = cmd.substring(4);
				if (word.equals("#clear"))
				{
					transTextArea.setText(null);
					for (int i=0; i< spdc.numChannel -1; i++) transTextArea.append("\n ");
					transTextArea.setCaretPosition(0);
					return;
				}
				if (word.endsWith("..")) 
				{
					nextLine = false;
					word = word.substring(0,word.length() - 2);
				}

				// Padding with spaces keeps words inserted one after another separated.
				word = " " + word + " ";

				System.out.println("insert word <" + word + ">");
				System.out.println("getDot = " + transTextCaret.getDot());
				transTextArea.insert(word,transTextArea.getCaretPosition());
				transcriptionChanged = true;
				
				if (nextLine)
				{
				   int lineNumber = 0;
				   lineNumber = transTextArea.getLineOfOffset(transTextArea.getCaretPosition());
				   // After an insert the caret moves to the end of the next channel's line, unless
				   // it is already on the last channel's line.
				   if (lineNumber  < spdc.numChannel - 1)
				   {
					  System.out.print("old lineNumber = " + lineNumber);
					  System.out.print(" out of  " + transTextArea.getLineCount());
					  if (lineNumber < transTextArea.getLineCount() )
					  {
						lineNumber++;
					  }
					  System.out.println(" new lineNumber = " +  lineNumber  );
					  transTextArea.setCaretPosition(transTextArea.getLineEndOffset(lineNumber) - (lineNumber < transTextArea.getLineCount() - 1 ? 1 : 0));
				   }
				}
				
				return;
			}
			if(cmd.startsWith(calcCorrelation)) 
			{
				// The index is the text after the last space of the menu label, e.g. "calculate
				// correlation 2" gives 2.
				String indexString = cmd.substring( cmd.lastIndexOf(" "));
				int index = new Integer(indexString.trim()).intValue();
				CrossCorrelationView ccv = new CrossCorrelationView(spdc,index);
				ccv.setSize(550,250);
				ccv.setVisible(true);
				ccv.pack();
				ccv.processWaves();  
				return;
			}
			if(cmd.startsWith("ISM")) 
			{
				// The mode is the text after the first underscore, e.g. "ISM_auto" gives "auto";
				// updateInfoText shows the new mode.
				saveInternalWaves = cmd.substring(cmd.indexOf("_") + 1);
				updateInfoText();
				return;
			}
			if(cmd.startsWith(settingsMenu)) 
			{
				String indexString = cmd.substring( cmd.lastIndexOf(" "));
				int index = new Integer(indexString.trim()).intValue();

				// The settings dialog is created only once, with the index of the first request,
				// and later requests only show it again.
				if ( settings == null)
				{
					settings  = new Settings(this, spdc, index);
					settings.setSize(200,140);				
				}
				settings.setVisible(true);
				settings.pack();
				return;
			}
			if(cmd.startsWith(extendSelection)) 
			{
				String indexString = cmd.substring( cmd.lastIndexOf(" "));
				int index = new Integer(indexString.trim()).intValue();

				float a = ch[index].getSelectionStartTime();
				float e = ch[index].getSelectionEndTime();
				System.out.println("extend the selection [" + a + ", " + e+ "] from view " + index +  " to all views");
				// Copies the selection times of the source view to all other views without
				// zooming.
				for  (int i=0; i< spdc.numChannel; i++)	if (i!= index) ch[i].setSelectionTime(a, e);
				repaint();
				return;
			
			}
			if(cmd.startsWith( extendSynSelection)) 
			{
				
				String indexString = cmd.substring( cmd.lastIndexOf(" "));
				int index = new Integer(indexString.trim()).intValue();

				float a = ch[index].getSelectionStartTime();
				float e = ch[index].getSelectionEndTime();
				System.out.println("extend the selection [" + a + ", " + e+ "] from view " + index +  " to all views");
				for  (int i=0; i< spdc.numChannel; i++)
				{	
					if (i!= index)
					{
						ch[i].setSelectionTime(a, e);
					}
					// Every view zooms to the selection, the source view included, so all channels
					// show the same span.
					ch[i].actionPerformed(new ActionEvent(this,0,WaveView.zoomSelection));
				}
			
				repaint();
				return;
			}
			if ( cmd.equals("F_Open"))
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setMultiSelectionEnabled(true);
				chooser.setCurrentDirectory(fileOpenDirectory);
				int retval = chooser.showDialog(this, null);
				if (retval == JFileChooser.APPROVE_OPTION)
				{
					File[] theFile = chooser.getSelectedFiles();
					if ( theFile != null )
					{
						for (int i = 0; i < theFile.length; i++)
						{
							// Selected files are only appended to the list; nothing is loaded
							// until the list position moves.
							fileList.append(theFile[i].getAbsolutePath());
						}
					    fileOpenDirectory = chooser.getCurrentDirectory();
					} 
					else
					{
						JOptionPane.showMessageDialog(this, "No file was chosen.");
					}
				}
				return;
			}
			if (cmd.equals("F_Save"))
			{
				// Runs the same checks as exit without ending the program. Only internal waves
				// auto-saved in this pass are counted in the message.
				cleanup(false);
				if (saveInternalCount > 0)
				{
					JOptionPane.showMessageDialog(this, saveInternalCount + " internal waves saved to " +  saveInternalDir );
				}

				repaint();
				return;
			}

			if (cmd.equals("F_Exit"))
			{
				cleanup(true);
				return;

			}
			if (cmd.equals("F_New"))
			{
				// Makes an empty wave at the default sample rate and appends it to the list only.
				Wave w = new Wave();
				w.setAudioFormat((int) defaultSampleRate);
				addInternalWave(w);
				return;
			}
			
			if (cmd.equals("F_Insert"))
			{
				Wave w = new Wave();
				w.setAudioFormat((int) defaultSampleRate);
				addInternalWave(w);
		
				// Unlike F_New, the wave is moved behind the selected entry and loaded at once.
				fileList.moveBottomAfterSelected();
				activateNewFile();
				return;
			}

			if (cmd.equals("F_ResetAudio"))
			{
				Wave.resetAudio();
				return;   
			}
			if (cmd.equals("E_Calculator"))
			{
				System.out.println("Add Waves");
				calc = new Calculator(this,spdc,0);
				channelChangeListener.add(calc);
				calc.setSize(200,140);				
				calc.setVisible(true);
				calc.pack();

				return;
			}
			if (cmd.equals("E_Extend =" ))
			{
				spdc.extendToEqualLength();
				waveHasChanged();
				repaint();
				return;
			}
			
			if (cmd.equals("E_Shrink =" ))
			{
				spdc.shrinkToEqualLength();
				waveHasChanged();
				repaint();
				return;
			}

			if (cmd.equals("E_MPlayer" ))
			{
				// The player is created once and only shown again on later requests.
				if (mplayer == null)
				{
					System.out.println("Add Waves");
					mplayer = new MPlayer(this,spdc);
					mplayer.setSize(200,140);				
					mplayer.setVisible(true);
					mplayer.pack();
				}
				else
				{
					mplayer.setVisible(true);
				}
				return;
			}
			if (cmd.equals("H_Version"))
			{
				JOptionPane.showMessageDialog(this, "Current version: " + version + " from " + versionDate);
				return;
			}
			if (cmd.equals("H_About"))
			{
				JOptionPane.showMessageDialog(this, aboutText);
				return;
			}
			if (cmd.equals("H_Help"))
			{
				JOptionPane.showMessageDialog(this, helptext);
				return;
			}
			if (cmd.equals("M_Save"))
			{
				if (mlf == null)
				{
					JOptionPane.showMessageDialog(this, "No MLF loaded");
					return;
				}
				// Pending text edits are taken over first, so that the unsaved count includes
				// them.
				checkMlfChange();
				if (mlf.unsavedChangesCount() > 0)
				{
					mlf.save() ;
				}
				else
				{
					JOptionPane.showMessageDialog(this, "MLF unchanged, no save necessary");
				}
				return;
			}
			if (cmd.equals("M_Info"))
			{
				String mlfInfo;
				if (mlf == null)
				{
					mlfInfo = "No MLF loaded";
				}
				else
				{
					mlfInfo = "current MLF:\n" +  mlf.infoText();
				}
				JOptionPane.showMessageDialog(this, mlfInfo );
				return;
			}
			if (cmd.equals("M_Statistic"))
			{
				if (mlf == null)
				{
					String mlfInfo = "No MLF loaded";
					JOptionPane.showMessageDialog(this, mlfInfo );
				}
				else
				{
					MLFStatisticViewer msv = new MLFStatisticViewer(mlf);
					msv.setVisible(true);
				}
				return;
			}
			if (cmd.equals("M_Clear"))
			{
				if(mlf != null) mlf.clear();
				return;
			}
			if (cmd.equals("M_RemoveEntries"))
			{
				String log ="";
				if(mlf != null)
				{
					log += "Removed entries:\n";
					Vector removes = new Vector();
					Iterator it = mlf.iterator();

					// Entries whose text equals the input, ignoring case, are collected first and
					// removed after the loop ends, so the iteration is not disturbed. A cancelled
					// dialog yields null, and equalsIgnoreCase(null) is false, so nothing is
					// removed.
					String trans = JOptionPane.showInputDialog("Transcription to be removed:","muell");
					while (it.hasNext())
					{
						MlfEntry me = (MlfEntry)it.next();
						String lab = me.text();
						String name = me.getName();

						if( lab.equalsIgnoreCase(trans) )
						{
							System.out.println("Remove!! " + name);
							log += name + "\n";
							removes.add(me);
						}
					}
					mlf.removeEntries(removes);
				}
				else
				{
					log += "No MLF";
				}
				JOptionPane.showMessageDialog(this, log);
				return;
			}
			if (cmd.equals("M_RenameFiles"))
			{
				String log ="";
				if(mlf != null)
				{
					Iterator it = mlf.iterator();
					while (it.hasNext())
					{
						MlfEntry me = (MlfEntry)it.next();
						String lab  = me.text();
						String name = me.getName();
						String trans =  Mlf.getTransFromFileName(name);
							
						System.out.println(name);
						System.out.println("trans:" + trans + " <> " + lab );					
						// Entries whose text already matches the transcription derived from the
						// file name are left alone.
						if (lab.equals(trans))
						{
							System.out.println("OKAY");
						}
						else
						{
							// Replaces the last occurrence of the derived transcription, with
							// spaces written as underscores, by the entry text in the same form.
							// Replacing spaces by underscores keeps the length, so i +
							// trans.length() is the end of the replaced part.
							lab = lab.replaceAll(" " , "_");
					    	int i =  name.lastIndexOf(trans.replaceAll(" ", "_"));
					    	String newName = name.substring(0, i );
					    	newName += lab;
					    	newName += name.substring(i + trans.length());
					    	System.out.println(newName);
					    	log += name + " -> " + newName ;
					    	
					    	File f  = new File(name);
					    	System.out.println(f);
					    	File nf = new File(newName);
					    	// Only a successful rename updates the entry name and counts a change
					    	// in the Mlf; failures are logged with permissions.
					    	if ( f.renameTo(nf) )
					    	{
					    		me.setName(newName);
					    		mlf.newChange();
					    		log += " OKAY\n";
					    	}
					    	else
					    	{
					    		log += " Rename failed!\n";
					    		log += "old, can write: " + f.canWrite() + "\n";
					    		log += "old, can read: " + f.canRead() + "\n";
					    		log += "new, can write: " + nf.canWrite() + "\n";
					    		log += "new file: " + nf + "\n";
					    	}
						}
					}
				}
				else
				{
					log += "No MLF";
				}
				JOptionPane.showMessageDialog(this, log);
				return;
			}
			// For each listed file without an entry, it first tries a per-file label file with the
			// same base name. If any exception occurs there, it falls back to the transcription
			// derived from the file name.
			if (cmd.equals("M_Fill"))
			{
				
				int cSingleMLF = 0;  // count strings read in MLF
				int cFileName = 0;   // count strings read in file names
				for (int i = 0; i < fileList.getListModel().size(); i++)
				{
					String fname = (String)(fileList.getListModel().elementAt(i));
					if(mlf.getEntry(fname) == null)
					{
						int lastDot = fname.lastIndexOf(".");
						
						// Keeps everything up to and including the last dot, e.g. "a/b.wav"
						// becomes "a/b.mlf". Without a dot, lastDot is -1 and the name is just
						// "mlf".
						String labelFile = fname.substring(0,lastDot + 1) + "mlf";
						
					    try
					    {
					    	Mlf msmall = new Mlf(labelFile,null);
					    	System.out.println("found mlf file " + labelFile);
					    	MlfEntry mE = msmall.getEntry(fname);
							mlf.updateEntry(fname, mE.text());
							cSingleMLF++;
						}
					    catch (Exception ex)
			            {
							mlf.updateEntry(fname,Mlf.getTransFromFileName(fname));
							cFileName++;
						}
					}
				}
				JOptionPane.showMessageDialog(this, "MLF filled\n" + cFileName + " from file names\n" + cSingleMLF+ " from labels fils");
				
				fillTextPanes();
				repaint();
				return;
			}
			if( cmd.equals("M_Open"))
			{
				File tMlfFile = null;
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(fileOpenDirectory);
				int retval = chooser.showDialog(this, null);
				if (retval == JFileChooser.APPROVE_OPTION)
				{
					try
					{
						tMlfFile = chooser.getSelectedFile();
						if (tMlfFile.exists())  
						{
						  // An existing file is parsed; otherwise an empty Mlf is bound to the
						  // chosen name so that a later save writes there.
						  mlf = new Mlf(tMlfFile.getAbsolutePath(),null);
						}
						else
						{
							mlf = new Mlf();
							mlf.setFileName(tMlfFile.getAbsolutePath());					
						}
					    fileOpenDirectory = chooser.getCurrentDirectory();
					} 
					catch (Exception e) 
					{
					    JOptionPane.showMessageDialog(this, "Exception " + e );
					}
				}
				else if (retval == JFileChooser.CANCEL_OPTION)
				{
					JOptionPane.showMessageDialog(this, "No file was chosen.");
				}
				return;
			}

			if (cmd.equals("N_Show"))
			{
				new grammar.ShowGraph(graph, new Properties());
				return;
			}
			if (cmd.equals("N_Check"))
			{
				/* Pfadsuche anschalten             */
				graph.startNode = 0;
				Vector v = graph.vFindCoveredEntries(mlf);
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(fileOpenDirectory);
				chooser.setDialogTitle("list of accepted utterances");
				chooser.setDialogType(JFileChooser.SAVE_DIALOG);
				int retval = chooser.showDialog(this, null);
				if (retval == JFileChooser.APPROVE_OPTION)
				{
					try
					{
						FileWriter    fw = new FileWriter(chooser.getSelectedFile());
					    PrintWriter   pw = new PrintWriter(fw);
				
						for (int i=0; i < v.size(); i++)
						{
							// One covered entry per line, written with its toString form.
							pw.println(v.elementAt(i));
						}
						pw.close();
						fw.close();				
					} 
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(this, "Exception " + e );
					}
				}
				return;
			}
			if( cmd.equals("N_Open"))
			{
				File graphFile = null;
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(fileOpenDirectory);
				int retval = chooser.showDialog(this, null);
				if (retval == JFileChooser.APPROVE_OPTION)
				{
					try
					{
						// Sets the static verbosity of the Graph class before the graph file is
						// read.
						Graph.verbose = 1;
						graphFile = chooser.getSelectedFile();
						if (graphFile.exists())  
						{
						  // An existing file replaces the current graph; otherwise a message is
						  // shown and the old graph is kept.
						  graph = new Graph(graphFile.toString());
						}
						else
						{
							JOptionPane.showMessageDialog(this, "No such file " + graphFile);
						}
					    fileOpenDirectory = chooser.getCurrentDirectory();
					} 
					catch (Exception e) 
					{
					    JOptionPane.showMessageDialog(this, "Exception " + e );
					}
				}
				else if (retval == JFileChooser.CANCEL_OPTION)
				{
					JOptionPane.showMessageDialog(this, "No file was chosen.");
				}
				return;
			}
			if ( cmd.equals("L_Open"))
			{
				File lexFile = null;
				JFileChooser chooser = new JFileChooser() ;
				chooser.setCurrentDirectory(fileOpenDirectory);
				int retval = chooser.showDialog(this, null);
				if (retval == JFileChooser.APPROVE_OPTION)
				{
					try
					{
						lexFile = chooser.getSelectedFile();
						if ( lexFile.exists() )  
						{
							// Reads the chosen file and opens a new lexicon button window for it.
							createNewLexicon(lexFile.toString());
						}
						else
						{
							JOptionPane.showMessageDialog(this, "No such file " + lexFile);
						}
						fileOpenDirectory = chooser.getCurrentDirectory();
					} 
					catch (Exception e)
					{
					    JOptionPane.showMessageDialog(this, "Exception " + e );
					}
				}
				else if (retval == JFileChooser.CANCEL_OPTION)
				{
					JOptionPane.showMessageDialog(this, "No file was chosen.");
				}
				return;

			}
			System.out.println("command <" + cmd + "> not implemented");
		}
		catch (Exception e) 
		{
			System.out.println("Exception occured " + e + " in " + " SpdcShow->actionPerformed" );
			e.printStackTrace();
		}
	}

	static void printHelp() {
		System.out.println("USAGE:  [ arg1 arg2 ... ] input1 input2 ... ");
		System.out.println("  -v        :  verbose mode                         D=no");
		System.out.println("  -m        :  read files in multi directory mode   D=no");
		System.out.println("  -t        :  set transcribe mode                  D=" + transcribeMode);
		System.out.println("  -n n      :  number of channels                   D=" + mainNumChannel);
		System.out.println("  -f m      :  sampling frequency                   D=" + defaultSampleRate);
		System.out.println("  -x t      :  Xtics                                D=" + xticDistance);
		System.out.println("  -sw       :  set byte order to Intel              D=Motorola");
		System.out.println("  -I file   :  read MLF file");
		System.out.println("  -l file   :  lexikon file");
		System.out.println("  -N file   :  graph (network) file");
		System.out.println("  -S name   :  list of input files ");
	}



	/**
	 * Parses options first and then loads the list, MLF and graph. The -cover option runs a batch
	 * search and exits before any window exists. Otherwise it builds the frame, list, loaded
	 * object, components and menu in that order.
	 */
	public static void main(String[] args) throws Exception
	{
		String mlfFile = null;
		String labelExtension = null;
		String fileListFile = null;
		String coveredListFile = null;
		String lexFile = null;
		String graphFile = null;
		String fileOrigin = "";
		Vector inFileList = new Vector();
		String propertyFile = "fbview.ini";

		System.out.println("FB multi channel viewer  Version " + version);

		transcribeMode = true;     // Default   danch kann -t wieder weg

		// Without arguments, four placeholder entries are shown as four channels, and next/prev
		// step by four.
		if(args.length < 1 ) 
		{
			mainNumChannel = 4;
			fileListInc = mainNumChannel;
			for(int i=1; i <= mainNumChannel; i++)
			{
				inFileList.add(emptyWaveName);
			}
			verbose = 1;
		}
		
		Properties props = new Properties();

		// Properties come from fbview.ini in the working directory; if it is missing, the
		// exception is printed and defaults are used.
		try (FileInputStream in = new FileInputStream(propertyFile))
		{
			props.load(in);
		}
		catch(Exception e)
		{
			System.out.println("Exception: " + e );
		}

		WaveView.setXModuls(props.getProperty("moduls"));

		int i = 0;
		// Options that take a value read it with args[++i], so the value is not treated as a file
		// name. A token without a leading "-" is added as a list entry.
		while( i < args.length)
		{
			if( args[i].equals("-h")) 
			{
				printHelp() ;
				System.exit(0);
			} 		
			else if( args[i].equals("-v")) 
			{
				verbose = 1 ;
			}
			else if( args[i].equals("-t")) 
			{
				transcribeMode = true;
				WaveView.autoSelectionPlay = true;
			}
			else if( args[i].equals("-m")) 
			{
				multiFiles = true;
			}
			else if( args[i].equals("-f")) 
			{
				defaultSampleRate = new Float(args[++i]).floatValue();
			}
			else if( args[i].equals("-x")) 
			{
				xticDistance = new Float(args[++i]).floatValue();
			}
			else if( args[i].equals("-xw")) 
			{
				xStartWindow = new Double(args[++i]);
			}
			else if( args[i].equals("-sw"))
			{
				Wave.setDefaultByteOrderMotorola(false);
			}
			else if(args[i].equals("-n"))
			{
				// -n also sets the prev/next step, so one step moves to the next group of files.
				mainNumChannel = new Integer(args[++i]).intValue();
				fileListInc = mainNumChannel;
			}
			else if( args[i].equals("-X") )
			{ 
				labelExtension = args[++i];
			}
			else if( args[i].equals("-l") )
			{
				lexFile= args[++i];
			}
			else if( args[i].equals("-I") )
			{
				mlfFile = args[++i];
			}
			else if( args[i].equals("-N") )
			{
				graphFile = args[++i];
			}
			else if( args[i].equals("-S") )
			{
				fileListFile= args[++i];
			}
			else if( args[i].equals("-O") ) 
			{ 
				fileOrigin= args[++i]; 
			}

			else if( args[i].equals("-cover") ) 
			{ 
				coveredListFile= args[++i]; 
			}

			else  if( args[i].startsWith("-")) 
			{
				System.out.println("unknown option <" + args[i] + ">");	
				printHelp() ;
				System.exit(0);
			}
			else
			{
				inFileList.add(args[i]);
			}
			i++;
		}

		if ( fileListFile != null )
		{
			if (verbose > 0 )
			{
				System.out.println("fileListFile:" + fileListFile);
			}
			LineNumberReader lnr = new LineNumberReader(new FileReader(fileListFile));

			String line;
			while( (line = lnr.readLine()) != null)
			{
				// Each line of the list file gets the -O prefix, e.g. "/data/" + "a.wav".
				line = fileOrigin  + line;
				if (verbose > 0 )
				{
					System.out.println(line);
				}
				inFileList.addElement(line);
			}
			lnr.close();
		}
		// Limits the channel count to the number of entries, e.g. -n 4 with 3 files gives 3, so
		// setUp does not read past the list.
		if( inFileList.size() < mainNumChannel)
		{
			mainNumChannel = inFileList.size();
		}

		if (graphFile != null)   graph = new Graph(graphFile );

		// In transcribe mode an Mlf always exists, loaded from the file, bound to a new file name
		// or unnamed. Otherwise one is made only when -I is given.
		if ( transcribeMode )
		{
			if ( mlfFile == null)
			{
				System.out.println("creating  MLF");
				mlf = new Mlf();
			}
			else
			{
				File test = new File(mlfFile);
				if (test.exists())
				{
					mlf = new Mlf(mlfFile,labelExtension);
				}
				else
				{
					mlf = new Mlf();
					mlf.setFileName(mlfFile);
				}
			}
		}
		else if ( mlfFile != null)  mlf = new Mlf(mlfFile,labelExtension);
        
        // Batch mode: it writes the entries covered by the graph to the given file and exits
        // without opening a window.
        if( coveredListFile != null )
		{
			System.out.println("Searching covered files");
			graph.startNode = 0;
			Vector v = graph.vFindCoveredEntries(mlf);
			try
			{
				PrintWriter pw = new PrintWriter(new FileWriter(coveredListFile));
				for(int j=0; j <v.size();j++) pw.println(v.elementAt(j));
				pw.close();
			}
			catch(Exception e)
			{
				System.out.println("Can not save list of covered files");
				System.out.println("Exception " + e);
			}
			System.exit(0);
		}
        
		try {
			UIManager.setLookAndFeel(
					UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) { }

		final SpdcShow spdcFrame = new SpdcShow();
		
		WaveView.setSpdcShow(spdcFrame);

		// Closing the window runs the same checks and save prompts as F_Exit.
		spdcFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				spdcFrame.cleanup(true);
			}
		});

		// Property values override the field defaults; YRange defaults to "global".
		spdcFrame.setSaveInternalWaves(props.getProperty("saveInternalWaves",spdcFrame.getSaveInternalWaves()));
		spdcFrame.setYRangeMode(props.getProperty("YRange","global"));
		String javaVersion = System.getProperty("java.version");
		System.out.println("javaVersion = " + javaVersion);

		if (javaVersion.compareTo(requiredJavaVersion) < 0)
		{
			System.out.println("version should be at least " +  requiredJavaVersion);

            String msg = "JAVA version should be at least " + requiredJavaVersion;
			msg +=  " \nContinue anyhow?";
			GeneralDialog gd = new GeneralDialog(spdcFrame ,msg);
			gd.setVisible(true);
			if (!gd.getResult())  System.exit(0);
		}

		// This order is required: setUp reads the list made here, and createComponents reads the
		// object loaded by setUp.
		spdcFrame.createFileList(inFileList);
		spdcFrame.setUp();	
		Component contents = spdcFrame.createComponents();
		// drag and drop of files
		spdcFrame.setDropTarget(new DropTarget(spdcFrame, new FileDropTargetListener(spdcFrame)));

		spdcFrame.getContentPane().add(contents, BorderLayout.CENTER);

		RbMenue rbMenue= new RbMenue(spdcFrame);
		spdcFrame.setJMenuBar(rbMenue.menuBar);

		// pack follows setSize, so the preferred sizes of the components decide the final frame
		// size.
		spdcFrame.setSize(xsize,ysize);
		spdcFrame.pack();
		spdcFrame.setVisible(true);

		// The lexicon window opens only after the main frame is visible.
		if(lexFile != null) spdcFrame.createNewLexicon(lexFile);
	}
	/**
	 * Each line of the file becomes one lexicon entry, in file order. The button window is placed
	 * at x = xsize, beside the main frame.
	 */
	void  createNewLexicon(String lexFile) throws Exception
	{
		List<String> lexikon = new ArrayList<String>();
		LineNumberReader lnr = new LineNumberReader(new FileReader(lexFile));
		String line;
		while( (line = lnr.readLine()) != null)
		{
			if (verbose > 0 )  System.out.println(line);
			lexikon.add(line);
		}
		lnr.close();
		LexButtons lexButtons = new LexButtons(lexikon, this);
		lexButtons.pack();
		lexButtons.setLocation(xsize,0);
		lexButtons.setVisible(true);
	}


	/**
	 * Prueft, ob an posFileList andere Dateien stehen als die geladenen
	 */
	boolean areFilesNew( )
	{
		if (mainNumChannel == 0 )
		{
			String newFile = ( String )(fileList.getListModel().get(posFileList));
			if (inFile.equals(newFile) ) return false;
		}
		else if   ( inFiles != null && mainNumChannel == inFiles.length)
		{
			if (posFileList < 0) return true;

			for (int i=0; i <mainNumChannel; i++)
			{
				System.out.println("areFilesNew: " + i + " " + (posFileList + i) );
				if( inFiles[i] != ( String )(fileList.getListModel().get(posFileList  + i))) return true;
		    }
			return false;
		}
		return true;
	}

	/**
	 * Builds a new object from the entry at posFileList. In fixed-channel mode it reads
	 * mainNumChannel consecutive entries named CH0, CH1 and so on. Otherwise it reads one entry,
	 * plus a guessed label file when multiFiles is off. Transcriptions, helper windows, the y
	 * range and the info text are then updated for the new object.
	 */
	void setUp() throws Exception
	{
		spdc = new MultiWaveObject("test",
				( String )(fileList.getListModel().get(posFileList)));

		spdc.sampleRate = defaultSampleRate;


		if( mainNumChannel != 0)  // fixed number of files
		{
			inFiles = new String[mainNumChannel];
			String[] channelNames = new String[mainNumChannel];
            for (int i=0; i <mainNumChannel; i++)
			{
				System.out.println(posFileList + " + " + i + ": " + fileList.getListModel().getSize() );
                inFiles[i] =  (String)(fileList.getListModel().get(posFileList + i));
				channelNames[i] = "CH" + i;
			}
			spdc.setChannelNames(channelNames);
			spdc.readWaveMultiFiles(inFiles,internalWaves);
		}
		else
		{
			inFile = ( String )(fileList.getListModel().get(posFileList));
			if (multiFiles)
			{
				spdc.readWaveMultiFiles(inFile);
			}
			else
			{
				spdc.readMultiWave(inFile);
				String labelFile = spdc.guessLabelFile();
				if (labelFile != null) spdc.readSpdcLabelFile(labelFile);
			}
		}
		if(mlf != null) spdc.setTranscriptions(mlf);
		if (calc != null) calc.setSpdcObject(spdc);    // Calculator hat jetzt neues spdc-Objekt
		if (mplayer != null) mplayer.setSpdcObject(spdc) ;
		calcMinMax();
		calcInfoText();
	}
	/**
	 * E.g. "*(3/10)  ..." for the third of ten entries with unsaved MLF changes; the position
	 * shown is posFileList + 1.
	 */
	void calcInfoText()
	{
		infoText = "";
		if ( mlf != null && mlf.unsavedChangesCount() > 0)
		{
			infoText += "*";
		}

		infoText += "(" + ( posFileList + 1) + "/" + fileList.getListModel().size() + ")" + "  "+ spdc.infoText();
		infoText += "  <MIN: " + wMin + " MAX : " + wMax + ">";
		infoText += "   saveInternalWaves: " + saveInternalWaves;


	}

	/**
	 * Widens the signal range by viewFactor on both sides. For wMin -1000 and wMax 1000 the range
	 * is 2000 and the margin 100, giving -1100 to 1100. For 32000 the widened 35200 exceeds the
	 * short range and is clamped to 32767.
	 */
	void calcMinMax()
	{
		wMax = spdc.getGlobalMax();
		wMin = spdc.getGlobalMin();

		double range = wMax - wMin;
		long lwMax = (long) (wMax + viewFactor * range);  // sonst ueberlauf zu +- 0
		long lwMin = (long) (wMin - viewFactor * range);

		if ( lwMax > Short.MAX_VALUE )
		{
			wMax  = Short.MAX_VALUE;
		}
		else
		{
			wMax = (short)lwMax;
		}
		if ( lwMin < Short.MIN_VALUE )
		{
			wMin = Short.MIN_VALUE;
		}
		else
		{
			wMin = (short)lwMin;
		}
	}

	/**
	 * Trims each entry in place, so the caller's array is changed too, and appends them to the
	 * list.
	 */
	public void addFilesToList( String[] list) 
	{
		System.out.println("In SpdcShow.addFilesToList  ****");
		for( int i=0; i<list.length; i++) 
		{
			list[i] = list[i].trim();   //  Wegen Leerzeichen am Anfang
			System.out.println(i + " " + list[i]);
			fileList.append(list[i]);
		}
		System.out.println("Done");
	}

	class SliderListener implements ChangeListener 
	{

		/**
		 * Zoom mit dem Slider einstellen
		 */
		public void stateChanged(ChangeEvent e)
		{
			JSlider source = (JSlider)e.getSource();
			// Values that arrive while the knob is still dragged are ignored, so the zoom is
			// applied once on release.
			if (!source.getValueIsAdjusting()) 
			{
				int zoom = source.getValue();
				System.out.println("Slider:stateChanged:zoom = " + zoom);

				for (int i = 0; i < spdc.numChannel; i++)
				{
					ch[i].activateZoomFactor(zoom);
				}
				tInfo.setText(timeInfo());
				repaint();
			}
		}

	}

	class PositionSliderListener implements ChangeListener 
	{
		public void stateChanged(ChangeEvent e)
		{
			JSlider source = (JSlider)e.getSource();
			if (!source.getValueIsAdjusting()) {
				int position = source.getValue();
				System.out.println("position = " + position);
				for (int i = 0; i < spdc.numChannel; i++)
				{
					// The slider value is turned into a fraction of the signal, e.g. 15 / 30 =
					// 0.5.
					ch[i].movePosition( position / (double)ZOOM_MAX );
				}
				repaint();
				tInfo.setText(timeInfo());
			}
		}
	}


	/**
	 * Only text insertions and removals count as changes; attribute changes reported by
	 * changedUpdate do not.
	 */
	class MyDocumentListener implements DocumentListener 
	{

		public void insertUpdate(DocumentEvent e)
		{
			transcriptionChanged = true;
		}
		public void removeUpdate(DocumentEvent e)
		{
			transcriptionChanged = true;

		}
		public void changedUpdate(DocumentEvent e)
		{
		}
		private void calculateValue(DocumentEvent e) 
		{
		}
	}


	/**
	 * The key handlers only log the key; no command is bound to a key.
	 */
	@Override
	public void keyPressed(KeyEvent ke) 
	{
		char kp = ke.getKeyChar();
		if (verbose > 0 )    System.out.println("KEYEVENT pressed " + kp);

	}

	@Override
	public void keyTyped(KeyEvent ke) 
	{
		if (verbose > 0 ) 
		{
		}

		System.out.println("KEYEVENT typed " + ke.getKeyChar());
	}

	@Override
	public void keyReleased(KeyEvent ke) 
	{
		if (verbose > 0 ) 
		{
			System.out.println("KEYEVENT released");
		}
	}
}
