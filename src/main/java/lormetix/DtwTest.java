/*
 * Compares two cepstral feature files with dynamic time warping and shows the result as an image.
 * Options set the static state of Dtw (jump width, distance mode, feature flags) before any
 * distance is computed, so every later call uses them. The program prints the DTW distance, builds
 * the matrix of local frame distances, runs dtwPath to get the alignment, optionally writes that
 * path to a text file, and opens a RectDisplay of either the local distances or the accumulated
 * scores.
 */
package lormetix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

 /**
simple test for DTW
   
*/

public class DtwTest {
  
  public static void main(String[] args) throws Exception
    {
      System.out.println("DTW, Version 1.0");
      boolean defFile = true;
      boolean grey = false;
      boolean accu = false;

      // allow arbitrary filenames with command line options
      Utterance ref = new Utterance("Reference");
      Utterance test = new Utterance("Test");
      
      int verbose = 0;
      String pathFile = null;
      for(int i = 0; i < args.length; i++){
        if (args[i].equals("-h")){
          System.out.println("USAGE:  [ ... ] utt1.cep utt2.cep");
          System.out.println("   -v  :  verbose mode                   D=no" );
          System.out.println("   -g  :  grey scale display             D=no" );
          System.out.println("   -a  :  plot accumulated scores        D=no" );
          System.out.println("   -j  :  max. jump width                D=3" );
          System.out.println("   -cb :  use Cityblock distance         D=EUKLID" );
          System.exit(1);
        }
        else if (args[i].equals("-j")){
          // -j reads the following argument as its value, so the index skips past it.
          Dtw.SetJumpWidth(Integer.parseInt(args[++i]));
        }  
        else if (args[i].equals("-cb")){ Dtw.SetCityBlock();}
        else if (args[i].equals("-v")){ verbose = 1;}
        else if (args[i].equals("-D")){ Dtw.setFeatFlagDfeatures();} // calculate Dfeatures
        else if (args[i].equals("-B")){ // calculate combined distance of features and Dfeatures
          // Setting both flags makes each frame distance the sum of the feature distance and the
          // delta-feature distance; -D alone sets only the delta flag.
          Dtw.setFeatFlagFeatures();
          Dtw.setFeatFlagDfeatures();
        }
        // rest are options  
        else if (args[i].equals("-g")){ grey = true;}// grey scale display
        else if (args[i].equals("-a")){ accu = true;}// plot accumulated scores
        else if (args[i].equals("-p")) pathFile = args[++i];// file to write the path to
        else if (i == args.length - 2){ // these are the files to use
          // Reached only when the scan is at the second-to-last argument and it matched no option,
          // so the last two arguments are always taken as reference and test files, and the break
          // stops parsing there.
          ref.ReadFeat(args[args.length-2]);
          test.ReadFeat(args[args.length-1]);		  
          defFile = false;
          break;
        }
        else {
          System.out.println("Unknown option: "+args[i]);
          System.out.println("Use -h for help");
          System.exit(1);
        }
      }

      // load cepstrum files
      if (defFile){
        System.out.println("Using default input files");
        ref.ReadFeat("example1.cep");
        test.ReadFeat("example2.cep");
      }
      ref.Print();
      test.Print();

      // dtw runs before SetVerbose, so it uses whatever verbose level Dtw already holds. It also
      // sets FEAT when no flag is set and computes missing delta features, which distArray needs
      // because it does no such setup itself.
      System.out.println("distance = "+
                         Dtw.dtw(ref, test));
      double[][] res = Dtw.distArray(ref, test);
      
      // The level affects only dtwPath, which prints its detailed tables only above level 1.
      Dtw.SetVerbose(verbose);
      int[] path = Dtw.dtwPath(ref, test);
      if (pathFile != null) {
        try
        {
          PrintWriter dout;
          
          // Each line is "row column": the frame index of the longer utterance and the matched
          // frame of the shorter one, since dtwPath swaps its arguments. When dtwPath finds no
          // match the path is empty and so is the file.
          dout = new PrintWriter( new FileOutputStream(new File(pathFile)) );
          for ( int i = 0; i < path.length; ++i) {
            dout.println( i + " " + path[i] );
          }
          
          dout.close();
        } catch ( Exception ex ){
          System.out.println( "Can not open file " + pathFile );
        }
      }
      
      RectDisplay rd;
      // Dtw.accuScore is the table filled by the preceding dtwPath call; without -a the local
      // distance matrix is shown.
      if (accu)  
        rd =  new RectDisplay(Dtw.accuScore, path);
      else
        rd =  new RectDisplay(res, path);
      if (grey)  rd.setGrey();
      else rd.setBlackWhite();
      rd.setVisible(true);
    }
  
}
