/*
 * Finds one spoken word in a stream of 16-bit samples read from JAudio, from a microphone or from
 * a file. isUtt cuts the stream into frames of frame_len samples and copies every sample into the
 * ring buffer ring_buff. It turns each frame's mean square, optionally high-pass filtered, into a
 * decibel energy and compares it with the adaptive threshold schwelle. The counter zaehler rises
 * on loud frames and falls on quiet ones; its crossings fix the ring positions panfang and pend,
 * and the samples between them go to wort for getUtt, getUttInt or saveUtt. Threshold, counter and
 * frame count persist between isUtt calls, and listeners hear of recording start, level and stop.
 */
package lormetix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;

/** class WGD   
 *<xmp>
 *        WGD.java 
 *           Voice actitity detector
 * called either with JAudio(int sampleRate) for recording from 
 * microphon or with JAudio(String filename,int sampleRate)
 *
 *                 voice detection with threshold 
 *                 principle: 
 *                 - parameters of the background will be measured with BG_FRAMES frames
 *                 - abs.Threshold <SCHWELLE> = background + SAFTY
 *                 - the highpassfilter can be switched ON or OFF statically
 *</xmp>
 */

class WGD{

    /**
     * Upper cap on zaehler inside a word; from 8 the counter needs 11 quiet frames to reach -3,
     * where pend is set.
     */
    final static int MAXZAEHLER = 8 ; 

    // size of audio input buffer
    static int BUFFSIZE = 512;

    static int verbose = 0; // 0 no output

    /**
     * Static like verbose, stopFlag and useHighPass, so all instances share it; isUtt turns it off
     * for good if WGD.log cannot be opened.
     */
    static boolean writeLogFile = true; // write WGD.log or not
    static boolean stopFlag = false; // stop entry from external source
    static boolean useHighPass = true;  // high-pass filter before energy computation
  
    int sampleRate  = 8000;  // in Hz or number of samples/sec
    int frameDuration  = 10; 

    int maxWordDuration  = 2000;       // in ms
    int minWordDuration  = 200;        // in ms  
    int startSafetyDuration  = 80 ;    // in ms

    /**
     * Frames with frame_count below this only measure the background; after an accepted word
     * frame_count restarts at half of it, so the next call measures 10 more frames when this is
     * 20.
     */
    int BG_FRAMES = 20; // file: 3,  no delay: 20 
    int MAX_BG_FRAMES = 80; 
    /**
     * Floor of zaehler while waiting; sitting at it marks the current ring position as the word
     * start candidate panfang.
     */
    int MINZAEHLER = -4; // Mindest-Wartezeit 
    int WORDZAEHLER = 5; // frames above threshold before a word begins
    
    int MINHOCH = 2;   // minimum number of peak frames in a word
    double MINHOHESCHWELLE = 10; // threshold of peaks above schwelle
    double MINSCHWELLE = 30; // minimum threshold
    /**
     * The word ends once zaehler drops below minus this value.
     */
    int DISTANCE = 40;     // silence frames marking the end of a word

    // ring buffer length in samples
    int MAXWORDLENGTH = sampleRate * maxWordDuration/1000; 
   
    int MIN_LENGTH = sampleRate*minWordDuration/1000;

    // safety margin before the word start in samples
    int ANFANG_SICHERHEIT = sampleRate*startSafetyDuration/1000;

    // size of processing buffer
    int frame_len = sampleRate*frameDuration/1000;
  

    // full signal buffer, which serves as ringbuffer
    short[] ring_buff;
    /**
     * Next write position in ring_buff; it wraps to 0 at MAXWORDLENGTH, so the buffer keeps the
     * latest samples up to that length.
     */
    int ring_ind = 0;

    // extracted word, if isUtt was true
    short[] wort;

    // input buffer
    short[] buff;

    int bg_count = 0;
    int frame_count = 0;
    double bg_energy = 0;
    double schwelle = 40;
    int zaehler = MINZAEHLER;
    int panfang = 0;

    Filter highPass =  new Filter();

    JAudio jaudio;

    JWDemo wbd = null;

    LinkedList wgdlistener = new LinkedList();


    WGD(GlobalParams GloPa){

	this(GloPa.SampFreq());

    }

    WGD(int sr){

	setParameters(sr);

	jaudio = new JAudio(sampleRate);

    }

