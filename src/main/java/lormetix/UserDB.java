/*
 * Manages a file-system store in which each user (speaker) is a directory under a database path,
 * holding recordings named like word#index.ext plus a log text file. Most methods prepend the
 * shared static absolutePath to the relative path they receive, then list, create, rename or
 * delete entries in that user directory, and several record the change through appendLog.
 * appendLog and infoString skip the prefix when the path already starts with absolutePath, because
 * rebuildFeatureFiles, deleteUserWords, deleteUserWord, renameUserWord and info pass them a path
 * that is already prefixed. All state is static and shared, so setAbsolutePath should run before
 * the other calls.
 */
package lormetix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

public class UserDB
{

  static String FS = System.getProperty( "file.separator" );
  /**
   * Name of the per-user log file; deleteUserWords keeps it and deleteUser treats a directory
   * holding only this file as empty.
   */
  static String logFileName = "userlog.txt";
  /**
   * Any value above zero makes the listing and delete loops print each file name they handle.
   */
  static int verbose = 0;

  /**
   * Prefix joined directly onto every relative path, with no separator added, so it must end where
   * the relative path begins.
   */
  static String absolutePath = "";

  static void setAbsolutePath( String name )
  {
    absolutePath = name;
  }

  static String getAbsolutePath()
  {
    return absolutePath;
  }


  static String []  getSpeakerList( String path )
  {
    return SpeakerList( path );
  }


  /**
   * Returns the entry names of the database directory, one per speaker, and throws a
   * RuntimeException when that directory does not exist.
   */
  static String []  SpeakerList( String path )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File refdir = new File( path );

    if ( !refdir.exists() )
    {
      System.out.println( "Can't find directory " + path );
      throw new RuntimeException( "No such directory" );
    }

    String [] files = refdir.list();
    for (int i=0; i< files.length; i++)
      if ( verbose>0 )
        System.out.println( "SpeakerList:  " + files[i] );

