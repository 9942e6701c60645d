package lormetix;

import java.util.BitSet;

/** 
dtw distance function

*/

public class Dtw {
  static final int EUKLID  =  0;
  static final int CITYBLOCK  =  1;

  /* Flags for defining which feature arrays are to be used in Dtw */
  static final int FEAT    =  0;
  static final int DFEAT   =  1;
  static final int E       =  2;
  static final int DE      =  3;
      
  public static final double NOMATCH = 1000.0;

  /** verbose level */
  static int verbose = 0;
  /**
   * A cell in test column l of the next reference frame may come from columns l-jump_width..l of
   * the previous frame. The same value sets the slopes in getUpper and getLower.
   */
  static int jump_width = 3;
  static int distMode = EUKLID;
  static int deltaOrd = 2;
  /**
   * Shared by every call. setupDtw and dtwPath set FEAT when neither FEAT nor DFEAT is set.
   */
  static BitSet featFlag = new BitSet();

  /**
   * Search band of the latest dtw call, replaced on each call. dtwPath keeps its own local bands.
   */
  static int[]    upper;
  static int[]    lower;
  /** used for display of paths */
  public static double[][] accuScore;

  public static void SetVerbose(int level)
  {
    verbose = level;
  }  
  /** defines the order of the Dfeatures, default is the second order */
  public static void SetDeltaOrd(int ord)
  {
    // Applies only to utterances whose delta features are not yet computed, because setupDtw skips
    // those with Dfeat_init set.
    deltaOrd = ord;
  }
  
  public static void SetJumpWidth(int jw)
  {
    jump_width = jw;
  }
  
  public static void SetCityBlock()
  {
    distMode = CITYBLOCK;
  }
  public static void SetEuklid()
  {
    distMode = EUKLID;
  }
  public static void setFeatFlagFeatures()
  {
    featFlag.set(FEAT);
  }
  public static void setFeatFlagDfeatures()
  {
    featFlag.set(DFEAT);
  }
  public static void clearFeatFlag()
  {
    BitSet emp = new BitSet();
    // An AND with an empty set clears every bit.
    featFlag.and(emp);
  }
  public static void clearFeatFlagFeatures()
  {
    featFlag.clear(FEAT);
  }  
  public static void setFeatFlag(int flag)
  {
    featFlag.set(flag);
  }  

  public static void main (String[] args)
  {
    System.out.println("Bitset = " + featFlag);
    featFlag.set(FEAT);
    System.out.println("Bitset = " + featFlag);
    featFlag.set(DFEAT);
    System.out.println("Bitset = " + featFlag);
    BitSet emp = new BitSet();
    featFlag.and(emp);
    System.out.println("Bitset = " + featFlag);
  }


  // Calculate local distances of all timeframes of Utterances
  /** Alternative method for calculating the stepsize distances
   * calculate local distances (2D) between timeframes of two Utterances 
   * method is used for displaying  */
  public static double[][] distArray(Utterance ref, Utterance test)
  {
    // After the swap rows are the longer utterance, and the recursion ends because test is then
    // never longer.
    if (test.nframe > ref.nframe){  // small utt on x-axis of the printout
      return distArray(test, ref);
    }
    // featFlag and delta features are not set up here. With an empty featFlag every cell stays
    // 0.0.
    double[][] res = new double[ref.nframe][test.nframe];
    
    for (int i = 0; i < ref.nframe; ++i){
      for (int j = 0; j < test.nframe; ++j){
        res[i][j] = 0.0;
        if (featFlag.get(FEAT)) {
          res[i][j] += dist(ref.features[i], test.features[j]);
        }
        if (featFlag.get(DFEAT)) {
          res[i][j] += dist(ref.Dfeatures[i], test.Dfeatures[j]);
        }
      }
    }
    return res;
  }

  /** checks if both utterances have the correct features
      sets default to FEAT if nothing is set
   */
  private static void setupDtw(Utterance ref, Utterance test)
  {
    if(! featFlag.get(FEAT) && ! featFlag.get(DFEAT)){
      System.out.println("featFlag is not initialized, setting FEAT");
      featFlag.set(FEAT);
    }
    
    if (featFlag.get(DFEAT)){
      if (! ref.Dfeat_init){
        ref.GetDeltaFeatures(deltaOrd);
      }
      if (! test.Dfeat_init){
        test.GetDeltaFeatures(deltaOrd);
      }
    }
  }