    WGD(String fileName,int sr){

	setParameters(sr);	
	// fewer background frames for file input
	BG_FRAMES = 3;

	jaudio = new JAudio(fileName,sampleRate);
    }

    
    static void setStopFlag(){
	stopFlag = true;
    }

    static void clearStopFlag(){
	stopFlag = false;
    }

    void addListener(WGDListener l){
	wgdlistener.add(l);
    }

    /**
     * Recomputes every sample-count size from the rate and allocates the ring buffer, which both
     * constructors need before isUtt; at 8000 Hz frame_len is 80, MAXWORDLENGTH 16000, MIN_LENGTH
     * 1600 and ANFANG_SICHERHEIT 640.
     */
    void setParameters(int sr){

	sampleRate = sr;
	frame_len = sampleRate*frameDuration/1000;
	System.out.println("Frame size  = "+frame_len);
	MAXWORDLENGTH = sampleRate*maxWordDuration/1000;
	MIN_LENGTH = sampleRate*minWordDuration/1000;
	ANFANG_SICHERHEIT = sampleRate*startSafetyDuration/1000;
	ring_buff = new short[MAXWORDLENGTH];

    }

    void setWriteLogFile(boolean v){

	writeLogFile = v;

    }

    void setJWDemo(JWDemo wbd){
	this.wbd = wbd;
    }

