package lormetix;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import utils.FFT;
import utils.Feature;
import utils.SEUtils;
import utils.SwingWorker;
import utils.Vis;

/**
 * A class for handling utterances
 */
public class Utterance  {

  // Interpolation modes
  static final int NEAREST = 0;
  static final int LINEAR = 1;

  static double defaultSampleRate = 8000.0;
  static double[] filt_coeff;
  static boolean init_filt = true;
  static int verbose = 0;
  static int interpolMode = NEAREST;

  String  name;
  String  transcript;
  double features[][],cep[][],Dfeatures[][];
  double featMean[] = null;	// Mean of the features
  int ncep=0,nfeat=0,nframe=0;
  public int winSize = 282;   // Standard window size and
  public int framePeriod = 110; // frame period
  double sampleRate = defaultSampleRate;
  boolean Dfeat_init =  false;
  private short[] wave;
  Filter filter = null;
  AudioFormat audioFormat = null;
  AudioFileFormat audioFileFormat = null;


  public Utterance(){
    name = "ANONYMOUS";
  }

  public Utterance(String name){
    this.name = name;
  }

  /** Return the name of the utterance */
  public String toString(){
    return name;
  }

  public double [][] getDfeatures(){
    return Dfeatures;
  }

  /** Set level of comments */
  public void SetVerbose(int verb){ verbose =  verb;}

  /** Set level of comments to 1 */
  public void SetVerbose(){ verbose =  1;}

  public void SetName(String name){
    this.name = name;
  }

  /** Static method to globally set the default sample rate */
  public static void setDefaultSampleRate(double r){
    // This affects only utterances created afterwards, because sampleRate is copied at
    // construction.
    defaultSampleRate = r;
  }

  public void setFeat(double[][] features){
    SetFeat(features);
  }

  /** Set the feature array for an utterance */
  public void SetFeat(double[][] features){
    this.features = features;
    // This reads features[0], so an empty array throws.
    nfeat  = features[0].length;
    nframe = features.length;
  }

  public void setSampleRate(double x){
    sampleRate = x;
  }

  /** Get number of frames in feature array */
  public int getNFrame(){ return nframe; }

  /** Get number of features in feature array */
  public int getNFeat(){ return nfeat; }

  /** Get features */
  public double[][] getFeatures(){ return features; }

  /* Get length of waveform */
  public int getWaveLength(){
    if ( getWave() == null)  return 0;
    else return getWave().length;
  }



  /** Clone the utterance */
  public Utterance duplicate(){
    Utterance out = new Utterance(name);
    out.transcript = this.transcript;
    out.ncep = this.ncep;
    out.nfeat = this.nfeat;
    out.nframe = this.nframe;
    out.winSize = this.winSize;
    out.framePeriod  = this.framePeriod;
    out.sampleRate = this.sampleRate;
    out.Dfeat_init = this.Dfeat_init;
    // features, Dfeatures and wave are deep-copied. audioFormat, filter, cep and featMean are not
    // carried over.
    out.features = new double[this.nframe][this.nfeat];
    if(this.Dfeat_init) out.Dfeatures = new double[this.nframe][this.nfeat];
    for(int i=0; i<this.nframe; i++)
      for(int j=0; j<this.nfeat; j++){
	out.features[i][j] = this.features[i][j];
	if(this.Dfeat_init) out.Dfeatures[i][j] = this.Dfeatures[i][j];
      }
    if(this.getWave() != null){
      out.setWave (new short[this.getWave().length]);
      Vis.vcopy(this.getWave(),out.getWave());
    }
    return out;
  }

