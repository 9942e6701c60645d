package lormetix;

import java.io.File;
import java.io.FilenameFilter;

/**
   Allows only files with extension txt as a filename for a vocabulary list.
*/
class ListFileFilter implements FilenameFilter {

  public boolean accept(File dir, String name) {
    // accept only *.txt files
    System.out.println( "name = " + name );
    if( name.endsWith( ".txt" ) )
      return true;
    else
      return false;
  }

}
