package lormetix;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
   Contains configuration items and all global parameters of the data 
   collection tool. Values are exchanged with option vectors of ConfigItem objects.
*/
class GlobalParams {
  /**
   * Values here are Integer, Boolean, Color or String, and the class of each default decides how
   * update parses new text and how reflect formats it. Changing a default's type changes how its
   * text is read.
   */
  Hashtable ht;      // store the basic config data
  /**
   * Maps window names to WinInfo. These entries are saved as lines starting with '*' and read back
   * into this table by load.
   */
  Hashtable GCoord;  // store the coordinates of e.g. the windows
  // indicates whether the path was changed
  boolean Cpath = false;
  /** verbosity level */
  static int verbose = 0;
  /** Create the config data object, target: OSS or Solaris */
  GlobalParams( String os ) {
    // basic settings
    ht = new Hashtable();
    GCoord = new Hashtable();
    // general paths, should be given without trailing '/'
    ht.put( "Path", "userdata" );
    ht.put( "savePath", "autosave" );
    ht.put( "vocListPath", "voclists" );
    // some settings for speech process
    ht.put( "TraceFrame", new Integer(50) );
    ht.put( "NRef",  new Integer(3) );
    ht.put( "DeltaOrd",  new Integer(2) );
    // some switches
    ht.put( "ShowWave", new Boolean(true) );
    ht.put( "ShowResult", new Boolean(true) );
    ht.put( "UseFilter", new Boolean(true) );
    ht.put( "Feat", new Boolean(true) );
    ht.put( "DFeat", new Boolean(false) );
    ht.put( "SubMean", new Boolean(false) );
    ht.put( "CityBlock", new Boolean(false) );
    ht.put( "WBDlogFile", new Boolean(false) );
    ht.put( "AutoSave", new Boolean(true) );
    // Colors used in the dialog
    ht.put( "RecogColor", Color.green );
    ht.put( "WaitColor", Color.red );
    ht.put( "TrainColor", Color.magenta );
    // system dependent items
    if( os.equals("Solaris") ) {
      // recording rate
      ht.put( "SampFreq",  new Integer(8000) );
      // data collector: non-interactive mode automatically storing all data
      ht.put( "AutoWrite", new Boolean(true) );
      // arrangement of windows
      GCoord.put( "WDemo", new WinInfo(0,0,500,260)    );
      GCoord.put( "Meter", new WinInfo(500,0,100,280)    );
      GCoord.put( "UttPlot", new WinInfo(625, 0,650, 260)    );
      GCoord.put( "Result",  new WinInfo(625, 265, 500, 300)  );
    } else { // OSS version 
      // recording rate
      ht.put( "SampFreq",  new Integer(16000) );
      // data collector: non-interactive mode automatically storing all data
      ht.put( "AutoWrite", new Boolean(false) );
      // arrangement of windows
      GCoord.put( "WDemo", new WinInfo(0,0,500,250)    );
      GCoord.put( "Meter", new WinInfo(500,0,100,250)    );
      GCoord.put( "UttPlot", new WinInfo(210, 270, 390, 200)   );
      GCoord.put( "Result",  new WinInfo(0, 270, 200, 200)  );
    }
  }
  WinInfo getWinInfo( String name ) {
    return (WinInfo)GCoord.get( name );
  }
  void setWinInfo( String name, WinInfo wi ) {
    GCoord.put( name, wi );
  }
  String path() { return (String)ht.get( "Path" ); }
  String savePath() { return (String)ht.get( "savePath" ); }
  String vocListPath() { return (String)ht.get( "vocListPath" ); }
  /**
   * Unboxing throws NullPointerException if a key is missing. Every key read here is set in the
   * constructor.
   */
  int TraceFrame() { return (Integer)ht.get( "TraceFrame" ); }
  int SampFreq() { return (Integer)ht.get( "SampFreq" ); }
  int NRef() { return (Integer)ht.get( "NRef" ); }
  int DeltaOrd() { return (Integer)ht.get( "DeltaOrd" ); }
  boolean ShowWave() { return (Boolean)ht.get( "ShowWave" ); }
  boolean ShowResult() { return (Boolean)ht.get( "ShowResult" ); }
  boolean UseFilter() { return (Boolean)ht.get( "UseFilter" ); }
  boolean CityBlock() { return (Boolean)ht.get( "CityBlock" ); }
  boolean Feat() { return (Boolean)ht.get( "Feat" ); }
  boolean DFeat() { return (Boolean)ht.get( "DFeat" ); }
  boolean SubMean() { return (Boolean)ht.get( "SubMean" ); }
  boolean WBDlogFile() { return (Boolean)ht.get( "WBDlogFile" ); }
  boolean AutoSave() { return (Boolean)ht.get( "AutoSave" ); }
  boolean AutoWrite() { return (Boolean)ht.get( "AutoWrite" ); }
  Color RecogColor() { 
    return (Color)ht.get( "RecogColor" ); }
  Color WaitColor() { 
    return (Color)ht.get( "WaitColor" ); }
  Color TrainColor() { 
    return (Color)ht.get( "TrainColor" ); }
  