  /** return a copy of features for a segment */
  public Utterance clonePartFeatures( int start, int end){
    Utterance out = new Utterance(name);
    out.transcript = this.transcript;
    out.ncep = this.ncep;
    out.nfeat = this.nfeat;
    // start is inclusive and end exclusive. sampleRate and wave are not copied, so the copy keeps
    // the default rate.
    out.nframe = end - start;
    out.winSize = this.winSize;
    out.framePeriod  = this.framePeriod;
    out.Dfeat_init = this.Dfeat_init;
    out.features = new double[out.nframe][this.nfeat];
    if(this.Dfeat_init) out.Dfeatures = new double[out.nframe][this.nfeat];
    for(int i=start; i<end; i++)
      for(int j=0; j<this.nfeat; j++){
	out.features[i - start][j] = this.features[i][j];
	if(this.Dfeat_init) out.Dfeatures[i - start][j] = this.Dfeatures[i][j];
      }
    return out;

  }


  /** Return transcription as part of name */
  public String GetTranscript(){
    // The transcript is the name up to the first '#': "ja#3" gives "ja". The field is overwritten
    // on every call.
    int i = name.indexOf('#');
    if(i>=0) transcript = name.substring(0,i);
    else     transcript = name;
    return transcript;

  }


  /** Print basic information on utterance */

  public void Print(){
    System.out.println("Utterance <"+name+">");
    System.out.println("sampleRate:   "+sampleRate);
    if(nframe != 0) System.out.println(nframe+" frames");
    if(nfeat != 0)  System.out.println(nfeat+" features");

  }


  /** Insert waveform as int array into structure wave */

  public void InsertWave(int[] feld){
    setWave (new short[feld.length]);
    for(int i=0; i<feld.length; i++){
      // The cast keeps the low 16 bits: 40000 becomes -25536.
      getWave()[i] = (short) feld[i];
    }
  }


  /** Insert waveform as short array into structure wave */

  public void InsertWave(short[] feld){
    setWave (new short[feld.length]);
    for(int i=0; i<feld.length; i++){
      getWave()[i] = feld[i];
    }
  }

  /** Retrieve waveform from structure */

  public short[]  retrieveWave(){
    if(getWave().length <= 0){
      System.out.println("No wave available");
      return null;
    }
    short[] feld = new short[getWave().length];
    for(int i=0; i<getWave().length; i++)
      feld[i] = getWave()[i];
    return feld;
  }



  /** Read waveform from a file of type ("wav") */
  public void ReadWave(String fileName)  throws IOException  {
    readWave(fileName);
  }

  public void readWave(String fileName)  throws IOException  {
    byte [] b = null;
    File inputFile;

    inputFile = new File(fileName);
    try{
      AudioInputStream audioIn = AudioSystem.getAudioInputStream(inputFile);

      audioFormat = audioIn.getFormat();
      audioFileFormat = AudioSystem.getAudioFileFormat(inputFile);

      sampleRate = (double) audioFormat.getSampleRate();

      int length = (int) (audioFormat.getFrameSize() * audioIn.getFrameLength());

      b = new byte[length];
      int got = audioIn.read(b);
      audioIn.close();
      System.out.println("File: "+fileName+" len = "+length+" got = "+got);
      length = length /2;         // 2 byte per sample

      setWave (new short[length]);
      int pb = 0;
      for(int j=0; j<length; j++){
	int ix;
	// The file's own byte order decides which byte is high. In little-endian, bytes 0x34 0x12
	// become 0x1234.
	if(audioFormat.isBigEndian()) // Big-Endian
	  ix  =  (b[pb]<<8 & 0xFF00) | (b[pb+1] & 0xFF);
	else                        // Little-Endian
	  ix  =  (b[pb+1]<<8 & 0xFF00) | (b[pb] & 0xFF);

	pb += 2;
	getWave()[j] = (short) ix;
      }

    }
    catch (UnsupportedAudioFileException e){

      // No file type information found: read as raw big-endian 16 bit samples
      if(verbose>0) System.out.println("Trying build-in audio types");
      // Raw fallback: the file is read as big-endian 16-bit shorts, which is the same layout
      // writeWave uses for non-".wav" names. An odd trailing byte is ignored.
      int length = (int) (inputFile.length()/2);
      if(verbose>0) System.out.println("File: "+fileName+" length = "+length);
      DataInputStream din = new DataInputStream(new FileInputStream(inputFile));
      setWave (new short[length]);

      for(int j=0; j<length; j++){
	getWave()[j]  =   din.readShort();
      }
      din.close();
    }
  }


