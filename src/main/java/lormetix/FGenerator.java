/*
 * Draws two-column Gaussian samples and writes them to a text file and an HTK file. main applies
 * the command-line options to the fields before fill reads them, builds the sample matrix in an
 * Utterance and saves it under two extensions.
 */
package lormetix;

import java.util.Random;

/** 
generates random gaussian features and writes them to files
   
*/
public class FGenerator {
  /** instance for rand */
  Random random = new Random();   
  /** name for the output file */
  String fName = "rfeatures";
  /** number of samples */
  int nSamples = 100; 
  /** verbose value */
  int verbose = 0;
  /** mean */
  double[] mean = new double[]{-2,2};
  /** variance */
  double[] var = new double[]{1,1};

  /** fill */
  void fill()
  {
    Utterance utt = new Utterance();
    // Each row is one sample with two columns.
    double[][] feat = new double[nSamples][2];

    for(int i = 0; i < nSamples; ++i)
      for(int j = 0; j < 2; ++j)
        feat[i][j] =  random.nextGaussian() + mean[j];
    
    utt.setFeat(feat);
    try {
      // Both writes share one try, so if this write throws, the HTK file is not written.
      utt.writeFeatAscii(fName+".dat");
      utt.WriteFeatHtk(fName+".htk");
    }
    catch ( Exception ex )
    {  ex.printStackTrace();  }
    
  }
  
  static void printHelp()
  {
    System.out.println("USAGE:  [ arg1 arg2 ... ]");
    System.out.println("  -v      :  verbose mode                D=no" );
  }
  
  void setOptions(String[] args)
  {
    // Options that take a value advance i past it, and -m takes two.
    for(int i = 0; i < args.length; ++i){
      if (args[i].equals("-h")){
        printHelp();    System.exit(0);
      }
      else if (args[i].equals("-v")){    ++verbose;      }        
      else if (args[i].equals("-o")){    fName = args[++i];      }
      else if (args[i].equals("-n")){    nSamples = new Integer(args[++i]).intValue();      }
      else if (args[i].equals("-m")){    mean[0] = new Double(args[++i]).doubleValue();
                                         mean[1] = new Double(args[++i]).doubleValue();
      }
      else {
        System.out.println("unknown option <" + args[i] +">");
        printHelp();
        // An unknown option still exits with status 0.
        System.exit(0);
      }
    }
  }


  public static void main(String[] args)
  {
    FGenerator fg = new FGenerator();
    fg.setOptions(args);
    fg.fill();
    
    }
    
}