  /** 
   linear positionwise comparison, length must be equal 
   */
  public static double linComp(Utterance ref, Utterance test)
  {
    if (test.nframe > ref.nframe){  // small utt on x-axis of the printout
      return linComp(test, ref);
    }
    // After the swap ref is the longer one, so test.features[t] is in range only when both have
    // the same frame count.
    setupDtw(ref, test);
    double tDist = 0.0;

    for (int t=0; t < ref.nframe; t++)
    {
      if(featFlag.get(FEAT)){
        tDist += dist(ref.features[t], test.features[t]);
      }
      if(featFlag.get(DFEAT)){
        tDist += dist(ref.Dfeatures[t], test.Dfeatures[t]);
      }
    }
    // Mean local distance per frame.
    return tDist /= ref.nframe;
  }

  /**
  Dynamic time warping function for utterances with features or delta features
    S. Young: Large Vocubulary Continuous Speech Recognition
    expects two Utterance objects, with features already setup
    returns the distance as double
  
  Remark:
   - dtw expects that the reference utterance has at least the same length as the test
   utterance -> small optimization: switch parameters if args[1] is longer
  */
  public static double dtw(Utterance ref, Utterance test)
  {
    if (test.nframe > ref.nframe){ 
      return dtw(test, ref);
    }
    // Every frame i must reach test column i/2 or more (see getLower), so a reference more than
    // twice as long leaves no path to the end cell.
    if (ref.nframe > 2* test.nframe){ 
      return NOMATCH;
    }
    
    upper = getUpper(ref.nframe, test.nframe);
    lower = getLower(ref.nframe, test.nframe);
    
    setupDtw(ref, test);

    double diff = 0.0;
    double [] first = new double[test.nframe];
    double [] second = new double[test.nframe];
    
    // MAX_VALUE marks cells not reached yet. Only (0,0) is a valid start.
    for (int i = 1; i < test.nframe; ++i)
    {
      first[i] = Double.MAX_VALUE;
      second[i] = Double.MAX_VALUE;
    }
    first[0] = 0;
    if(featFlag.get(FEAT)){
      first[0] += dist(ref.features[0], test.features[0]);
    }
    if(featFlag.get(DFEAT)){
      first[0] += dist(ref.Dfeatures[0], test.Dfeatures[0]);
    }

    if (verbose > 1){
      System.out.println("  0 <0>: "+first[0]);
    }
  
    double best = Double.MAX_VALUE;
    int steps = 0;
    // first holds the accumulated costs of reference frame t, and second those of frame t+1.
    for (int t=0; t < ref.nframe-1; t++)
    {
      if (verbose > 1){ // detailed output
        System.out.print(t +"<"+lower[t+1]+"-"+upper[t+1]+">");
      }
      for(int l = lower[t+1]; l <= upper[t+1]; ++l){
        int j = l - jump_width;
        // The predecessor range is cut to the previous frame's band.
        if (j < lower[t]) { // test whether we are in the valid range
          j = lower[t];
        }
        
        best = first[j];
        // search for local minimum in dtw area
        while (++j <= l){
          if (first[j] < best){ 
            best = first[j];
          }
        }
        
        // A step along the test axis within the same reference frame.
        if ((l > 0) && (second[l-1] < best)){
          best = second[l-1];
        }
        second[l] = best;
        // Counts filled cells. The final score is divided by this count.
        ++steps;
        
        if(featFlag.get(FEAT)){
          second[l] += dist(ref.features[t+1], test.features[l]);
        }
        if(featFlag.get(DFEAT)){
          second[l] += dist(ref.Dfeatures[t+1], test.Dfeatures[l]);
        }
        if (verbose > 1) System.out.print(second[l] + " ");
      }
      if (verbose > 1) System.out.println(" ");
      // Only the band is copied. Columns outside keep older values.
      for(int l = lower[t+1]; l <= upper[t+1]; l++){
        first[l] = second[l];
      }
    }
    if (verbose > 1) System.out.println("steps = "+steps);

    diff = first[test.nframe - 1];
    // This differs from dtwPath, which divides by ref.nframe + test.nframe, so the two printed
    // distances are not on the same scale.
    diff /= (double)steps;
    if (verbose > 0) System.out.println("Dist DTW = "+diff);
    return diff;
  }
  
  
  /**
   * Upper band edge per reference frame. Example: jump_width 3, refNframe 4, testNframe 5 gives
   * {0,3,4,4}.
   */
  public static int[] getUpper(int refNframe, int testNframe)
  {
    int[] upper = new int[refNframe];
    // upper bound of search space
    upper[0] = 0;
    int i;
    for (i = 1; i < refNframe; i++){
      upper[i] = upper[i-1] + jump_width;
      if (upper[i] > testNframe - 1){
        break;
      }
    }
    // Starts at the index where the first loop broke, so the overshooting value is clamped as
    // well.
    for (; i < refNframe; i++){
      upper[i]  = testNframe - 1;
    }

    int down = 0;
    // Caps frame i, counting back from the end, at testNframe - down/2. For example the fourth
    // frame from the end is capped at testNframe - 1.
    for (i = refNframe - 2; i >= 0; i--){
      int up = testNframe - (down / 2);
      ++down;
      if (up < upper[i]){
        upper[i] = up;
      }
    }
    return upper;
  }