  /** Write waveform to a file of type ("wav" or other) */

  public void WriteWave(String fileName)  throws IOException  {
    writeWave(fileName);
  }

  public void writeWave(String fileName)  throws IOException  {
    // Only the ".wav" suffix selects WAVE output; any other name gets raw big-endian shorts with
    // no header.
    if(!fileName.endsWith(".wav")){
      System.out.println("Saving as raw binary");
      DataOutputStream dout =
	new DataOutputStream( new FileOutputStream(new File(fileName)));
      for(int j=0;j<getWave().length; j++){
	dout.writeShort(getWave()[j]);
      }
      dout.close();
      return;
    }
    System.out.println("Saving as WAVE");

    // Handle WAVE
    if(audioFormat == null)
      audioFormat = new AudioFormat((float) sampleRate,16,1,true,true);

    // Samples are packed in the byte order of audioFormat. That is the format of the last file
    // read, or else 16-bit mono signed big-endian at sampleRate.
    byte [] b = SEUtils.packShort(getWave(),audioFormat.isBigEndian());

    File fileOut = new File(fileName);
    ByteArrayInputStream bs = new ByteArrayInputStream(b);
    AudioInputStream audioIn =
      new AudioInputStream (bs,audioFormat,(long) getWave().length);
    AudioSystem.write(audioIn,AudioFileFormat.Type.WAVE,fileOut);

  }



  /** Method: writeWaveAscii */

  public void writeWaveAscii(String name)  throws IOException  {

    File outputFile = new File(name);
    FileOutputStream out = new FileOutputStream (outputFile);
    PrintWriter dout = new PrintWriter(out);
    for(int j=0;j<getWave().length; j++){
      dout.println(""+getWave()[j]);
    }
    dout.close();
  }

  /**  Method: play */

  void play(){
    play(0,getWave().length);
  }

  void play(int playStart, int playEnd){
    // These are final copies so the anonymous worker can capture them.
    final int s = playStart;
    final int e = playEnd;

    System.out.println("playing from "+playStart+" to "+playEnd);

    final SwingWorker worker;
    worker = new SwingWorker() {
	// Playback runs on the worker thread, so play returns before the sound ends.
	public Object construct() {
	  playCore(s,e);
	  return null;
	}
      };
    worker.start();
  }


  void playCore(int playStart, int playEnd) {
    int playPosition;

    if(audioFormat == null){
      audioFormat = new AudioFormat((float) sampleRate,16,1,true,true);
    }
    DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
    System.out.println("Got DataLine.Info: "+info);
    try {
      SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
      line.open(audioFormat);

      line.start();
      playPosition = playStart;
      int av;
      while (playPosition < playEnd) {
	if ((av = line.available())>0) {  // needs sampled.Line
	  byte b[] = new byte[av];
	  for(int i=0; i<b.length; i++) b[i] = 0;
	  // available() counts bytes, and each sample takes two. Example: position 900, end 1000, av
	  // 400 gives av = 200, so 100 samples. The buffer keeps its full size, so the unused tail is
	  // sent as zero bytes.
	  if(playPosition + av/2 > playEnd) av = (playEnd-playPosition)*2;
	  // The high byte goes at index 0 for big-endian and index 1 for little-endian. Its partner
	  // goes in the other slot.
	  int hi = audioFormat.isBigEndian() ? 0 : 1; // position of the high byte
	  for(int i=0; i<av/2; i++){
	    b[2*i+hi] = (byte) ((getWave()[playPosition] & 0xFF00) >> 8);
	    b[2*i+1-hi] = (byte)(getWave()[playPosition] & 0x00FF);
	    playPosition++;
	    if(playPosition >= getWave().length) break;
	  }
	  line.write(b,0,b.length);  // needs sampled.Line
	}
      }
      line.drain();
      line.stop();
      line.close();

    }
    catch (LineUnavailableException ex) {
      System.out.println("LineUnavailableException in playCore");
    }

  }