    return files;

  } // SpeakerList


  /**
   * Does nothing when the user directory already exists; otherwise creates it and writes a new log
   * holding the creation date and the operating system name.
   */
  static void makeUser( String path , String name )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File newuser = new File( path + FS + name );

    if ( newuser.exists() )
    {
      System.out.println( "User " + name + " already exists" );
      return;
    }

    newuser.mkdir();

    File infoFile = new File( path + FS + name + FS + logFileName );
    PrintWriter dout;
    try {dout = new PrintWriter( new FileOutputStream( infoFile ) );}
    catch (Exception ex)
    {
      System.out.println( "Can not create user log file" );
      return;
    }

    dout.println( "User created on "+(new java.util.Date()) );
    dout.println( "runing under "+System.getProperty( "os.name" ) );
    dout.close();

  } // makeUser


  /**
   * Opens the log in append mode, so each call adds one line after the existing text; any write
   * failure is reported and ignored.
   */
  static void appendLog( String path, String name, String text )
  {
    if ( absolutePath != null && !path.startsWith( absolutePath ) ) // callers in UserDB pass the full path
      path = absolutePath + path;

    try {
      FileWriter out = new FileWriter( path + FS + name + FS + logFileName, true );
      out.write( text+"\n" );
      out.close();
    } catch (Exception ex)
    {
      System.out.println( "Can not append user log file" );
      return;
    }

  } // appendLog


  static void makeDir( String path )
  {
    if ( absolutePath != null )
      path = absolutePath + path;
    File newdir = new File( path );
    newdir.mkdir();
    System.out.println( "New directory created: "+ newdir.getAbsolutePath() );
  } // makeDir


  /**
   * The path is prefixed here and again checked by infoString, which leaves it unchanged because
   * it now starts with absolutePath.
   */
  static void info( String path, String name  )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

     System.out.print( infoString( path, name) );
  } // info


  static String infoString( String path, String name )
  {
    if ( absolutePath != null && !path.startsWith( absolutePath ) ) // info passes the full path
      path = absolutePath + path;

    String result = "UserDB Info:\n";
    File user = new File( path + FS + name );

    result += "User:     " + name + "\n";
    result += "Path:     " + path + "\n";
    result += "Abs.Path: " + user.getAbsolutePath() + "\n";
    result += "Lastmod.: " + new java.util.Date(user.lastModified()) + "\n";
    result += "--------------------------------------------"+"\n";

    return result;
  } // infoString


  /**
   * Returns -1 when the user directory is missing; otherwise the number of entries, which includes
   * the log file.
   */
  static int fileCountForUser( String path, String name )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File user = new File( path + FS + name );
    if ( user.exists() )
    {
      String [] files = user.list();

      return files.length;
    }
    return -1;

  } // fileCountForUser


  /**
   * File.delete removes a directory only when it is empty, so the log is removed first when it is
   * the sole entry; any other remaining file makes this return false.
   */
  static boolean deleteUser( String path, String name )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File user = new File( path + FS + name );
    String [] files = user.list();

    if ( (files != null) && (files.length==1) && (files[0].equals( logFileName )) )
    {
      System.out.println( "empty user " + user );
      File infoFile = new File( path + FS + name + FS + logFileName );
      infoFile.delete();
    }

    if ( !user.delete() )
    {
      System.out.println( "could not delete user " + user );
      return false;
    }
    else
      return true;
  }


  /**
   * Renames the user directory inside the same parent and returns false if File.renameTo fails.
   */
  static boolean renameUser( String path, String name, String newname )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File user = new File( path + FS + name );
    File newuser = new File( path + FS + newname );

    if ( !user.renameTo( newuser ) )
    {
      System.out.println( "could not rename user " + user );
      return false;
    }
    else
      return true;

  }

  // recreate .cep files for all speakers of a given database
  static void rebuildAllFeatureFiles( String path , boolean hp )
  {
    // Passes the relative path on, since rebuildFeatureFiles adds the prefix itself.
    String [] speakers = getSpeakerList( path );
    for (int i=0; i<speakers.length; i++)
    {
      rebuildFeatureFiles( path, speakers[i], hp );
    }

  } // rebuildAllFeatureFiles


  /**
   * For each .wav file the Utterance calls run in order ReadWave, hp_filter when hp is set,
   * GetFeat and WriteFeatHtkNe; a file that fails to read is skipped.
   */
  static void rebuildFeatureFiles( String path, String user, boolean hp )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File userdir = new File( path + FS + user );

    if ( !userdir.exists() )
    {
      System.out.println( "Can't find directory " + path+FS+user );
      return;
    }

    String [] files = userdir.list();
    for (int i=0; i<files.length; i++)
    {
      if ( files[i].endsWith(".wav") )
      {
        String source = path + FS + user + FS + files[i];
        System.out.print( "working on "+source );
        // Drops the four characters of ".wav" and adds ".cep", so "yes#0.wav" becomes "yes#0.cep"
        // beside the source.
        String dest = source.substring( 0,source.length()-4 )+".cep";
        System.out.println( " -> "+dest );
        Utterance test = new Utterance();
        try {test.ReadWave( source );}
        catch (Exception ex){ continue; }
        if (hp) test.hp_filter();
        test.GetFeat();
        test.WriteFeatHtkNe( dest );
      }
    }

    String text = "rebuild feature files " + new java.util.Date() + "\n";
    text += "high pass = " + hp;
    appendLog( path, user , text );

  } // rebuildFeatureFiles


  /**
   * Each speaker's lines get its position and a space as prefix, for example "0 " for the first
   * speaker.
   */
  static String getAllDurations( String path )
  {
    String r = "";
    String [] speakers = getSpeakerList( path );

    for (int i=0; i<speakers.length; i++)
      r += getDuration( path, speakers[i],  i+" " );
    return r;
  }


  /**
   * Returns null when the user directory is missing; otherwise one line per readable .wav file
   * with prefix, user, transcript and wave length.
   */
  static String getDuration( String path, String user, String pre )
  {
    String r = "";
    if ( absolutePath != null )
      path = absolutePath + path;
    File userdir = new File( path + FS + user );

    if ( !userdir.exists() )
    {
      System.out.println( "Can't find directory " + path+FS+user );
      return null;
    }

    String [] files = userdir.list();
    for (int i=0; i<files.length; i++)
    {
      if ( files[i].endsWith(".wav") )
      {
        String source = path + FS + user + FS + files[i];
        Utterance test = new Utterance( files[i] );
        try {test.ReadWave( source );}
        catch (Exception ex){ continue; }
        System.out.println( source+" "+test.getWaveLength());
        r+= pre+user+" "+test.GetTranscript()+" "+ test.getWaveLength()+"\n";
      }
    }
    return r;
  }

  /**
   * Deletes every entry except the log file, then records the removal in that log.
   */
  static void deleteUserWords( String path, String user )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File userdir = new File( path + FS + user );

    if ( !userdir.exists() )
    {
      System.out.println( "Can't find directory "+ path+FS+user );
      return;
    }

    String [] files = userdir.list();
    for (int i=0; i<files.length; i++)
    {
      if ( !files[i].equals( logFileName ) )
      {
        if ( verbose>0 )
          System.out.println( "deleting " + files[i] );

        File word = new File( path+FS+user+FS+files[i] );
        if ( !word.delete() )
             System.out.println( "could not delete word "  );
      }
    }

    appendLog( path, user, "removed all words "+new java.util.Date() );

  } // deleteUserWords


  /**
   * Matches names starting with word followed by '#', so deleting "yes" removes "yes#0.wav" and
   * "yes#0.cep" but not "yesno#0.wav".
   */
  static void deleteUserWord( String word, String path, String user )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File userdir = new File( path + FS + user );

    if ( !userdir.exists() )
    {
      System.out.println( "Can't find directory "+ path+FS+user );
      return;
    }

    String [] files = userdir.list();
    for (int i=0; i<files.length; i++)
    {
      if ( files[i].startsWith( word+"#" ) )
      {
        if ( verbose>0 )
          System.out.println( "deleting " + files[i] );

        File file = new File( path+FS+user+FS+files[i] );

        if ( !file.delete() )
          System.out.println( "could not delete file " + files[i] );
        else
          appendLog( path, user, "removed "+ files[i] + "   "+ (new java.util.Date())  );
      }
    }

  } // deleteUserWord




  /**
   * Only names starting with word and '#' are renamed, and each rename is logged under its new
   * name.
   */
  static void renameUserWord( String newWord, String word, String path, String user )
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File userdir = new File( path + FS + user );

    if ( !userdir.exists() )
    {
      System.out.println( "Can't find directory "+ path+FS+user );
      return;
    }

    String [] files = userdir.list();
    for (int i=0; i<files.length; i++)
    {
      if ( files[i].startsWith( word+"#" ) )
      {
        if ( verbose>0 )
          System.out.println( "rename " + files[i] );

        File file = new File( path+FS+user+FS+files[i] );

        // replace only the leading word, keep index and extension
        files[i] = newWord + files[i].substring( word.length() );

        file.renameTo( new File( path+FS+user+FS+files[i] ) );

        appendLog( path, user, "rename "+ files[i] + "   "+ (new java.util.Date())  );
      }
    }

  } // renameUserWord


  static int freeIndexUserWord( String word, String path, String user )
  {
    return  freeIndexUserWord(  word,  path,  user,  "#");
  }


  /**
   * Counts up from 0 and rescans the whole listing for each index until no name starts with word,
   * sep, index and a dot; with "hi#0.wav" and "hi#1.cep" present the result is 2.
   */
  static int freeIndexUserWord( String word, String path, String user , String sep)
  {
    if ( absolutePath != null )
      path = absolutePath + path;

    File userdir = new File( path + FS + user );

    if ( !userdir.exists() )
    {
      System.out.println( "Can't find directory "+ path+FS+user );
      // -1 signals a missing user directory, distinct from any valid index.
      return -1;
    }

    String [] files = userdir.list();

    int index = 0;
    boolean found = false;
    do {
        found = false;
        for (int i=0; i<files.length; i++)
          if ( files[i].startsWith( word+sep+index+"." ) )
          {
            found = true;
            index++;
            break;
          }
    } while ( found );


    return index;

  } // freeIndexUserWord


  /**
   * Returns the name of the directory holding the file: with separator "/", "db/anna/x.wav" gives
   * "db/anna" and then "anna".
   */
  static String extractUserName( String file )
  {
    String start = file.substring(0,file.lastIndexOf( FS ) );
    String name = start.substring(start.lastIndexOf( FS )+FS.length());
    return name;
  }

} //class UserDB
