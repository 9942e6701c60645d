/*
 * Filters audio samples in two ways: a FIR filter whose coefficients come from a built-in table or
 * a text file of space-separated numbers, and a second-order IIR filter with fixed coefficients b
 * and a. The IIR methods process one sample per call and keep past inputs and outputs in xmem and
 * ymem, so one object should serve a single signal from its start. fir processes a whole array in
 * place. main reads a wave file, runs it through oneOut and through oneOutBW2 with separate Filter
 * objects, and writes each result.
 */
package lormetix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Stack;

/**
 Filter class with FIR and IIR filters
   
*/

public class Filter {
  /** verbose level */
  static int verbose = 0;
  /**
   * 41 taps, symmetric around the centre tap; chosen by the constructor when the name starts with
   * "filt_hp300".
   */
  final static double[] filt_hp300 = {
    0.0012716599, 0.0013937472, 0.0016132533, 0.0018505821,
    0.0019603638, 0.001741622, 0.00095777949,-0.00063541072,
    -0.0032571207,-0.0070678367,-0.012139191,-0.018431352,
    -0.02578136,-0.033904597,-0.042410074,-0.050828528,
    -0.058650789,-0.065372503,-0.070540462,-0.073795466,
    0.92385239,-0.073795466,-0.070540462,-0.065372503,
    -0.058650789,-0.050828528,-0.042410074,-0.033904597,
    -0.02578136,-0.018431352,-0.012139191,-0.0070678367,
    -0.0032571207,-0.00063541072,0.00095777949, 0.001741622,
    0.0019603638, 0.0018505821, 0.0016132533, 0.0013937472, 0.0012716599};

  /**
   * fir needs this set, which only the named constructors do; the no-argument constructor leaves
   * it null.
   */
  double[] filt_coeff = null;
  /** coefficients of the filter */
  double b[] = {0.8465, -1.6929, 0.8465};
  /**
   * a[0] is never read: both IIR methods treat it as 1 and start the feedback terms at index 1.
   */
  double a[] = {1, -1.6692, 0.7166};

  /**
   * Index k holds the value from k samples back. oneOut and oneOutBW2 share these arrays, so
   * calling both on one object mixes their histories.
   */
  double[] xmem = new double[3];
  double[] ymem = new double[3];

  Filter(){
  }

  Filter(String name){
    this(name, false);
  }
  /**
   * With internalCoeffs false the name is a file path; any read failure, like an unknown internal
   * name, ends the process.
   */
  Filter(String name, boolean internalCoeffs)
  {
    // read coefficients
    if(internalCoeffs){ // use only named internal coefficients
      if(name.startsWith("filt_hp300")){
        filt_coeff = filt_hp300;
      }
      else{
        System.out.println("no matching internal filter found for " + name);
        System.exit(1);
      }
    }
    else{ // try to read filter coefficients from file
      BufferedReader lnr = null;
      String line;
      String all = "";
      try {
        lnr = new BufferedReader(new FileReader(name));
        
        while ((line = lnr.readLine()) != null){
          // The added space keeps the last number of one line from joining the first number of the
          // next.
          all += line + " ";
          if(verbose > 0){
            System.out.println(line);
          }
        }
        lnr.close();
      }
      catch (Exception e) {
        System.out.println("can not open filter " + name);
        System.exit(1);
      }
      // Trimming matters: a trailing space would make extDouble read past the end of the string,
      // and a file with no numbers also fails there.
      filt_coeff = extDouble(all.trim());
    }
	}
	 
    public static void main (String[] args)
    throws Exception
    {
      System.out.println("Filter class, Version 0.0");
      
      Utterance utt = new Utterance();
      utt.ReadWave("in.voc");

      Filter filt = new Filter();
      short[] wav = utt.retrieveWave();
      for(int i = 0; i < wav.length; ++i){
        // The cast keeps only the integer part and wraps values outside the short range.
        wav[i] = (short)filt.oneOut((double)wav[i]);
      }
      utt.InsertWave(wav);
      utt.WriteWave("out.voc");

//------- test with BW-2 filter example
      filt = new Filter();
      utt.ReadWave("in.voc");
      wav = utt.retrieveWave();
      for(int i = 0; i < wav.length; ++i){
        wav[i] = (short)filt.oneOutBW2((double)wav[i]);
      }
      utt.InsertWave(wav);
      utt.WriteWave("outBW2.voc");
    }	