  //-----------------------------------------------------------

  /** Read feature file in BINARY data format */

  public void ReadFeat(String name) throws IOException  {
    File inputFile = new File(name);
    FileInputStream in = new FileInputStream (inputFile);
    DataInputStream din = new DataInputStream(in);

    // HTK header, read big-endian: frame count, sample period (skipped), bytes per frame, and
    // parameter kind (skipped). The size is divided by 4 because each feature is a float, so 48
    // bytes give 12 features.
    nframe = din.readInt();

    din.readInt();
    int size = din.readUnsignedShort()/4;
    din.readUnsignedShort();

    nfeat = size;
    if(verbose>0) System.out.println(name+":");
    if(verbose>0) System.out.println(nframe+" frames");
    if(verbose>0) System.out.println(nfeat+" features");

    features = new double[nframe][nfeat];
    for(int i=0; i<nframe; i++)
      for(int j=0; j<nfeat; j++){
	features[i][j] = din.readFloat();
      }
    din.close();
    in.close();
  }


  /** Write features to a file in HTKBINARY data format */

  public void WriteFeatHtk(String name) throws IOException {
    File outputFile = new File(name);
    FileOutputStream out = new FileOutputStream (outputFile);
    DataOutputStream dout = new DataOutputStream(out);

    // Write header
    dout.writeInt(nframe);
    // HTK sample period in 100 ns units: 100000 means 10 ms, whatever framePeriod is.
    dout.writeInt(100 * 1000); // FSHIFT 100000
    dout.writeShort((short) (nfeat * 4));
    dout.writeShort(3);

    for(int i=0; i<nframe; i++)
      for(int j=0; j<nfeat; j++){
	dout.writeFloat((float) features[i][j]);
      }
    dout.close();
    out.close();
  }



  /** Write features to a file in HTKBINARY data format with
      derivatives */

  public void WriteFeatDFeatHtk(String name) throws IOException {
    File outputFile = new File(name);
    FileOutputStream out = new FileOutputStream (outputFile);
    DataOutputStream dout = new DataOutputStream(out);

    // Write header
    dout.writeInt(nframe);
    dout.writeInt(100 * 1000); // FSHIFT 100000
    // Each frame holds nfeat statics followed by nfeat deltas. With nfeat 12 that is 96 bytes.
    dout.writeShort((short) (2* nfeat * 4));
    dout.writeShort(3);

    for(int i=0; i<nframe; i++){
      for(int j=0; j<nfeat; j++){
	dout.writeFloat((float) features[i][j]);
      }
      for(int j=0; j<nfeat; j++){
	dout.writeFloat((float) Dfeatures[i][j]);
      }
    }
    dout.close();
    out.close();
  }



  /**
   * Any failure returns false instead of throwing. The file may then be partly written.
   */
  public boolean WriteFeatHtkNe(String name) {  // Non-Exception version
    File outputFile = new File(name);
    try {
      FileOutputStream out = new FileOutputStream (outputFile);
      DataOutputStream dout = new DataOutputStream(out);

      // Write header
      dout.writeInt(nframe);
      dout.writeInt(100 * 1000); // FSHIFT 100000
      dout.writeShort((short) (nfeat * 4));
      dout.writeShort(3);
      for(int i=0; i<nframe; i++)
	for(int j=0; j<nfeat; j++){
	  dout.writeFloat((float) features[i][j]);
	}
      dout.close();
      out.close();
      return true;
    } catch(Exception ex){
      return false;
    }
  }


  /** Write features to a file in ASCII format */