    /**
     * Returns true with wort filled once a word is accepted; returns false on timeout while
     * waiting, on a stop request, or when input ends before a word end.
     */
    public boolean isUtt(float timeout_ms)  throws IOException{
	 int  e_time = 3000;
	 int hochzaehler = 0;
	 float time = 0;
	 int pend = -1 ;
	 double hoheschwelle = MINHOHESCHWELLE;
	 int mhoch;
	 int t_c = 0;
	 boolean waiting =  true;
	 double safe = 5;
	 double energy = 0,t_energy=0;
	 int index=0;
	 double s,e,x;
	 // Timeout in samples, compared with time, which grows by frame_len per waiting frame: 120000
	 // ms at 8000 Hz gives 960000 samples, or 12000 frames.
	 double timeout =  sampleRate*timeout_ms/1000;
	 PrintWriter dout = null;
	 WGDListener l;

	 if(schwelle<MINSCHWELLE) schwelle = MINSCHWELLE;
	 double ruhe_schwelle = schwelle-5;

	 for(int il=0;il<wgdlistener.size();il++){
	     l = (WGDListener)wgdlistener.get(il);
	     l.resetDisplay();
	     l.setRecordingOn();
	 }

	 if(writeLogFile){
	     try {
		 dout = new PrintWriter(new FileOutputStream(new File("WGD.log")));

	     }catch(Exception ex){
		 System.out.println("Can not open file <WGD.log>, cancel log mode");
		 writeLogFile = false;
	     }
	 }
	 
	 jaudio.startRecording();

	 buff =jaudio.readSamples();
	 index = 0 ;

	 frameLoop:
	 while(true) {
	     frame_count++;
	     energy = 0;
	     for(int ii=0;ii<frame_len;ii++){
		 
        if (useHighPass ){
                           x = highPass.oneOutBW2(buff[index]);
			   energy +=  x*x;
		     }else energy += buff[index]*buff[index] ;

		 ring_buff[ring_ind] = buff[index];
		 if(++ring_ind>=MAXWORDLENGTH) ring_ind = 0;
		 index++;
		 // A null read ends the loop; isUtt then returns true only if a word was in progress and
		 // pend was already set.
		 if(index == buff.length){
		     buff =jaudio.readSamples();
		     if(buff == null){
			 break frameLoop;
		     }
		     index = 0;
		 }
	     }
	     
	     energy = energy/frame_len;
	     if( energy <= 0) {
		 energy = -100;
	     }
	     else {
		 // Ten times log10 of the mean square: a mean square of 1000 gives 30 dB, and an all-zero
		 // frame gets -100.
		 energy = 10/Math.log(10)*(Math.log(energy));
	     }
       
	     t_energy +=energy;
	     t_c++ ;
	     // test for new level output
	     if(t_c*frame_len>=e_time){
		 for(int il=0;il<wgdlistener.size();il++){
		     l = (WGDListener)wgdlistener.get(il);
		     l.setLevel(t_energy/t_c);
		 }
		 s = Math.rint(schwelle*100)/100;
		 e = Math.rint(t_energy/t_c*100)/100;
		 if(verbose>0) System.out.println("s: "+s+"  e: "+e);
		 if(verbose>1)System.out.println("ring_ind: "+ring_ind); 
		 t_energy = 0;
		 t_c = 0;
	     }
	     // Running mean of positive frame energies; capping bg_count at MAX_BG_FRAMES keeps later
	     // frames able to move it.
	     if (frame_count < BG_FRAMES ){
		 
		 if( energy > 0){
		     bg_energy = (bg_energy*bg_count+energy)/(bg_count+1);
		     bg_count++;
		     if( bg_count > MAX_BG_FRAMES ) bg_count = MAX_BG_FRAMES;
		     schwelle = bg_energy+safe ;
		     if(schwelle<MINSCHWELLE) schwelle = MINSCHWELLE;
		 }
		 continue;
	     }
	     
	     if(writeLogFile){
		 dout.print(""+Math.rint(schwelle*100)/100);
		 dout.print("  "+Math.rint(hoheschwelle*100)/100);
		 dout.print("  "+Math.rint(energy*100)/100);
		 dout.println("  "+zaehler);
	     }

	     if (waiting){
		 time = time + frame_len;
		 if(time>timeout) {
		     if(writeLogFile) dout.close();
		     jaudio.stopRecording();
		     for(int il=0;il<wgdlistener.size();il++){
			 l = (WGDListener)wgdlistener.get(il);
			 l.setRecordingOff();
		     }
		     return false;
		 }

		 if ((wbd!=null && !wbd.getRecorderStatus())
		     | stopFlag){
		     if(writeLogFile){ 
			 dout.println("WGD terminated by parent");
			 dout.close();
		     }
		     jaudio.stopRecording();
		     for(int il=0;il<wgdlistener.size();il++){
			 l = (WGDListener)wgdlistener.get(il);
			 l.setRecordingOff();
		     }
		     return false;
		 }
			       
		 // The threshold follows the energy slowly: schwelle 40 and energy 50 give (3880+165)/100
		 // = 40.45.
		 schwelle = (97*schwelle+3*(energy+safe))/100;
		 
		 if(schwelle<MINSCHWELLE) schwelle = MINSCHWELLE;
		 // The peak threshold is only refreshed while no onset is building, so onset frames do not
		 // raise it.
		 if(zaehler<0) hoheschwelle = MINHOHESCHWELLE + schwelle;
		 if (energy < schwelle) {
		     if (--zaehler < MINZAEHLER)	 zaehler = MINZAEHLER ;
		     
		     // A beginning word restores this level, undoing the rise of schwelle during the onset
		     // frames.
		     ruhe_schwelle = schwelle-2.5;
		 }
		 else {
		     zaehler++;
		     // From the floor of -4 the counter needs 10 more loud than quiet frames to pass 5.
		     if (zaehler > WORDZAEHLER) {
			 print_message("begin of a word!!!");
			 waiting = false;
			 pend = -1; // no end from an earlier attempt
			 schwelle = ruhe_schwelle;
		     }
		 }
		     
		 // panfang follows the write position while fully quiet, so it ends up at the last quiet
		 // frame before the onset.
		 if (zaehler <= MINZAEHLER) {
		     panfang = ring_ind;
		 }
		 continue;
	     }

	     // At 8000 Hz this fires above 15744 samples; without 5 peak frames waiting restarts at
	     // zaehler -40, so a lasting loud signal needs 46 loud frames to begin again.
	     if (word_length(panfang,ring_ind,MAXWORDLENGTH)> MAXWORDLENGTH-256){
		 print_message("Max length reached!!!");
		 System.out.println("pa: "+panfang+"  pe: "+pend);
		 
		 if(pend<0) pend = ring_ind;
		 if (hochzaehler >=5) break frameLoop;
		 else {
		       print_message("please speak louder!!!");
		       waiting = true;
		       hochzaehler = 0;
		       zaehler = -DISTANCE; //Zaehler Warte Ton
		 }
	     }

	     if (energy> hoheschwelle) hochzaehler++;
	     
	     if (energy<schwelle) {
		 zaehler--;
		 // pend is reset each time the counter falls to -3, so later loud frames move the end
		 // forward.
		 if(zaehler==-3) pend = ring_ind;
		 if (zaehler < 0) {
		     schwelle = (97*schwelle+3*(energy+safe))/100;
		     if(schwelle<MINSCHWELLE) schwelle = MINSCHWELLE;
		 }
		 if (zaehler >= - DISTANCE) continue;
	     }
	     else {
		   zaehler ++;
		   if (zaehler > MAXZAEHLER) zaehler = MAXZAEHLER;
		   continue;
	     }

	     /*****************************End of WORD *************/
	     print_message("end of word");

	     int min_hoch = MINHOCH;
	     // Required peak frames grow with length: a 12000-sample word at frame_len 80 is 150
	     // frames, and 150/22 gives 6.
	     mhoch = word_length(panfang,pend,MAXWORDLENGTH)/frame_len;
	     // required number of peak frames grows with the word length
	     mhoch = mhoch/22; 


	     if(mhoch<min_hoch) mhoch = min_hoch;

	     // Rejected words go back to waiting; the next quiet frame lifts zaehler from -41 to the
	     // floor.
	     if ( word_length(panfang,pend,MAXWORDLENGTH)
		  < MIN_LENGTH)
		 {
		     print_message("word is too short!!");
		     waiting = true;
		     hochzaehler  = 0;
		     continue;
		 }
	     if(hochzaehler < mhoch){
		 print_message("please speak louder!!!");
		 waiting = true;
		 hochzaehler  = 0;
		 continue;
	     }
	     // Backing off wraps around the ring: 300 minus 640 gives 15660 in a 16000-sample ring.
	     panfang = panfang - ANFANG_SICHERHEIT;
	     if(panfang<0) panfang += MAXWORDLENGTH;
	     break frameLoop;
	 }// end while(true)
	 jaudio.stopRecording();
	 for(int il=0;il<wgdlistener.size();il++){
	     l = (WGDListener)wgdlistener.get(il);
	     l.setRecordingOff();
	 }
	 if(writeLogFile) dout.close();
	 if(waiting || pend < 0) return false; // input ended before the end of a word

	 wort =
	     new short[word_length(panfang,pend,MAXWORDLENGTH)];

	 if(verbose>0)System.out.println("pa: "+panfang+"  pe: "+pend);
	 
	 // With panfang 15000 and pend 2000 the word has 3000 samples: 1000 from the ring's tail, then
	 // 2000 from its head.
	 if (pend>panfang){
	     for(int i=panfang;i<pend;i++)  wort[i-panfang] = ring_buff[i];
	 }else{
	     for(int i=panfang;i<MAXWORDLENGTH;i++)  
		 wort[i-panfang] = ring_buff[i];
	     for(int i=0;i<pend;i++)
		 wort[i+MAXWORDLENGTH-panfang] = ring_buff[i];
	 }
		 
	 // Keeps bg_energy and bg_count, so the next call continues the background mean instead of
	 // restarting it.
	 zaehler = MINZAEHLER;
	 frame_count = BG_FRAMES/2;
	 return true;
     }
     
     short[] getUtt(){

	 return wort;
     }

     int[] getUttInt(){

	 int[] w = new int[wort.length];
	 for(int i=0;i<wort.length;i++) w[i] = wort[i];
	 return w;
     }

     public void saveUtt(String fileName)  throws IOException {
	     
	 jaudio.writeSamplesFile(wort,fileName);
     }

				
    void print_message(String info){
	System.out.println(info);
    }



    /**
     * Forward distance from pa to pe around a ring of len: pa 15000, pe 1000, len 16000 gives
     * 2000; equal positions give 0.
     */
    int word_length(int pa, int pe,int len){
	if(pe==pa) return 0;
	if (pe>pa) return pe-pa;
	else return len-pa+pe;
    }
    
    public void setVerbose(){verbose = 1;}
    public void setVerbose(int verbose){WGD.verbose = verbose;}

    /**
     * Runs detection on a file with a 120 s timeout and saves any word found.
     */
    public static void main (String[] args) throws IOException {

	WGD wgd = new WGD("demo/ja.wav",8000);
	wgd.setVerbose();
	if(wgd.isUtt((float)120000))
	    wgd.saveUtt("wgdTest.wav");
	else System.out.println("Timeout");
	
	System.exit(0);
    }

}
