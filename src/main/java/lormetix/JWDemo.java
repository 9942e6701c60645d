/*
 * Runs a speech recogniser window that records an utterance, extracts features and matches them by
 * dynamic time warping against the reference words of every checked speaker, and that also records
 * and stores new reference words. A worker thread runs the state machine FSM and parks in wait()
 * on the shared FSMState monitor. Button handlers and the recording task WGDTask change the state
 * under that monitor and call notify() to wake it. The static fields gloPa, active_user and
 * configuration carry the settings and the loaded speakers between the menu handlers, the
 * recogniser and the training code.
 */
package lormetix;

import fbview.Wave;
import fbview.WaveView;
import fbview.WaveViewFrame;

import grammar.ExampleFileFilter;
import grammar.InfoBox;
import grammar.Mlf;
import grammar.WordListPanel;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class JWDemo extends JFrame
    implements  ActionListener, ItemListener
{

  /****************************************************************************
   Definitionen
   ****************************************************************************/
    
  public JMeter getJMeter() { return meter; }

  /**
   * True while a recording is in progress: normal listening (RECORDING) or a training prompt that
   * is being recorded (TRAIN_NEXT). It reads the state without taking the monitor.
   */
  public boolean getRecorderStatus()
  {
      int s = state.get();
      if ( s==RECORDING | s==TRAIN_NEXT ) return true;
      else                           return false;
  }
    
  /****************************************************************************
   Konstanten
   ****************************************************************************/

  final static String UNDEFINED="-------";
  final static String VERSION="2.92";
  final static String audioFileExtension=".wav";
  final static String mlfFileExtension=".mlf";
  /**
   * Raw copy of each live utterance when AutoWrite is on; the "recogAgain" command recognises this
   * same file again.
   */
  final static String autoWriteFile="in.wav";
    
  /**
   * States of the FSM. User actions move between WAITING and RECORDING, WGDTask moves to
   * RECOGNIZE, and the training cycle is TRAIN_NEXT → TRAIN_CONFIRM → (TRAIN_NEXT or TRAIN_AGAIN)
   * → … → TRAIN_COMPLETE → WAITING.
   */
  final static int WAITING=0, RECORDING=1, RECOGNIZE=2, 
      TRAIN_NEXT=3, TRAIN_CONFIRM=4, TRAIN_AGAIN=5,TRAIN_COMPLETE=6;
    
  /**
   * Point size of the result label font built in initComponents.
   */
  static int fontSize = 20;

  static int vocScrollPaneWidth = 120;
   

  /****************************************************************************
   Konstruktor, Methoden und GUI
   ****************************************************************************/

  /* routine zum setzten des FlagSet's */
  static void setDTWParameter() 
  {
    // Copies the distance metric (city block otherwise Euclidean), the delta order and the feature
    // flags from gloPa into the static Dtw settings. The flags are cleared first, so plain and
    // delta features can both be on, one of them, or neither.
    if (gloPa.CityBlock()) Dtw.SetCityBlock();
    else Dtw.SetEuklid();
    Dtw.SetDeltaOrd( gloPa.DeltaOrd() );
    Dtw.clearFeatFlag();
    if (gloPa.Feat()) Dtw.setFeatFlagFeatures();
    if (gloPa.DFeat()) Dtw.setFeatFlagDfeatures();
  }

  /**
   * Rebuilds the speaker checkbox row, then resizes and repaints the frame. It is called after any
   * change to the set of speaker directories or to the settings path.
   */
  void newUserRequest()
  {
    // bereinige Fensterinhalt
    AllUserButton();
    pack(); // Fenstermasse den Komponenten anpassen
    repaint();
  }

  /**
   * Relative name by default; a "-d" argument in main prefixes it with the database directory.
   */
  static String iniFile = "lormetix.ini";
  static String user_name=UNDEFINED;
  /**
   * Label of the last recognition; "StoreLastWord" uses it as the word name when it saves
   * backupUtt as a new reference.
   */
  static String result=UNDEFINED;
  static String newListWordFile=null;
  /**
   * Loaded User objects. Order matters: element 0 is taken as the user for training and for all
   * word-list commands.
   */
  static Vector active_user = new Vector();
  static boolean newWordRequest=false;
  static Panel olduserpanel = null;
  boolean singleWord = true;
  static boolean recogAgain = false, recogFiles = false;
  static int verbose = 0;
  static boolean showWave = true, showResult = true;
  static String FS = System.getProperty("file.separator");
  /**
   * Untouched copy of the last live utterance's samples, kept apart from the object that
   * recogUtterance filters, so it can be played or stored later. It stays null until the first
   * live recognition.
   */
  static Utterance backupUtt;
  /**
   * Editable settings shown by the settings dialog; gloPa.copy/update read from it and
   * gloPa.reflect writes back to it.
   */
  static ConfigItem[] configuration;
  /**
   * Settings shared by every part of the window, the recogniser and the training code.
   * "ResetSettings" replaces it with a fresh default object.
   */
  static GlobalParams gloPa = new GlobalParams(System.getProperty("os.name"));

  static FilenameFilter fifi = new ListFileFilter();

  static WGD wgd;
  static ResDisplay resdisplay;

  static WaveView wV = new WaveView();
  static WaveViewFrame wvf = new WaveViewFrame(wV);


  String startButtonText = "Recognize";
  String redoButtonText = "ReDo";

  String okayButtonText = "Okay";
  String stopButtonText = "Stop";
    
  String helpText ="No help available\n Please check \"Tools\" at\n www.uni.example/sprache.htm";

  MainMenu mainMenu;

  JMeter meter = new JMeter();

  JButton startButton = new JButton(startButtonText);
  JButton redoButton = new JButton(redoButtonText);
  JButton okayButton = new JButton(okayButtonText);
  JButton stopButton = new JButton(stopButtonText);

  JLabel label = new JLabel("--------");
  JTextArea fehlerMeldungen = new JTextArea();
  WordListPanel wordListPanel = new WordListPanel();

  /**
   * Per-candidate scores of the last recognition from all active users. getResult clears it and
   * fills it, and the result display reads it.
   */
  ArrayList<RecResult> rra = new ArrayList<RecResult>();
  Trainer trainer = new Trainer();

  FSM fsm = new FSM();
  Thread fsmThread = null;
  /**
   * Single shared monitor. Every read-modify-notify of the state by the button handlers and
   * WGDTask happens inside synchronized(state).
   */
  FSMState state = new FSMState(WAITING);// Objekt mit Statusinformationen
  /**
   * File names still to be prompted in the current training run; TRAIN_NEXT pops one per word.
   */
  Stack uttStack;

  /**
   * Speaker being trained. It is fixed when training starts, so saving and the final reload use it
   * even if the checkboxes change.
   */
  User trainUser;
  /**
   * Wave path of the word currently prompted in training. "Okay" saves there, and "ReDo" records
   * the same name again.
   */
  String uttName = "";
  

  Panel userpanel = new Panel();

  /**
   * Mutable int holder. It is used as the lock and the condition object, because a plain int field
   * could not be waited on.
   */
  class FSMState
  {
    int s;
    FSMState(int i) { s=i; }
    int get() { return s; }
    void set(int i) { s=i; }
  }

  /**
   * Records one utterance on its own thread so the FSM can go back to wait(). It then reports the
   * outcome by changing the state and notifying the FSM.
   */
  class WGDTask implements Runnable
  {
    public void run()
    {
      boolean         u;
      // Passed unchanged to wgd.isUtt as the limit for waiting on speech.
      float           timeout=800000;

      wgd.setWriteLogFile(gloPa.WBDlogFile());
      try 
      {
        u=wgd.isUtt(timeout); // warte auf Benutzerinteraktion oder Zeitablauf
        // A live recording goes to RECOGNIZE only when wgd found an utterance; otherwise it
        // returns to WAITING. Any training recording goes to TRAIN_CONFIRM whether or not speech
        // was found. Any other state (for example WAITING after the user pressed Stop) is left as
        // it is.
        synchronized(state) 
        {
          if ( state.get()==RECORDING )  { if (u) state.set(RECOGNIZE); else state.set(WAITING);}
          else if ( state.get()==TRAIN_NEXT )
            state.set(TRAIN_CONFIRM);
          state.notify();
        }
        // The waveform is drawn after the monitor is released, so the FSM may already be
        // recognising while the plot updates.
        if ( u &  showWave )
        {
          Wave wave = new Wave(wgd.getUtt());
          wV.reset();
          wV.setWave(wave);
          wvf.repaint();
          wvf.setVisible(true);
        }
      }
      catch(Exception e) {	setError(e.getMessage()); }
    }
  }

  /**
   * Stores the current training recording as a reference word. It writes the raw wave, logs it for
   * the user, then filters (if enabled) and writes the features. The filter and feature steps are
   * the same as in recogUtterance, so the reference matches later test utterances.
   */
  void saveTrainUtterance()
  {

    short[] word=wgd.getUtt();
    Utterance test = new Utterance();
    System.out.println("saveTrainUtterance:Saving "+uttName);
        
    try 
    {
      test.InsertWave(word);
      test.WriteWave(uttName);
      UserDB.appendLog(gloPa.path(),trainUser.name,uttName);
      System.out.println(uttName);
            
      if ( gloPa.UseFilter()) test.hp_filter();

      test.GetFeat();
      test.Print();

      // Swaps the extension from the last ".wav" onward, for example "yes#2.wav" → "yes#2.cep". A
      // name without ".wav" makes substring throw; the catch shows that after the wave has already
      // been written.
      String featName = uttName.substring(0,uttName.lastIndexOf(audioFileExtension))+".cep";
      System.out.println(featName);
      test.WriteFeatHtk(featName);
    }                                        
    catch(Exception ex)
    {
      setError(ex.getMessage());
      ex.printStackTrace();
    }
  }

  /**
   * Starts a training run for the first active user. It fetches the list of prompts, enables Stop,
   * and puts the FSM in TRAIN_NEXT so the first prompt is shown.
   */
  void trainNewWords()
  {
    //an dieser stelle nehmen wir einfach den ersten benutzer
    trainUser = (User)active_user.elementAt(0);

    uttStack = trainer.getTrainUtt( gloPa, trainUser.name);
        
    stopButton.setEnabled(true);
        
    synchronized(state) 
    {
      state.set(TRAIN_NEXT);
      state.notify();
    }
  }

  /**
   * The state machine loop. It holds the state monitor for its whole life and gives it up only
   * inside wait(). Other threads can therefore change the state only while the FSM is idle, and
   * the Swing handlers block on synchronized(state) while recognition or training work runs here.
   */
  class FSM implements Runnable
  {
    public void run()
    {
      boolean internEvent = false;
      // The outer lock is taken once; the inner synchronized blocks are re-entrant and cost
      // nothing extra.
      synchronized(state) { // WGDTask meldet sich erst, wenn die FSM wartet
      while(true)
      {
        // internEvent makes the loop dispatch a state it set itself at once, without waiting for a
        // notify that would never come. Continuous listening, the end of training and the return
        // to WAITING rely on this.
        if ( internEvent ) internEvent = false;
        else {
          try {
            synchronized(state) 
            {
              System.out.println("FSM, state: "+state.get());
              state.wait(); 
            }
          } 
          catch(Exception e) 
          {
            e.printStackTrace();
            setError(e.getMessage()); 
          }
        }
        System.out.println("FSM, Switch: state: "+state.get());
        // WAITING has no case: waking into it only loops back to wait().
        switch(state.get()) 
        {
          // Only starts the recorder. The FSM then waits for WGDTask to switch to RECOGNIZE or
          // WAITING.
          case RECORDING:  (new Thread(new WGDTask())).start(); break;
          // After recognising, single-word mode stops; otherwise it re-enters RECORDING
          // immediately through internEvent.
          case RECOGNIZE:  recogWord(); 
          if ( singleWord ) state.set(WAITING);
          else  { state.set(RECORDING); internEvent = true; }
          break;
          case TRAIN_NEXT: 
            // No prompts left: TRAIN_COMPLETE runs on the next pass without a wait.
            if ( uttStack.empty() ) { state.set(TRAIN_COMPLETE);
            internEvent = true; 
            break;
          }
          else 
          {
            // The expected word comes from the file name, so the prompt and the stored file always
            // agree.
            uttName = (String)uttStack.pop();
                
            String n = Mlf.getTransFromFileName(uttName);
            setResult("Please speak: "+n); 
          }
          // fall through: Aufnahme des naechsten Wortes starten
          case TRAIN_AGAIN:   
            // Shared by a new prompt and by "ReDo". The state goes back to TRAIN_NEXT so WGDTask
            // will report TRAIN_CONFIRM, and Okay/ReDo stay disabled until that recording ends.
            state.set(TRAIN_NEXT);      // analog zu Recorded: 
            redoButton.setEnabled(false); // alle Buttons disabled
            okayButton.setEnabled(false);
            (new Thread(new WGDTask())).start(); //neue Wortaufnahme bis Timeout 
          break; 
          // Recording done: only now can the user accept or reject it.
          case TRAIN_CONFIRM: 
            redoButton.setEnabled(true);
          okayButton.setEnabled(true); 
          break;
          // Reached from an empty stack or from the Stop button. It unloads and reloads the user
          // so the newly saved references join the in-memory vocabulary, then returns to WAITING.
          case TRAIN_COMPLETE: 
          { // nur Stop Button ist übrig geblieben
            setResult("Training completed");
            redoButton.setEnabled(false);
            okayButton.setEnabled(false);
            stopButton.setEnabled(false); 
                
            //an dieser stelle nehmen wir einfach den ersten benutzer
            unload_user(trainUser.name);
            try  { load_user(trainUser.name); }           // jetzt mit neuem Vokabular aus der Datenbank
            catch(Exception e) { e.printStackTrace(); setError(e.getMessage()); }
            // With internEvent set, the WAITING pass falls through the switch and the loop waits
            // again.
            state.set(WAITING);
            internEvent = true;
          }//no break here!
        }
        }
      }
    }
  }

  /**
   * The order matters. initComponents must lay out and show the frame first, because the waveform
   * window is placed directly below it and the result window to its right. The FSM thread starts
   * last, after wgd exists, since WGDTask uses wgd.
   */
  public JWDemo() throws Exception
  {
    super("Example Uni DTW RECOGNIZER");  //Fensterüberschrift
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    // Reads the frame position and height that the next steps depend on.
    initComponents();
    WinInfo WI = gloPa.getWinInfo("UttPlot");
    wV.setPreferredSize(new Dimension(WI.xsize,WI.ysize));
    wvf.setSize(WI.xsize,WI.ysize);
    wvf.setLocation(getX(),getY()+getHeight());
    resdisplay = new ResDisplay(gloPa);
    resdisplay.setLocation(wvf.getX()+wvf.getWidth(),wvf.getY()); 
    // Recorder with the current settings; it gets this frame and the level meter as listener.
    wgd = new WGD(gloPa);
    wgd.setJWDemo(this);
    wgd.addListener(getJMeter());
    // From here on, button presses are handled by the FSM thread.
    fsmThread = new Thread(fsm);
    fsmThread.start();
  }


  void initComponents()
  {
    // The size taken from the "WDemo" window info is replaced by pack() at the end, which sizes
    // the frame to its components.
    WinInfo WI = gloPa.getWinInfo("WDemo");
    setLocation(WI.xloc,WI.yloc);
    setSize(WI.xsize,WI.ysize);
    setBackground(Color.lightGray);
    
    mainMenu = new MainMenu(this);
    mainMenu.setEnableRecogAgain(gloPa.AutoWrite());

    setJMenuBar(mainMenu.getMenuBar());

    Font font = new Font("SansSerif", Font.PLAIN, fontSize);
    label.setFont(font);
    label.setPreferredSize(new Dimension(400,70));
    label.setHorizontalAlignment(JLabel.CENTER);
    fehlerMeldungen.setLineWrap(true);
    fehlerMeldungen.setEditable(false);
    fehlerMeldungen.setBorder(new LineBorder(Color.darkGray));

    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(0,1));
    JPanel buttonPane = new JPanel();
    startButton.setToolTipText("Start or stop recognition");
    redoButton.setToolTipText("trainings mode: reject this utterance, prompt again");
    okayButton.setToolTipText("trainings mode: accept this utterance as new reference");
    stopButton.setToolTipText("trainings mode: stop training");
    // The buttons fire their label as the action command, which actionPerformed compares with the
    // same text fields. Renaming a button therefore also changes the command it sends.
    startButton.addActionListener(this);
    redoButton.addActionListener(this); redoButton.setEnabled(false);
    okayButton.addActionListener(this); okayButton.setEnabled(false);
    stopButton.addActionListener(this); stopButton.setEnabled(false);
    buttonPane.add(startButton);
    buttonPane.add(redoButton);
    buttonPane.add(okayButton);
    buttonPane.add(stopButton);
 
    panel.add(label);
    panel.add(buttonPane);
    panel.add(fehlerMeldungen);

    JPanel centerPanel=new JPanel();
    centerPanel.setLayout(new BorderLayout());
    centerPanel.add(panel,BorderLayout.CENTER);
    centerPanel.add(wordListPanel,BorderLayout.WEST);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(centerPanel,BorderLayout.CENTER);

    meter.setPreferredSize(new Dimension(60,70));
    getContentPane().add(meter,BorderLayout.EAST);

    // Checkboxes fill six columns, and further rows are added as needed.
    userpanel.setLayout(new GridLayout(0,6));//6 spalten -- den rest regelt grid
    getContentPane().add(userpanel,BorderLayout.SOUTH);

    // check for new speaker to create user list and add it
    // to the user button panel
    AllUserButton();

    // Must come after all components and the user panel are added; setVisible follows so the
    // constructor can read the final geometry.
    pack(); // Fenstermasse den Komponenten anpassen

    setVisible(true);
  }

  void setResult(String result) { label.setText(result); }

  void setError(String result) { fehlerMeldungen.setText(result); }


  /**
   * Parses the arguments, loads the settings (or falls back to a minimal set), builds the window
   * and, with -u, preloads that user. A flag with a missing value throws from args[++i], and any
   * unknown flag exits with status 1.
   */
  static public void main(String args[]) throws Exception 
  {


    System.out.println("DTW Recognizer "+VERSION);

    for (int i=0; i<args.length; i++) 
    {
      // "-u name" preloads that speaker after the window exists; "-p" takes no value and does
      // nothing.
      if ( args[i].equals("-u") ) { user_name = args[++i]; }
      else if ( args[i].equals("-p") )               { /* accepted, ignored */ }
      else if ( args[i].equals("-d") )
      {
        //Check path format
        String path = args[++i];
        // Ensures a trailing separator, e.g. "db" → "db/" on Unix, so plain concatenation builds
        // paths inside it.
        if (!path.endsWith(FS))
          path+=FS;

        //set userdb path
        UserDB.setAbsolutePath(path);
        // For example "-d /data" makes the ini file "/data/lormetix.ini".
        iniFile = UserDB.getAbsolutePath()+iniFile;
      }

      else 
      {
        System.out.println("unknown Argument: " + args[i]);
        System.exit(1);
      }
    }

    try 
    { 
      // Must run before the constructor, because the window sizes and the recorder are built from
      // gloPa.
      configuration = gloPa.load(iniFile); 
    }
    catch (Exception ex)
    {
      System.out.println("Could not load ini file "+iniFile);
      // The fallback holds only three items, filled from the current defaults, so the settings
      // dialog then shows only those.
      configuration = new ConfigItem[3];
      configuration[0] = new ConfigItem("TraceFrame",""+gloPa.TraceFrame());
      configuration[1] = new ConfigItem("Path",gloPa.path());
      configuration[2] = new ConfigItem("ShowWave",""+showWave);
    }
    // Pushes the loaded or fallback items into gloPa; the display flags are then read back from
    // it.
    gloPa.copy(configuration);
    showWave = gloPa.ShowWave();
    showResult = gloPa.ShowResult();

    // The sample rate is set after the window is built, before any recording is made.
    JWDemo wbd = new JWDemo();
    Utterance.setDefaultSampleRate(gloPa.SampFreq());

    // Reference comparison: true only when -u replaced the default string.
    if (user_name!=UNDEFINED) 
    {
      User user=wbd.load_user(user_name);
      user.print();
      wbd.newUserRequest(); // Checkbox des Benutzers setzen
    }
  }

  /**
   * Recognises the utterance that WGDTask just recorded and shows, saves and reports the result.
   * It is called on the FSM thread.
   */
  void recogWord()
  {
    short[] word=wgd.getUtt();
    Utterance test = new Utterance();
    test.InsertWave(word);

    // A second Utterance built from the same samples, so hp_filter and feature extraction on test
    // do not touch the copy that can later be played or stored.
    backupUtt = new Utterance();
    backupUtt.InsertWave(word);

    if ( gloPa.AutoWrite() )
    {
      // The raw wave is written before any filtering. A write failure is only logged, and
      // recognition goes on.
      try { test.WriteWave(autoWriteFile); }
      catch(Exception ex)
      {
        System.out.println("Can not write wave form into file <"+autoWriteFile+">");
      }
    }

    result=recogUtterance(test);
    setResult(result);
    saveUtterance(test, result);
    if (showResult)
    {
      // The flag tells the display whether more than one speaker took part.
      resdisplay.update(rra,active_user.size()>1);
      resdisplay.repaint();
      resdisplay.setVisible(true);
    }
    else resdisplay.setVisible(false);
  }

  /** recognizes a recorded wave file (recogAgain, recogFiles) */
  void recogFile(String name) throws Exception
  {
    // Recognises a wave file read from disk. Unlike recogWord it leaves backupUtt and the autosave
    // untouched, and read errors go to the caller.
    Utterance test = new Utterance();
    test.ReadWave(name);
    result=recogUtterance(test);
    setResult(result);
    System.out.println(name+" -> "+result);
    resdisplay.update(rra,active_user.size()>1);
    resdisplay.setVisible(showResult);
  }

  /**
   * based on the settings in gloPa calculates features
   * and recognizes the given utterance
   */
  String recogUtterance(Utterance test)
  {
    // The processing order — filter, features, optional interpolation to TraceFrame frames, mean
    // subtraction — must match what load_user and saveTrainUtterance do to the references, or the
    // DTW distances are not comparable.
    if (gloPa.UseFilter())test.hp_filter();
    test.GetFeat();
    test.Print();
    // A TraceFrame of 0 or less keeps the natural frame count.
    if (gloPa.TraceFrame()>0)test.Interpol(gloPa.TraceFrame());
    if (gloPa.SubMean())test.SubtractFeatMean();
    // Reapplied on every call so changes in the settings dialog take effect on the next utterance.
    setDTWParameter();
    result=getResult(test);
    return result;
  }

  /**
   *
   * Saves an utterance an his recognized transcription
   * in gloPa.savePath/username/in#XX.wav in#XX.mlf
   * according to UserDB methods
   */
  void saveUtterance(Utterance test, String result)
  {
    //Autosave has to be enabled in the setings
    if(!gloPa.AutoSave())return;
        
    // Recordings are filed under the single active user; with none or several active they go to
    // "unknown".
    String saveUser="unknown";
    if (active_user.size() == 1)
    {
      saveUser=((User)active_user.elementAt(0)).name;
    }

    // -1 is treated as a missing directory: the save root and the user folder are created and the
    // lookup is repeated.
    int saveIndex = UserDB.freeIndexUserWord("in", gloPa.savePath(), saveUser);
    if (saveIndex == -1) {
      UserDB.makeDir(gloPa.savePath());
      UserDB.makeUser(gloPa.savePath(), saveUser);
      saveIndex = UserDB.freeIndexUserWord("in", gloPa.savePath(), saveUser);
    }

    // For example, with save path "save", user "u1" and index 4 this gives ".../save/u1/in#4.wav",
    // and the MLF below is "in#4.mlf".
    String saveWave=UserDB.getAbsolutePath()+gloPa.savePath()+FS+saveUser+FS+"in#"+saveIndex+audioFileExtension;
    System.out.println("Save wave form into file "+saveWave);
    try { test.WriteWave(saveWave);}
    catch(Exception ex)
    {
      setError(ex.getMessage());
    }

    String saveMlf=UserDB.getAbsolutePath()+gloPa.savePath()+FS+saveUser+FS+"in#"+saveIndex+mlfFileExtension;
    System.out.println("Save MLF into file "+saveMlf);
    Mlf mlf=new Mlf();
    // The transcription file is written even when the wave write failed; it records the wave path
    // with the recognised label.
    mlf.updateEntry(saveWave, result);
    mlf.save(saveMlf);
  }

  /**
   * Asks every active user for their best match and keeps the one with the lowest score. With no
   * active users it returns UNDEFINED and rra stays empty.
   */
  String getResult(Utterance test)
  {
    double best = Double.MAX_VALUE;
    String result = UNDEFINED;
    String found;
    int i;
    User user;
        
    // Cleared first so the display never mixes candidates from two utterances.
    rra.clear();
    for (i=0; i<active_user.size(); i++)                  // suche nach bestem Match
    {
      System.out.println("=");
      user=(User) active_user.elementAt(i);
      System.out.println(user.name+"   ===========================");
      found=user.compare(test);
      user.PrintScore();
      user.CopyResult(rra);
      System.out.println(" -> "+found);

      // Strict less-than: on a tie, the user earlier in active_user wins.
      if (user.getBestScore() < best) {result = found; best = user.getBestScore();} // neues Minimum
    }
    return result;
  }

  /**
   * Unloads only the first active user with that name; an unknown name does nothing.
   */
  public void unload_user(String name)
  {
    int i;
    String user_name;
    for (i=0; i<active_user.size(); i++) 
    {
      user_name=((User) active_user.elementAt(i)).name;
      if (verbose>1) System.out.println(user_name + " =? " + name);
      if (user_name.equals(name))
      {
        unload_user(i);
        return;
      }
    }
  }

  /**
   * The words are removed from the list panel while the user is still reachable, then the entry is
   * dropped. The index must be valid.
   */
  public void unload_user(int index)
  {
    pruneVocList((User)active_user.elementAt(index)); 
    active_user.removeElementAt(index);
  }

  /**
   * Reads the user from the database path and prepares each reference the same way recogUtterance
   * prepares a test utterance (interpolation, optional mean subtraction). It then adds the user
   * and its words to the list.
   */
  public User load_user(String name) throws Exception
  {
    Utterance nu;
    User user;
    Enumeration e;

    user=new User(name,gloPa.path());
    if (verbose>0) user.print();
    if (user.wordCount() > 0 ) 
    {
      e=user.enumerator();
      while(e.hasMoreElements()) 
      {
        nu=(Utterance)e.nextElement();
        // Called with the raw TraceFrame value; references and tests must end up with matching
        // frame counts when interpolation is on.
        nu.Interpol(gloPa.TraceFrame());
        if (gloPa.SubMean())nu.SubtractFeatMean();            
        if (verbose>0) System.out.println(nu);
      }
    }
    active_user.addElement(user);

    extendVocList(user);

    return user;
  }

    

  /**
   * Linear search by name; returns -1 when the user is not loaded.
   */
  public int getActiveUserIndex(String name) 
  {
      
    int i;
    String user_name;
    for (i=0; i<active_user.size(); i++) 
    {
      user_name=((User) active_user.elementAt(i)).name;
      if (user_name.equals(name))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Rebuilds one checkbox per speaker directory, pre-checked for speakers already loaded, each
   * wired to itemStateChanged.
   */
  public void AllUserButton()
  {
    String names[];
    names=null;
   
    // read list of speaker directories and create
    // a user button panel after adding all speaker as buttons
    try 
    { 
      names = UserDB.SpeakerList(gloPa.path()); 
    } 
    catch(Exception e)
    {
      // If the database path cannot be listed, the user may create it. Declining returns and
      // leaves the old checkboxes in place.
      YesNoDialog dlg = new YesNoDialog(this,"Create new user directory at"+gloPa.path()+"?");
      dlg.setVisible(true);
      if ( !dlg.getResult() ) return;
      UserDB.makeDir(gloPa.path());
      names = UserDB.SpeakerList(gloPa.path()); 
    }

    userpanel.removeAll();
    for (int i=0; i<names.length; i++)
    {
      Checkbox cb;
      // Keeps the panel in step with active_user after a rebuild.
      if ( getActiveUserIndex(names[i])>-1 ) cb=new Checkbox(names[i],true);
      else cb=new Checkbox(names[i],false);
      cb.setBackground(Color.lightGray);
      cb.addItemListener(this);
      userpanel.add(cb); 
    }
  }

  /**
   * Dispatches menu and button commands by their action command string. Every exception from any
   * branch ends in the catch at the bottom and is shown in the error area.
   */
  public void actionPerformed( ActionEvent event)
  {
    try {
      String cmd = event.getActionCommand();
      /*DEBUG*/System.out.println(cmd);

      //InfoUser
      if ( cmd.equals("InfoUser") )
      {
        String result = "*********************************************************\n";
        if ( active_user.size()>0 )
        {
          for (int i=0; i<active_user.size(); i++ ) 
          {
            result += UserDB.infoString(gloPa.path(),((User)active_user.elementAt(i)).name);
            result += active_user.elementAt(i);
          }
        }
        else result += "No active user";
        result += "*********************************************************\n";

        // print list on screen

        InfoBox ib=new InfoBox(this,result,410,250,true);
        ib.setVisible(true);
        return ;
      }

      // Y-Button

      else if ( cmd.equals("OnOff") | cmd.equals(startButtonText) ) 
      {
        synchronized(state) 
        {
          // Start toggles only between WAITING and RECORDING; in any training state it is ignored.
          if ( state.get()==WAITING )
          {
            state.set(RECORDING);
            state.notify();
          }
          else if ( state.get()==RECORDING )
          {
            state.set(WAITING); 
            state.notify();
          }
        }
        return ;
      }


      else if ( cmd.equals(stopButtonText) )
      {
        synchronized(state) 
        {
          // Ends training at the next FSM wake-up, whatever prompts remain.
          state.set(TRAIN_COMPLETE);
          state.notify();  
        }
        return ;
      }


      else if ( cmd.equals(okayButtonText) ) 
      {
        // Saves the utterance still held by wgd before the FSM moves on and records the next
        // prompt.
        saveTrainUtterance();
        synchronized(state)
        {
          state.set(TRAIN_NEXT);
          state.notify();
        }
        return ;
      }

      else if ( cmd.equals(redoButtonText) ) 
      {
        synchronized(state)
        {
          // The FSM re-records under the same uttName, since TRAIN_AGAIN does not pop the stack.
          state.set(TRAIN_AGAIN);
          state.notify();
        }
        return ;
      }

      else if ( cmd.equals("recogAgain") )
      {
          // Needs "in.wav" from an earlier live recognition with AutoWrite on; a missing file ends
          // in the catch.
          recogFile(autoWriteFile);
          return;
      }
      
      else if ( cmd.equals("recogFiles") )
      {
          JFileChooser chooser = new JFileChooser(".");
          chooser.setMultiSelectionEnabled(true);
          // Files are recognised in selection order. An exception on one file skips all the later
          // ones.
          if ( chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION )
            for (File f : chooser.getSelectedFiles()) recogFile(f.getPath());
          return;
      }
      // NewUser

      else if ( cmd.equals("NewUser") )
      {
        NameDialog nd =new NameDialog(this,"User name ");
        nd.setVisible(true);
        // An empty name means the dialog was cancelled or left blank; nothing is created.
        if ( nd.getResult().length()!=0 ) 
        {
          UserDB.makeUser(gloPa.path(),nd.getResult());
          newUserRequest();
        }
        return ;
      }


      // RenameUser

      else if ( cmd.equals("RenameUser") )
      {

        SelectionBox nd = new SelectionBox(this,"Select user to rename",UserDB.getSpeakerList(gloPa.path()));
        nd.setVisible(true);
        String oldname = nd.getResult();
        String newname = nd.getLabelText();
        // Does nothing when either name is missing or unchanged.
        if ( (newname!=null) && (oldname!=null) && !newname.equals(oldname) ) {

          if ( UserDB.renameUser(gloPa.path(),oldname, newname))
          {
            newUserRequest();
          }
          else
            setError("Could not rename "+oldname+" -> "+newname);
          return;
        }
      }

      // RemoveUser

      else if ( cmd.equals("RemoveUser") )
      {

        SelectionBoxDel nd = new SelectionBoxDel(this,"Remove User",UserDB.getSpeakerList(gloPa.path()));
        nd.setVisible(true);
        String name = nd.getResult();
        if ( name==null )
        {
          setError("Please select user to remove");
          return;
        }
        else
        {
          int fileCount = UserDB.fileCountForUser(gloPa.path(), name);
          // Removal is allowed only for a count of 0 or 1 files; a negative count means the user
          // directory was not found.
          if(fileCount > 1)
          {
            setError("User "+name+" is not empty! First delete all files");
            return;
          }else if(fileCount < 0)
          {
            setError("User "+name+" does not exist");
            return;
          }
          if (!UserDB.deleteUser(gloPa.path(), name) )
          {
            InfoBox ib = new InfoBox(this,"Could not delete User <"+name+">");
            ib.setVisible(true);
            return;
          }
          // An active user is also unloaded, so its words leave the list.
          if ( getActiveUserIndex(name)>-1 ) unload_user(name);
          newUserRequest();
        }
      }

      // Durations

      else if ( cmd.equals("Durations") )
      {
        String destFile = "duration.dat";
        try 
        {
          // Written to the working directory, replacing any earlier file.
          PrintWriter dout = new PrintWriter(new FileOutputStream(new File(destFile)));
          dout.print(UserDB.getAllDurations(gloPa.path()));
          dout.close();
          JOptionPane.showMessageDialog(this,"Saved information in file "+destFile);
        } 
        catch(Exception ex)
        {
          System.out.println("Can not open file <"+destFile+">");
          ex.printStackTrace();
        }

        return ;
      }


      // Settings

      else if ( cmd.equals("Settings") )
      {
        MyDialog dlg = new MyDialog(this,configuration);
        dlg.setVisible(true);
        // Reads the edited items back once setVisible returns.
        gloPa.update(configuration);
        // A changed speaker path needs a new checkbox row. The flag is cleared so the next
        // settings change is judged on its own.
        if ( gloPa.Cpath ) //changed local path
        {
          gloPa.Cpath = false;
          newUserRequest();
        }
        mainMenu.setEnableRecogAgain(gloPa.AutoWrite());
        return ;
      }

      // Save

      else if ( cmd.equals("Save") )
      {
        gloPa.save(iniFile,configuration);
        return ;
      }

      // ResetSettings

      else if ( cmd.equals("ResetSettings") )
      {
        // Fresh defaults; the dialog items are then overwritten to match.
        gloPa = new GlobalParams(System.getProperty("os.name"));
        gloPa.reflect(configuration); //copy gloPa values into configuration
        newUserRequest();
        return ;
      }

      // ReloadSettings

      else if ( cmd.equals("ReloadSettings") )
      {
        try 
        { 
          System.out.println("ReloadSettings");
          // Unlike the startup load, a failure here keeps the current settings and only logs.
          configuration = gloPa.load(iniFile); 
          gloPa.copy(configuration);
          newUserRequest();
        }
        catch(Exception ex)
        {
          System.out.println("Could not load ini file "+iniFile);
        }
        return ;
      }


      // Exit

      else if ( cmd.equals("Exit") )
      {
        YesNoDialog dlg = new YesNoDialog(this,"Really exit program?");
        dlg.setVisible(true);
        if ( dlg.getResult() )
        {
          setVisible(false);
          dispose();
          System.out.println("");
          System.exit(0);
        }
        return ;
      }


      else if ( cmd.equals("verbosePlus") )
      {
        verbose++;
        System.out.println("verbose = "+verbose);
        User.SetVerbose(verbose);
        return ;
      }

      else if ( cmd.equals("verboseMinus") )
      {
        verbose--;
        // Keeps the level at zero or above.
        if ( verbose < 0 ) verbose=0;
        System.out.println("verbose = "+verbose);
        User.SetVerbose(verbose);
        return ;
      }

      else if ( cmd.equals("ShowWave") )
      {
        showWave=!showWave;
        return ;
      }

      else if ( cmd.equals("singleWord") )
      {
        singleWord=!singleWord;
        return ;
      }

      else if ( cmd.equals("ShowResult") )
      {
        showResult=!showResult;
        System.out.println("showResult = "+showResult);
        return ;
      }



      // Help

      else if ( cmd.equals("Help") )
      {
        InfoBox ib=new InfoBox(this,helpText,300,150);
        ib.setVisible(true);
        return ;
      }


      // About

      else if ( cmd.equals("About") )
      {
        InfoBox ib=new InfoBox(this,"\n \n"+"Example Uni DTW\n"+"Version "+VERSION,300,150);
        ib.setVisible(true);
        return ;
      }

      // Rebuild All
      else if( cmd.equals("RebuildAll"))
      {
        UserDB.rebuildAllFeatureFiles(gloPa.path(), gloPa.UseFilter());
        return;
      }
      // Sort Words
      else if( cmd.equals("SortWord"))
      {
        // Handled before the general "...Word" branch below, which would otherwise demand exactly
        // one active user just to sort the list.
        wordListPanel.sort();
        return;
      }



      // word list commands, only for a single active user
      else if ( cmd.endsWith("Word"))
      {
        if( verbose > 1)
          System.out.println("active_user.size: "+active_user.size());
        // Every other command ending in "Word" works on one speaker's files, so exactly one user
        // must be checked.
        if( active_user.size() > 1 )
        {
          InfoBox ib = new InfoBox(this,"only 1 user should be active");
          ib.setVisible(true);
          return;
        }
        else if ( active_user.size() <= 0)
        {
          InfoBox ib = new InfoBox(this,"Select an user checkbox");
          ib.setVisible(true);
          return;
        }
        //an dieser stelle nehmen wir einfach den ersten benutzer
        String wu_name = ((User)active_user.elementAt(0)).name;

        // Neues Wort
        if ( cmd.equals("NewWord") )
        {
          System.out.println("NewWord");

          // A false return from readVoc is taken to mean a word list was read, so training begins.
          if ( !trainer.readVoc(this)  ) 
          { // Trainer hat Liste von auszusprechenden Worten eingelesen
            trainNewWords();
          }
        }

        else if ( cmd.equals("NewListWord") )
        {
          System.out.println("NewListWord");

          //choose txt file
          JFileChooser chooser = new JFileChooser();
          ExampleFileFilter filter = new ExampleFileFilter();
          filter.addExtension("txt");
          filter.setDescription("Textfiles");
          chooser.setFileFilter(filter);
          int returnVal = chooser.showOpenDialog(this);
          if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
            //check filetype
            int fileLen=(chooser.getSelectedFile().getName()).length()-3;
            // Compares the last three characters of the name, e.g. "list.txt" has length 8, so the
            // check reads from index 5 and gets "txt". A name shorter than three characters makes
            // substring throw.
            if((chooser.getSelectedFile().getName()).substring(fileLen).equals("txt"))
            {
              // The path is built from the chooser's directory and the file name.
              newListWordFile=chooser.getCurrentDirectory()+FS+chooser.getSelectedFile().getName();
              System.out.println(newListWordFile);

              trainer.readVoc(newListWordFile);
              trainNewWords();
            }
            else
              JOptionPane.showMessageDialog(this.getParent(), "Bitte w\u00e4hlen Sie eine .txt Datei.", "Fehler", JOptionPane.ERROR_MESSAGE);
          }
        }

        //Calculate new features 
        else if(cmd.equals("RebuildFeatureFilesWord"))
        {
          // Recomputes the feature files from the stored waves, then reloads the user so the new
          // features are used.
          UserDB.rebuildFeatureFiles(gloPa.path(),wu_name,gloPa.UseFilter());
          unload_user(wu_name);
          load_user(wu_name);
        }

        // Wort löschen, umbenennen, speichern, abspielen
        else if ( cmd.endsWith("Word") )
        {

          if ( cmd.equals("RemoveWord") )
          {
            System.out.println("RemoveWord");
            // Each selected word is removed in three places: the list panel, the files on disk and
            // the in-memory user.
            Object words[]=wordListPanel.getWordList().getSelectedValues();
            if(words.length >0 ){
              for(int i=0;i<words.length;i++){
                System.out.println("removing "+(String)words[i]);
                wordListPanel.remove((String)words[i]);
                UserDB.deleteUserWord((String)words[i], gloPa.path(), wu_name);
                ((User)active_user.elementAt(0)).removeWord( (String)words[i]);
              }
            }
            else
            {
              InfoBox ib = new InfoBox(this,"Select words to remove");
              ib.setVisible(true);
            }
          }

          else if ( cmd.equals("ClearWord") )
          {
            System.out.println("ClearWord");
            YesNoDialog dlg = new YesNoDialog(this,"Really remove all words?");
            dlg.setVisible(true);
            if (dlg.getResult())
            {
              UserDB.deleteUserWords(gloPa.path(), wu_name);
              unload_user(wu_name);
              load_user(wu_name);
            }
          }

          else if ( cmd.equals("StoreLastWord") )
          {
            System.out.println("StoreLastWord");
            if ( backupUtt == null ) { setError("StoreLastWord: No previous utterance available"); return;}
            // The word name is the label of the last recognition. For example result "yes" with
            // free index 2 writes "yes#2.wav" and "yes#2.cep" in the user's folder.
            int index=UserDB.freeIndexUserWord(result, gloPa.path(), wu_name);
            System.out.println("next free index for "+result+" is: "+index);
            String base = UserDB.getAbsolutePath()+gloPa.path()+FS+wu_name+FS+result+"#";
            System.out.println("Base: "+base);
                
            // The wave is saved raw; hp_filter below then changes backupUtt itself before the
            // features are taken.
            backupUtt.WriteWave(base+index+audioFileExtension);
                
            if ( gloPa.UseFilter()) backupUtt.hp_filter();
            backupUtt.GetFeat();
            backupUtt.Print();
            backupUtt.WriteFeatHtk(base+index+".cep");
          }

          else if ( cmd.equals("PlayLastWord") )
          {
            if ( backupUtt == null ) { setError("PlayLastWord: No previous utterance available"); return;}
            backupUtt.play();
          }
          else if ( cmd.equals("RenameWord") )
          {
            System.out.println("RenameWord");
            // Only the first selected word is renamed; the dialog starts with its current text.
            String word = (String)wordListPanel.getWordList().getSelectedValue();
            if ( word!=null )
            {
              NameDialog nd =new NameDialog(this,"Rename Word");
              nd.tf.setText(word);
              nd.setVisible(true);
              // An empty result means cancel. Otherwise the list, the files and the in-memory user
              // all get the new name.
              if ( nd.getResult().length()!=0 ) 
              {
                System.out.println("rename "+word);
                wordListPanel.remove(word);
                wordListPanel.add(nd.getResult());
                UserDB.renameUserWord(nd.getResult(),word,gloPa.path(),wu_name);
                ((User)active_user.elementAt(0)).renameWord(nd.getResult(), word);
              }
            }
            else 
            {
              InfoBox ib = new InfoBox(this,"Select word to rename");
              ib.setVisible(true);
            }
          }
        }
      }
      else
        System.out.println("Unknown Command: "+cmd);
    }
    catch (Exception e) {
      // Shows only the message text; the stack trace goes to the console.
      setError(e.getMessage());
      e.printStackTrace();
    }
  }


  /**
   * Adds a text field preset to "new" to the frame's south area. Pressing Enter in it sends its
   * text to actionPerformed as the command.
   */
  public void new_user()
  {
    System.out.println("get user name");
    java.awt.TextField tf = new TextField("new");
    tf.addActionListener(this);
    add("South",tf);
    repaint();
  }
    
  /**
   * Adds every vocabulary word of the user to the shared word list.
   */
  void extendVocList(User user)
  {
    String voc[] = user.getVocabulary();
        
    for(int i=0;i<voc.length;i++){
        wordListPanel.add(voc[i]);
    }
  }
    
  /**
   * Removes every vocabulary word of the user from the shared word list.
   */
  void pruneVocList(User user)
  {
    String voc[] = user.getVocabulary();
        
    for(int i=0;i<voc.length;i++){
        wordListPanel.remove(voc[i]);
    }
  }
  
  /**
   * Checking a speaker box loads that user, and unchecking unloads it, so the checkboxes drive
   * active_user.
   */
  public void itemStateChanged(ItemEvent e)
  {
    Checkbox cb = (Checkbox) e.getItemSelectable();
    String name = cb.getLabel();

    if (cb.getState())
    {
      System.out.println("load user "+name);
      try {
        load_user(name);
      } 
      catch (Exception ex)
      {
        System.out.println("user not found");
        // The box is unchecked again when loading fails, so it does not show a user that is not
        // loaded.
        cb.setState(false);
      }
    } 
    else //unload user & his voc
    {
      System.out.println("unload user "+name);
      // Unloading also removes that user's words from the list.
      unload_user(name);
    }
  }
}