  public void writeFeatAscii(String name)  throws IOException  {
    FileOutputStream out = new FileOutputStream (new File (name));
    PrintWriter dout = new PrintWriter(out);
    for(int i=0; i<nframe; i++){
      for(int j=0; j<nfeat; j++){
	dout.print(features[i][j]+" ");
      }
      dout.println();
    }
    dout.close();
  }


  /** Obtain cepstral coefficients (method LPC cepstral coefficients)         */
  /** Can be used as input to feature routines. This method is included        */
  /** as one of several options to create a feature vector for the Utterance.  */
  /** This options makes use of Feature class methods. Filtered absolute fft   */
  /** method is used in another option (GetMfcc)                               */
  /** (but not for the default call "GetFeat")                                 */

  public void GetCep() {
    final int ncoeff = 14; // No. of cepstral coefficients
    double[] buff = new double[winSize];

    nframe = 0;
    // A frame starts at every framePeriod while the start is below length - winSize. Example: 1000
    // samples, window 282, period 110 give starts 0..660, so 7 frames.
    for(int it=0; it< getWave().length - winSize; it = it + framePeriod)
      nframe++;           // No. of frames in feature vector

    // Only cep rows are filled here. Rows of features stay null until GetFeat copies them.
    features = new double[nframe][];
    cep = new double[nframe][];  // No. of cepstra retained in features
    int index = 0;

    for(int it=0; it< getWave().length - winSize; it = it + framePeriod) {
      for(int i=0; i<winSize; i++){ buff[i] = getWave()[it+i]; }

      Feature.preemphase(buff, 0.95f);
      Feature.HammingWindow(buff);
      double[] acf  = Feature.CalcAcf(buff, ncoeff);
      double[] a = Feature.Durbin(acf, ncoeff);
      cep[index] = Feature.Cepstral(a, ncoeff);
      Feature.WeightCep(cep[index],20);
      index++;
      // ncep is set only inside the loop, so with no frames it keeps its previous value.
      ncep = ncoeff;
    }
  }


  /** Obtain Mel frequency Cepstral Coefficients (MFCC)
      Can be used as input to feature routines. This method is included
      as one of several options to create a feature vector for the Utterance.
      Steps: Hamming window, zero padding, FFT power spectrum,
      mel warping, log spectrum, DCT (Discrete Cosine Transformation) */

  public void GetMfcc() {
    final int nCoef = 12;           // initialized as 12
    double[] buff = new double[winSize];
    // The mel tables are static state in FFT and are rebuilt for this sample rate and window's FFT
    // size on every call.
    FFT.melFreqs((int) sampleRate);
    FFT.melBpCoeff(FFT.getFFTSize(buff.length));

    ncep = nCoef;
    nfeat = ncep;

    nframe = 0;
    // Unlike GetCep, this uses <=, so a window ending exactly on the last sample is included.
    for(int it=0; it<= getWave().length - winSize; it = it + framePeriod)
      nframe++;              // No. of frames in feature vector

    features = new double[nframe][nCoef];

    int index = 0;

    for(int it=0; it<= getWave().length - winSize; it = it + framePeriod) {
      for(int i=0; i<winSize; i++){ buff[i] = getWave()[it+i]; }

      Feature.HammingWindowPeriodic(buff);
      double[] padBuff = FFT.zeroPad(buff);
      double[] spect = FFT.fftDens(padBuff);
      spect  = FFT.melWarp(spect);
      double[] lSpect = FFT.logSpect(spect);
      features[index] = FFT.DCT(lSpect,nCoef);

      index++;
    }
  }

  /** Get features for an utterance (LPC cepstral coefficients) */
  public void GetFeat(){
    GetCep();
    // Copies the LPC cepstra into a fresh matrix, so later edits to features do not touch cep.
    features = new double[nframe][ncep];
    nfeat = ncep;
    for(int it=0; it<nframe; it++){
      for(int j=0; j<nfeat; j++){
	features[it][j] = cep[it][j];
      }
    }
  }