  /** returns the lower bound of the search space */
  public static int[] getLower(int refNframe, int testNframe)
  {
    // Example: jump_width 3, refNframe 6, testNframe 4 gives {0,0,1,1,2,3}.
    int[] lower = new int[refNframe];
    // lower bound of search space
    lower[refNframe - 1] =  testNframe - 1;
    int i;
    for (i = refNframe - 2; i >= 0; i--){
      lower[i] = lower[i+1] - jump_width;
      if (lower[i] <= 0) {
        break;
      }
    }
    for (; i >= 0; i--){
      lower[i]  = 0;
    }
    // the lower bound is at least half of the reference index
    for (i = 0; i < refNframe; i++){
      // With refNframe <= 2*testNframe, (refNframe-1)/2 <= testNframe-1, so the bound stays inside
      // the test range.
      if ((i / 2) > lower[i]){
        lower[i] = i / 2;
      }
    }
    return lower;
  }
  
  /**
  Dynamic time warping function for utterances with features or delta features
    S. Young: Large Vocubulary Continuous Speech Recognition
    expects two Utterance objects, with features already setup
    returns the path through the matrix as integer array (empty for no match)
    The accumulated scores are stored in accuScore
    
    !Important!
    The path adds vertically and the test utterance is on the x-axis and the 
    reference on the y-axis !!!!!
    
  Remark:
   - dtwPath expects that the reference utterance has at least the same length as the test
   utterance -> small optimization: switch paramerterers if args[1] is longer
   Same as for dtw, only determining and returning the path has been added
  */
  public static int[] dtwPath(Utterance ref, Utterance test)
  {
    if (test.nframe > ref.nframe){ 
      return dtwPath(test, ref);
    }
    double diff = 0.0;
    double [] first = new double[test.nframe];
    double [] second = new double[test.nframe];


    if(! featFlag.get(FEAT) && ! featFlag.get(DFEAT)){
      System.out.println("featFlag is not initialized, setting FEAT");
      featFlag.set(FEAT);
    }
        
    if (featFlag.get(DFEAT)){
      if (! ref.Dfeat_init){
        ref.GetDeltaFeatures(deltaOrd);
      }
      if (! test.Dfeat_init){
        test.GetDeltaFeatures(deltaOrd);
      }
    }

    
    int [] upper = getUpper(ref.nframe, test.nframe);
    int [] lower = getLower(ref.nframe, test.nframe);

    if (verbose > 1)
    {
      System.out.println("Nref  = "+ref.nframe);
      System.out.println("Ntest = "+test.nframe); 
      // - allows to print out the reference area in accumulated table
      for(int j = 0; j < ref.nframe; ++j){
        System.out.println(""+j+"<"+lower[j]+"-"+upper[j]+">");
      }

    }
   
    int[][] backPointer = new int[ref.nframe][test.nframe];
    // Replaced on every call. Cells outside the band stay 0.0, and on no match the whole table is
    // zeros.
    accuScore = new double[ref.nframe][test.nframe];
    if (ref.nframe > 2* test.nframe){ // no match: no path
      System.out.println("Dist DtwPath = "+NOMATCH);
      return new int[0];
    }
    
    for (int i = 1; i < test.nframe; ++i)
    {
      first[i] = Double.MAX_VALUE;
      second[i] = Double.MAX_VALUE;
    }
    first[0] = 0;
    if(featFlag.get(FEAT)){
      first[0] += dist(ref.features[0], test.features[0]);
    }
    if(featFlag.get(DFEAT)){
      first[0] += dist(ref.Dfeatures[0], test.Dfeatures[0]);
    }
    accuScore[0][0] = first[0];
    if (verbose > 1) System.out.println("  0 <0>: "+first[0]);

 
    double best = Double.MAX_VALUE;
    for (int t=0; t < ref.nframe-1; t++)
    {
      if (verbose > 1){ // detailed output
        System.out.print(t +"<"+lower[t+1]+"-"+upper[t+1]+">");
      }
      for(int l = lower[t+1]; l <= upper[t+1]; ++l){
        int j = l - jump_width;
        if (j < lower[t]) {
          j = lower[t];
        }
        
        best = first[j];
        // Records only the column taken from the previous reference frame. A step from second[l-1]
        // is not recorded.
        backPointer[t+1][l] = j; // at least if condition in while is not true
        while (++j <= l){
          if (first[j] < best){
            best = first[j];
            backPointer[t+1][l] = j; // remember were the best value came from
          }
        }
        
        if ((l > 0) && (second[l-1] < best)){
          best = second[l-1];
        }
        second[l] = best;
        
        if(featFlag.get(FEAT)){
          second[l] += dist(ref.features[t+1], test.features[l]);
        }
        if(featFlag.get(DFEAT)){
          second[l] += dist(ref.Dfeatures[t+1], test.Dfeatures[l]);
        }
        accuScore[t+1][l] = second[l];
        if (verbose > 1) System.out.print(second[l] + " ");
      }
      if (verbose > 1) System.out.println(" ");

      for(int l = lower[t+1]; l <= upper[t+1]; l++ ){
        first[l] = second[l];
      }
    }
    if (verbose > 1)
    {
      for(int t = 0; t < ref.nframe; ++t){
        System.out.print("["+t+"]: ");
        for(int i = 0; i < test.nframe; ++i){
          System.out.print(" " + backPointer[t][i]);
        }
        System.out.println(" ");
      }
    }
    diff = first[test.nframe - 1];
    diff /= (double)(ref.nframe + test.nframe);
    // Printed whatever the verbose level.
    System.out.println("Dist DtwPath = "+diff);
    // find the corresponding path looking at the backPointers
    int[] path = new int[ref.nframe];
    // start at the lower right (new) end point
    path[ref.nframe - 1] =  test.nframe - 1;
    // slope into the right direction down
    for(int t = ref.nframe - 2; t > 0; --t){
      if(verbose > 1){
        System.out.println("path["+(t+1)+"]="+path[t+1]);
      }
      // One test column per reference frame. path[0] is then forced to 0, also when ref has a
      // single frame.
      path[t] = backPointer[t+1][path[t+1]];
    }
    // end at the lower left (0/0) start point
    path[0] = 0;
    
    return path;
  }

  /** Euklid- /cityblock distance */
  static double dist(double[] x, double[] y)
  {
    double dist = 0.0;
    // Returns the squared sum, with no root taken. y must have at least x.length entries. Any
    // other distMode returns 0.
    if(distMode == EUKLID){
      for(int i = 0; i < x.length; i++){
        dist += (x[i] - y[i]) * (x[i] - y[i]);
      }
      return dist;
    }
    if(distMode == CITYBLOCK){
      for(int i = 0; i < x.length; i++){
        dist += Math.abs(x[i] - y[i]);
      }
      return dist;
    }
    return dist;
  }
  
}