  /** print content - mainly for debugging */
  public void print() {
    System.out.println( "test" );
  }
  /** Save config items and window coordinates to a file. */
  public void save( String name, ConfigItem[] config ) throws Exception {
    if( verbose > 0 )
      System.out.println( name );
    PrintWriter dout = new PrintWriter( new FileOutputStream( new File( name )));
    for( int i = 0; i < config.length; i++ ) {
      if( verbose > 0 )
	System.out.println( config[i].name );
      // The value after the colon is trimmed on load, so the two spaces are not kept.
      dout.println( config[i].name + ":  " + config[i].value );
    }
    // store the coordinates of windows etc.
    Enumeration e = GCoord.keys();
    while( e.hasMoreElements() ) {
      String item = (String)e.nextElement();
      // Window lines are "*name: " plus the WinInfo text. load passes the text after the colon to
      // new WinInfo(String).
      dout.println( "*" + item + ": " + GCoord.get( item ) );
    }
    dout.close();
  }
  /** Load config from a file and create a corresponding option vector. 
   */
  public ConfigItem[] load( String name ) throws Exception {
    if( verbose > 0 )
      System.out.println( name );
    LineNumberReader lnr = new LineNumberReader( new FileReader( name ));
    String line;
    // first scan to get total number of lines (include separator lines!)
    int winItem = 0;
    // A line is not a config item if it starts with '*' or has no ':'. This test must match the
    // skip rules of the second scan, or the array size will not fit. Example: 10 lines with 4
    // window lines and 1 blank line gives 5 items.
    while( (line = lnr.readLine()) != null )
      if( line.startsWith( "*") || line.indexOf( ':' ) < 0 )
	winItem++;
    // After the loop reaches end of file, this is the number of lines read.
    int n = lnr.getLineNumber();
    System.out.println( "#lines: " + n + "  #winItem: " + winItem );
    // allocate memory according to lines that are neither winItem nor separator lines
    ConfigItem[] config = new ConfigItem[ n-winItem ];
    lnr.close();
    // second scan for proper reading of config data
    lnr = new LineNumberReader( new FileReader( name ));
    int index = 0;
    // Reads exactly n lines, so the file must not change between the two scans.
    for( int i = 0; i < n; i++ ) {
      line = lnr.readLine();
      System.out.println( line );
      // Splits at the first colon, so item names cannot contain ':' but values can.
      int p = line.indexOf( ':' );
      if( p < 0 ) // blank or separator line
	continue;
      if( line.startsWith( "*") )
	GCoord.put( line.substring(1,p), new WinInfo( line.substring(p+1).trim()) ); 
      else
	config[index++] = new ConfigItem( line.substring(0,p), line.substring(p+1).trim() );
    }
    lnr.close();
    return config;
  }
  /** Reflect the global parameters to an option vector: the values of 
      known items are filled in as strings from the config object. */
  public void reflect( ConfigItem[] config ) {
    for( int i = 0; i < config.length; i++ ) {
      if( ht.containsKey( config[i].name ) ) {
	Object c = ht.get( config[i].name );
	Class cls = c.getClass();
	// Colors are written in MyColor text form so update can turn them back into a Color with
	// fromName.
	if( cls.getName().equals( "java.awt.Color" ) )
	  config[i].value = MyColor.toString( (Color)c );
	else
	  config[i].value = ""+ht.get( config[i].name );
      } else {
	// Unknown items keep their previous value.
	System.out.println( "Unknown config item "+config[i].name );
      }
    }
 } 
  /** Update the data structure from an options vector.
      Only the changed items (flagged with changed) are updated
      from their newValue; the accepted value is copied back to value. */
  public void update( ConfigItem[] config ) {
    for( int i = 0; i < config.length; i++ ) {
      if( config[i].changed ) {
	if( ht.containsKey( config[i].name ) ) {
	  Object c = ht.get( config[i].name );
	  Class cls = c.getClass();
	  if( verbose > 0 )
	    System.out.println( "c:  " + cls.getName() + "  " + c );
	  
	  // The class of the stored value picks the parser. Bad text for an Integer throws
	  // NumberFormatException, which stops the loop with earlier items already applied. For a
	  // Boolean, any text other than "true" (case ignored) gives false.
	  if( cls.getName().equals( "java.lang.Boolean" ) ) 
	    c = new Boolean( config[i].newValue );
	  else if( cls.getName().equals( "java.lang.Integer" ) )
	    c = new Integer( config[i].newValue );
	  else if( cls.getName().equals( "java.awt.Color" ) )
	    c = MyColor.fromName( config[i].newValue );
	  else
	    c = config[i].newValue;
	  ht.put( config[i].name, c );
	  // set back changed  is treated!
	  config[i].changed = false;
	  // Setback the data for representation in the dialog
	  // since not all value may be accepted.
	  if( cls.getName().equals( "java.awt.Color" ) )
	    config[i].value = MyColor.toString( (Color)c );
	  else
	    config[i].value = ""+c;
	  // Cpath is only set here, never cleared.
	  if( config[i].name.equals("Path") )
	    Cpath = true;
	} else
	  if( GCoord.containsKey( config[i].name ) ) 
	    GCoord.put( config[i].name, new WinInfo( config[i].newValue ));
	  else {
	    System.out.print( "can not use  <" );
	    System.out.println( config[i].name +">: " + config[i].newValue );
	  }
      }
    }
  }
  /** Update the configuration object from an options vector, all
      items are taken from their current value. */
  public void copy( ConfigItem[] config ) {
    for( int i = 0; i < config.length; i++ ) {
      // Marks every item as changed so update applies all of them from value.
      config[i].newValue = config[i].value;
      config[i].changed = true;
    }
    update( config );
  }
}