  /** Subtract mean of features in utterance */

  public void SubtractFeatMean(){
    if(verbose>0) System.out.println("SubtractFeatMean");
    featMean = new double[nfeat];
    for(int i=0; i<nfeat; i++){
      featMean[i] = 0.0;
      for(int t=0; t< nframe; t++){
	featMean[i] += features[t][i];
      }
      // With nframe 0 the mean is 0/0, which is NaN, and features are left unchanged.
      featMean[i] /= nframe;
      for(int t=0; t<nframe; t++) features[t][i] -= featMean[i];
    }
  }



  /** Get delta features (uses 2*delta_order+1 frames)
      uses weights -delta_order, ..., 0, ..., delta_order
  */

  public void GetDeltaFeatures(int delta_order){
    double[] weight = new double[2*delta_order +1];
    weight[delta_order] = 0.0;
    double scale= 0.0;
    int i;

    for(i=1; i<=delta_order; i++){
      weight[delta_order - i] = -i;
      weight[delta_order + i] =  i;
      // scale is 2 * sum of i squared. For order 2 the weights are -2,-1,0,1,2 and scale is 10.
      // Order 0 gives scale 0 and NaN deltas.
      scale += 2*i*i;
    }
    Dfeatures = new double[nframe][];
    for(int it=0; it< nframe; it++){
      Dfeatures[it] = new double[nfeat];
      for(int j=0; j< nfeat; j++){
	double dc = 0.0;
	for(i=0; i<(2*delta_order+1); i++){
	  int is = it - delta_order +i;
	  // Indices outside the utterance are clamped, so edge frames are repeated.
	  if(is < 0) is = 0;
	  if(is >= nframe) is = nframe-1;
	  dc += (features[is][j] * weight[i]);
	}
	Dfeatures[it][j] = dc/scale;
      }
    }
    Dfeat_init = true;
  }

  /** Resize feature matrix to new_nframe frames
      (linear interpolation or removal of most similar frames, by interpolMode) */

  public void Interpol(int new_nframe){
    if(new_nframe == 0) return;
    if(interpolMode == LINEAR)      LinInterpol(new_nframe);
    else removeMostSimilar(new_nframe);
  }



  //-------------------------------------------------------------




  /** Interpolate feature vector (linear interpolation) */

  public void LinInterpol(int new_nframe){

    if(new_nframe == 0) return;
    double[][] old = features;
    features = new double[new_nframe][nfeat];
    // Example: 5 frames to 9 gives factor 0.5. New frame 3 then maps to 1.5, which averages old
    // frames 1 and 2.
    double  factor = ((double) (nframe - 1))/(new_nframe - 1.0);
    // The first and last rows are the old row arrays themselves, not copies.
    features[0] = old[0];
    features[new_nframe -1] = old[nframe -1];
    int t;
    double delta;
    for(int i=1; i<new_nframe-1; i++){
      // For interior i, i*factor < nframe-1, so t+1 stays inside old.
      t =  (int) Math.round(Math.floor(i*factor));
      delta = i*factor - t;
      for(int j=0; j<nfeat; j++){
	features[i][j] = old[t][j]*(1.0 - delta) + old[t+1][j]*delta;
      }
    }
    nframe = new_nframe;

  }



  /** Interpolate feature matrix
      remove most similar frame successively*/