    // one pass filter for IIR
    double oneOut(double x)
    {
      // Direct form I: y = sum of b[i]*x[n-i] minus sum of a[i]*y[n-i]. With zero history the
      // first output is just b[0]*x, e.g. 0.8465*x.
      double y = b[0] * x;
      xmem[0] = x;
      for(int i = 1; i < b.length; i++){
        y += xmem[i] * b[i];
      }
      for(int i = 1; i < a.length; i++){
        y -= ymem[i] * a[i];
      }
      
      ymem[0] = y;
      // Shifting after the output is computed puts this sample at index 1 for the next call.
      for(int i = b.length - 1; i > 0; --i) xmem[i] = xmem[i-1]; 
      for(int i = a.length - 1 ; i > 0; --i) ymem[i] = ymem[i-1]; 
     
      return y;
    }


      // hard wired as an example
      // one pass filter for IIR example, 2nd order butterworth
      double oneOutBW2(double x)
      {
        // Uses b[0] for both x[n] and x[n-2], so b[2] is never read; this matches the stored b,
        // where b[0] equals b[2].
        double y = b[0] * (x + xmem[2]) + b[1] * xmem[1];
        xmem[2] = xmem[1]; xmem[1] = x;

        y -= a[1] * ymem[1] + a[2] * ymem[2];
        ymem[2] = ymem[1]; ymem[1] = y;
       
        return y;
      }

  /** FIR-filter using a fixed impulse response filt_coeff[]  */
  void fir(double[] wave)
  {
    // Input is the wave preceded by filtord zeros, so output i sums wave[i], wave[i-1], ... back
    // filtord-1 samples, with zeros before the start; e.g. output 0 is wave[0]*filt_coeff[0]. The
    // copy is needed because wave is overwritten as it is read.
    int filtord = filt_coeff.length;
    double[] input = new double[filtord + wave.length];

    int i; 
    for(i = 0; i < filtord; i++) input[i] = 0.0;
    for(i = filtord; i < input.length; i++) input[i] = wave[i - filtord];

    if (verbose > 0)
      System.out.println("Applying FIR filter");
    double wert;
    int inp = filtord;
    for(i = 0; i < wave.length; i++){
      wert = 0.0;
      for(int j = 0; j < filtord; j++){
        wert += input[inp - j] * filt_coeff[j];
      }
      inp++;
      wave[i] = wert;
    }
  }

  /** short version of FIR-filter using a fixed impulse response filt_coeff[]  */
  void fir(short[] wave)
  {
    int filtord = filt_coeff.length;
    double[] input = new double[filtord + wave.length];

    int i; 
    for(i = 0; i < filtord; i++) input[i] = 0.0;
    for(i = filtord; i < input.length; i++) input[i] = wave[i - filtord];

    if (verbose > 0)
      System.out.println("Applying FIR filter");
    double wert;
    int inp = filtord;
    for(i = 0; i < wave.length; i++){
      wert = 0.0;
      for(int j = 0; j < filtord; j++){
        wert += input[inp - j] * filt_coeff[j];
      }
      inp++;
      // Same in-place filtering as the double version, but each result is cast to short, dropping
      // fractions and wrapping out-of-range values.
      wave[i] = (short)wert;
    }
  }
  /** splits a blank separated string into double values */
  static double[] extDouble(String in)
  {
    // Tokens are pushed in string order and popped from the top into res from the last index down,
    // so "1 2 3" gives {1, 2, 3}.
    Stack stack = new Stack();
    int pos1 = 0;
    int pos2 = -1;
    String part;

    if(verbose > 1) System.out.println(in);    
    while(pos2 < in.length()){
      // Skips runs of spaces, so the double spaces left by joined lines give no empty tokens; only
      // ' ' counts as a separator, not tabs.
      for(pos1 = pos2 + 1; in.charAt(pos1) == ' ';pos1++);
        pos2 = in.indexOf(' ', pos1);
      if(pos2 == -1){
        part = in.substring(pos1);
        pos2 = in.length();
      }
      else {
        part = in.substring(pos1, pos2);
      }
          stack.push(part);
          if(verbose > 1) System.out.println(part + " " + pos1  + "  " + pos2);
        }
        
        double[] res = new double[stack.size()];
        String wert;
        for(int i = stack.size() - 1; i >= 0; --i){
          wert = (String)stack.pop();
          if(verbose > 1) System.out.println("Stack: " + wert + " " + i); 
          // A token that is not a number makes Double.valueOf throw NumberFormatException.
          res[i] = Double.valueOf(wert).doubleValue();
        }
        return res;
  }


}