  public void removeMostSimilar(int new_nframe){
    // This only shrinks. A request for more frames leaves the matrix unchanged.
    if(nframe < new_nframe) return;

    double[][] old = features;

    double [] distA = new double[nframe];
    int [] index = new int[nframe];
    int nearest;
    /* init */
    distA[nframe-1] = Float.MAX_VALUE;
    for(int i=0; i<nframe; i++)  index[i] = i;
    for(int i=0; i<nframe-1; i++){
      distA[i] = Dtw.dist(old[i],old[i+1]);
      if(verbose > 1) System.out.println("I: "+index[i]+" D: "+distA[i]);
    }

    while(nframe > new_nframe){
      nearest = Vis.vimin(distA);

      // shift indexes
      for(int i=nearest; i<nframe -1; i++){
	// Drops the kept frame at position nearest by shifting later entries left. Example: kept
	// 0,1,2,3, remove position 1, gives 0,2,3.
	index[i] = index[i+1];
	distA[i] = distA[i+1];
      }
      // resort distances
      if(nearest > 0)
	distA[nearest-1] = Dtw.dist(old[index[nearest-1]],old[index[nearest]]);
      distA[nframe-1] = Float.MAX_VALUE;
      nframe--;
    }

    // fill feature matrix
    features = new double[nframe][];
    // Rows are shared with the old matrix, not copied.
    for(int i=0; i<nframe; i++)  features[i] = old[index[i]];

  }


  //----------------------------------------------

  /** Method: hp_filter */

  void hp_filter(){
    System.out.println("Applying HP-filter");

    // The filter file is loaded once per utterance and reused.
    if(filter == null)  filter = new Filter("filt_hp300.dat",true);

    filter.fir(getWave());

  }

  //--------------------------------------------------


  public void setWave(short[] wave) {
    this.wave = wave;
  }

  public short[] getWave() {
    return wave;
  }

  /** Run some tests in Utterance.class */
  public static void main(String [] argv)  throws Exception {
    System.out.println("Utterance class, Version 1.5");
    verbose = 1;
    Utterance utt = new Utterance();
    utt.readWave("demo\\ja.wav");

    utt.writeWaveAscii("demo\\ja.asc");

    utt.Print();
    utt.winSize = 160;
    utt.framePeriod = 80;
    // This writes the intermediate MFCC data of frame 21.
    utt.GetMfcc(21);

    utt.WriteFeatHtk("demo\\ja.cep");
    utt.writeFeatAscii("demo\\ja.cep_a");

    Vis.vprint("demo\\hwindow.asc",Feature.getHammWin());
    FFT.melFreqs(16000);
    Vis.vprint("demo\\melfreq.asc",FFT.getMelFreq());

  }


  /* MFCC computation that also writes the intermediate data of one frame to demo files */

  public void GetMfcc(int demoFrame){
    final int nCoef = 12;           // initialized as 12
    double[] buff = new double[winSize];
    // Only the frame starting at this sample writes demo files. Example: demoFrame 21, period 80
    // gives sample 1680.
    int demo = demoFrame * framePeriod;
    FFT.melFreqs((int) sampleRate);
    FFT.melBpCoeff(FFT.getFFTSize(buff.length));

    ncep = nCoef;
    nfeat = ncep;

    nframe = 0;
    for(int it=0; it<= getWave().length - winSize; it = it + framePeriod){
      nframe++;              // No. of frames in feature vector
              }

		features = new double[nframe][nCoef];

		int index = 0;

		for (int it = 0; it <= getWave().length - winSize; it = it + framePeriod) {
			for (int i = 0; i < winSize; i++) {
				buff[i] = getWave()[it + i];
			}

			if (it == demo)
				Vis.vprint("demo\\buff_" + demoFrame + ".dat", buff); // before windowing

			Feature.HammingWindowPeriodic(buff);

			if (it == demo)
				Vis.vprint("demo\\hamm_" + demoFrame + ".asc", buff);

			double[] padBuff = FFT.zeroPad(buff);

			double[] spect = FFT.fftDens(padBuff);

			if (it == demo)
				Vis.vprint("demo\\spect_" + demoFrame + ".dat", spect);

			spect = FFT.melWarp(spect);

			if (it == demo)
				Vis.vprint("demo\\warp_" + demoFrame + ".dat", spect);

			double[] lSpect = FFT.logSpect(spect);

			features[index] = FFT.DCT(lSpect, nCoef);

			index++;
		}		
  }
}
