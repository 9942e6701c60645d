/*
 * Holds one 16-bit signal as a short array with its sample rate, byte order, label entry and text
 * meta lines, and moves it between files, the sound card and in-memory edits. read() asks Java
 * sound to parse the file first and, when it cannot, decodes a NIST header or treats the bytes as
 * raw PCM. saveSamples() writes through Java sound when a format is known and as raw bytes
 * otherwise. Edits that replace the array push the old one on undoStack and bump
 * samplesHaveChanged, which undo() reverses. Playback state is static and shared by all instances,
 * so only one playCore() runs at a time.
 */
package fbview;

import grammar.Mlf;
import grammar.MlfEntry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Stack;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import utils.SEUtils;
import utils.SwingWorker;

/**
 * Class for wave file handling: loading, saving, playback, editing
 *
 * Audio formats known to Java sound, raw files and NIST wave files
 * are handled.
 */
public class Wave {

    // verbosity switch, 0 = silent
    static int verbose = 0;

    // undo stack is cleared before pushing signals longer than this
    static int MAXLONGSTACK  = 200000;

    /**
     * Read once per instance by the byteOrderMotorola field initializer, so a change here only
     * affects Waves constructed afterwards.
     */
    static boolean byteOrderMotorolaDefault = true;

    /**
     * Sets the raw-file byte order for later instances; true means high byte first (big endian),
     * false means low byte first.
     */
    static void setDefaultByteOrderMotorola(boolean mot){
        byteOrderMotorolaDefault = mot;
    }


    ///////////////////// Wave Files ///////////////////////////////////////

    String name    = "UNK";
    /**
     * Path used by read() and saveSamples(); the one-argument forms of both overwrite it before
     * doing their work.
     */
    String fileName= "UNK";
    String channelName;
    /**
     * Filled by read() from NIST "orthography" or "transliteration" lines and by
     * readSamLabelFile() from "LB0:" lines; stays null when neither is found.
     */
    String transcription = null;
    /**
     * Replaced by a new array on most edits rather than resized, which is what lets keepOrg() keep
     * old references as undo states; null means no signal is loaded.
     */
    short[] samples = null;
    float sampleRate = 16000; // default sampling rate 16kHz
    /**
     * Counter rather than flag: each edit adds one, undo() subtracts one, so after as many undos
     * as edits getSamplesHaveChanged() is false again.
     */
    int samplesHaveChanged  = 0;  // increase counter if changed
    boolean Nist = false;         // flag for nist file format
    /**
     * Decides how read() pairs bytes into samples and how the raw save path packs them; read()
     * overwrites it from the audio format or the NIST header.
     */
    boolean byteOrderMotorola = byteOrderMotorolaDefault;
    
    /**
     * Label entry whose word times drive getLabelBorders(), getLabelsForBorders() and playSeg();
     * it must be set before those are called.
     */
    MlfEntry mE = null;

    // Some meta information to be stored
    // in NIST headers or with saving sample (from audio format)
    Vector waveInfo = new Vector();


    // check if source is read only
    public void setReadOnly(){
        // Only sets the flag; no method shown here checks it before saving.
        isReadOnly = true;
    }

    public boolean isReadOnly(){
        return isReadOnly;
    }

    /**
     * Append data etc. Keep original data in undoStack
     * No undo possible if undoStack is cleared
     */
    Stack undoStack = new Stack();

    /**
     * Format as found in audio data = also save format in wave case
     */
    AudioFormat        audioFormat     = null;
    /**
     * Paired with audioFormat: saveSamples() takes the container type from this and the sample
     * layout from audioFormat, so both must be non-null together.
     */
    AudioFileFormat    audioFileFormat = null;

    // check if wav can be saved keeping meta information
    private boolean    isReadOnly      = false;

    /**
     * Constructor: create empty wave
     */
    Wave(){
    }

    /**
     * Constructor: create from given parameter
     * @param sampleRate
     */
    Wave(float sampleRate){
        // Only the rate is set; samples stays null until read(), insert() or move() provides data.
        this.sampleRate = sampleRate;
    }

    /**
     * Constructor: create from given data
     */
    public Wave(short[] v){
        // Copies the array so later edits here don't change the caller's data; a null argument
        // fails on v.length.
        samples = new short[v.length];
        System.arraycopy(v,0,samples,0,v.length);
        System.out.println("New wave from short[] of size " + samples.length);
    }

    /**
     * Constructor: create from given data
     */
    Wave(Vector v){
        // Each element is unboxed as Short, so a Vector holding any other type fails with
        // ClassCastException at that index.
        samples = new short[v.size()];
        for(int i = 0; i < samples.length; i++)
        samples[i] = (Short) v.get(i);
        System.out.println("New wave from Vector of size " + samples.length);
    }

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
 

    public void setFileName(String fn) {
        fileName = fn;
    }

    public short[] getSignal() {
        return samples;
    }

    /**
     * Throws NullPointerException while no samples are loaded; check hasSamples() first.
     */
    public int getLength() {
        return samples.length;
    }

    public void setSamplesHaveChanged() {
        this.samplesHaveChanged++;
    }
    public void setSamplesHaveChanged(int i) {
        this.samplesHaveChanged = i;
    }

    /**
     * True while more edits than undos have been applied since the last undoAll() or explicit
     * reset.
     */
    public boolean getSamplesHaveChanged() {
        if(samplesHaveChanged > 0)
            return true;
        return false;
    }

    /**
     * Return sample rate in Hertz
     */
    public float getSampleRate(){
        return sampleRate;
    }


    /**
     * Return duration in seconds
     */
    public double getDuration(){
        // Example: 32000 samples at 16000 Hz give 2.0 seconds; unlike duration(), it needs samples
        // to be non-null.
        return (double) samples.length/sampleRate;
    }

    public MlfEntry getMlfEntry(){
        return mE;
    }

    public void setMlfEntry(MlfEntry e){
        mE = e;
    }


    /**
     * Set audio format for saving in save method
     * Attention: always using WAVE format to keep the data
     */
    public void setAudioFormat(int rate){
        // 16-bit, mono, signed, big endian at the given rate; saveSamples() then takes its byte
        // order from isBigEndian(), which is true here.
        audioFormat = new AudioFormat(rate, 16, 1, true, true);
        audioFileFormat =
            new AudioFileFormat(AudioFileFormat.Type.WAVE, audioFormat,
                    AudioSystem.NOT_SPECIFIED);
        sampleRate = rate;
        // Appends format and rate lines to waveInfo without removing earlier ones, so repeated
        // calls add repeated entries.
        updateWaveInfo();
    }


    /**
     * Prints a version line and the default file name of an empty Wave, which is "UNK".
     */
    public static void main(String[] args) throws Exception {
        System.out.println("Wave class, Version 1.2");
        Wave[] wv = new Wave[4];

        wv[0] = new Wave();
        System.out.println("W : " + wv[0].fileName);
    }


    double duration() {
        // -1 marks a Wave with no samples; otherwise the same seconds value as getDuration().
        if(samples == null) return -1;
        return 1.0*samples.length/sampleRate;
    }

    /**
     * Conform "search endpoint" to max input
     * samples.length
     */
    int confirmEnd(int wert){
        // Clamps only the upper side: with 100 samples, 150 becomes 99 while negative values pass
        // unchanged; returns 0 when nothing is loaded.
        if(samples == null) return 0;
        if(wert >= samples.length) wert = samples.length - 1;
        return wert;
    }

    /**
     * Compute statistic for segment
     */
    Statistic getStatistic(int start, int end) {
        System.out.println("Get Statistic");
        Statistic s = new Statistic();
        // Range handling is left to Statistic.calc; this method only passes the current array and
        // the two positions through.
        s.calc(samples, start, end);
        return s;
    }

    /**
     * Convert segment times of current mlf entry to
     * vector of positions in samples
     */
    int[] getLabelBorders(){
        // Two slots per word: index 2*i holds the start sample and 2*i+1 the end sample, in label
        // order.
        int[] borders = new int[2*mE.wordCount()];
        System.out.println("Borders: ");
        for(int i=0; i < mE.wordCount(); i++){
            // Negative times mark a missing border and become -1 instead of a scaled position.
            if(mE.start(i) < 0)
                borders[2*i] = -1;
            else
                borders[2*i] = (int) (mE.start(i) * sampleRate / Mlf.timeFactor);
            if(mE.end(i) < 0)
                borders[2*i+1] = -1;
            else
                borders[2*i+1] = (int) (mE.end(i) * sampleRate / Mlf.timeFactor);
            System.out.print("start["+i+"]: " + mE.start(i));
            System.out.print(" = "+ borders[2*i] + "samples ");
            System.out.print("end["+i+"]: " + mE.end(i));
            System.out.println(" = "+ borders[2*i+1] + "samples ");
        }
        return borders;
    }

    /**
     * Return labels for start and end positions
     * @see getLabelBorders
     */
    String[] getLabelsForBorders(){
        // Parallel to getLabelBorders(): the word text sits at each start slot and null at each
        // end slot so only starts get a caption.
        String[] labels = new String[2*mE.wordCount()];
        for(int i=0; i < mE.wordCount(); i++){
            labels[2*i] = mE.words(i);
            labels[2*i+1] = null;
        }
        return labels;
    }


    ////////////////////////////////////////////////// IO /////////////

    /**
     * Save waveform file
     */
    void saveSamples(String n) throws IOException {
        // Remembers the new name first, so later saves and getFileName() use it too.
        fileName = n;
        saveSamples();
    }

    /**
     * Save waveform file
     */
    void saveSamples() throws IOException {
        System.out.println("saving " + fileName);
        // audioFormat stays null when the signal came from a NIST or raw file, or from a
        // constructor, so those are written as headerless bytes.
        if(audioFormat == null){
            // no JAVA Audio formats
            if(Nist){
                System.out.println("sorry, Nist save mode  not implemented");
                System.exit(1);
            }
            System.out.println("Saving raw data");
            DataOutputStream dout =
                new DataOutputStream(new FileOutputStream(new File(fileName)));
            
            // Bytes follow byteOrderMotorola, so a raw file read in and saved back keeps its
            // original byte order.
            byte b[] = SEUtils.packShort(samples, byteOrderMotorola);
            dout.write(b);
            dout.close();
        }else{
            System.out.println("Saving in format " + audioFormat);
            // Packing order comes from the stored format so the bytes match what the
            // AudioInputStream declares.
            byte[] b = SEUtils.packShort(samples, audioFormat.isBigEndian());
            File fileOut = new File(fileName);
            
            ByteArrayInputStream bs = new ByteArrayInputStream(b);
            AudioInputStream audioIn =
                new AudioInputStream(bs,
                        audioFormat, samples.length);
            AudioSystem.write(audioIn, audioFileFormat.getType(), fileOut);
        }
    }

    /**
     * read test label file
     */
    public void readSamLabelFile(String labelFile) {
        System.out.println("reading label file " + labelFile);;
        
        // Every line of the label file is appended to waveInfo below this marker, whether or not
        // it is a transcription line.
        waveInfo.add("# Information extracted from label file <"
            + labelFile + ">");

        LineNumberReader lnr = null;
        try {
            lnr  = new LineNumberReader(new FileReader(labelFile));
        } catch (Exception e) {
            System.out.println("Exception occured" + e
                    +" while opening label file " + labelFile);
        }
        try {
            String line;
            while((line = lnr.readLine()) != null){
                waveInfo.add(line);
                if(line.startsWith("LB0:")){
                    // Keeps the text after the last comma; "LB0: 0,100,hello world" yields "hello
                    // world", and a later LB0 line replaces an earlier one.
                    transcription = line.substring(line.lastIndexOf(",")+ 1).trim();
                }
            }
          lnr.close();
        } catch (Exception e) {
            System.out.println("Exception occured" + e
                    +" while reading label file " + labelFile);
        }
    }
        
    /**
     * Read waveform file: if available good formated file types will be
     * handled by Java sound, if not, NIST or raw format assumed, in the
     * NIST case some header information is kept as meta information
     */
    void read(String fileName) throws IOException{
        this.fileName = fileName;
        read();
    }
    
    /**
     * Read waveform file: if available good formated file types will be
     * handled by Java sound, if not, NIST or raw format assumed, in the
     * NIST case some header information is kept as meta information
     */
    void read() throws IOException {
        int pb = 0, length = 0;
        if(verbose > 0)
            System.out.println("reading " + fileName);
        File inputFile = new File(fileName);
        // A missing or empty file leaves samples unchanged and only adds a marker line to
        // waveInfo.
        if(!inputFile.exists()){
            System.out.println("Can't find file " + fileName);
            waveInfo.add("# file not found");
            return;
        }
        length = (int) inputFile.length();
        if(verbose > 0) 
            System.out.println("File: " + fileName + " len = " + length);

        if (length == 0) {
            System.out.println("Empty file: " + fileName + " len = " + length);
            waveInfo.add("# Empty file");
            return;
        }
        byte[] b = null;

        /////////////////////////// first try JAVA known Audio types
        if(verbose > 0) 
            System.out.println("Trying JAVA known audio types");
        try {
            // Throws UnsupportedAudioFileException for data Java sound can't parse, which sends
            // control to the NIST and raw branch below.
            AudioInputStream audioIn = AudioSystem.getAudioInputStream(inputFile);
            audioFormat = audioIn.getFormat();
            audioFileFormat = AudioSystem.getAudioFileFormat(inputFile);

            sampleRate =  audioFormat.getSampleRate();
            byteOrderMotorola = audioFormat.isBigEndian();
            if(verbose > 0){
                System.out.println("audioFormat.getFrameSize() = " 
                        + audioFormat.getFrameSize());

                System.out.println("audioIn.getFrameLength()   = " 
                        + audioIn.getFrameLength());
            }

            // Bytes to read are frame size times frame count; pb stays 0 because the returned
            // stream holds no header bytes.
            length = (int)(audioFormat.getFrameSize() * audioIn.getFrameLength());
            b = new byte[length];
            int got = audioIn.read(b);
            audioIn.close();
            System.out.println("File: " + fileName  + " len = " + length 
                    + " got = " + got);
      
            updateWaveInfo();
        } catch (UnsupportedAudioFileException e) {
            // try buildin types

            if(verbose > 0) 
                System.out.println("Trying build-in audio types");
            b = new byte[length];
            DataInputStream din =
                new DataInputStream(new FileInputStream(inputFile));
            din.readFully(b);
            din.close();

            if(fileName.endsWith(".nis") || fileName.endsWith(".wvb")){
                Nist = true;
            }

            int i = 0;
            String label = "";
            // Collects up to the first 8 bytes of the first line; a NIST header begins with a
            // "NIST_" tag there, whatever the file extension says.
            while(b[i] != 10 && i < 8){ // read firsts 8 Chars
                label += (char) b[i++];
            }
            if(verbose > 0) 
                System.out.println("label: " + label);
            if(label.startsWith("NIST_")){
                if(verbose > 0) 
                    System.out.println("Detect NIST mode");
                Nist = true;
            }
            if (Nist) {
                waveInfo.add("# Information extracted from NIST header");
                // read NIST like header format
                i++;
                label = "";
                while (b[i] != 10)
                    label += (char) b[i++];
                if(verbose > 0) 
                    System.out.println("length: " + label);
                int nistHeaderLength = (new Integer(label.trim())).intValue();
                // Sample decoding starts at pb, right after the header, and the header bytes are
                // taken out of the byte count.
                pb = nistHeaderLength;
                length = length - nistHeaderLength;
                // Each pass reads one key line up to its newline and stores it; the loop stops
                // after the line reading exactly "end_head".
                do {
                    i++;
                    label = "";
                    while (b[i] != 10) //10= '\n'
                        label += (char) b[i++];
                    waveInfo.add(label);
                    if (label.startsWith("sample_rate"))
                        sampleRate =  (new Float(label.substring(label.lastIndexOf(" ")).trim())).floatValue();
                    else if (label.startsWith("sample_byte_format")) {
                        String byte_format = label.substring(label.lastIndexOf(" ")).trim();
                        if(verbose > 0) 
                            System.out.println("byte_format: " + byte_format);
                        // "01" selects low byte first; any other value keeps the byte order
                        // already set.
                        if (byte_format.equals("01"))
                            byteOrderMotorola = false;
                    }
                    else if (label.startsWith("orthography") ||
                            label.startsWith("transliteration")){
                        // Two strips remove the key and then the type token, so "orthography -s5
                        // hello" leaves "hello".
                        transcription = label.substring(label.indexOf(" ")).trim();
                        transcription =
                            transcription.substring(transcription.indexOf(" ")).trim();
                    }
                } while (!label.equals("end_head"));
            } else {
                // read raw pcm mode
                waveInfo.add("# No header information, using default settings");
                waveInfo.add("sampleRate " + sampleRate);
                waveInfo.add("length " + length + " samples");
            }
        }
        System.out.println("audioFormat = " + audioFormat);
        System.out.println("audioFileFormat = " + audioFileFormat);
        // Converts bytes to 16-bit samples; an odd trailing byte is dropped, so 1001 data bytes
        // give 500 samples.
        length/=2;

        // read shorts according to byteOrderMotorola
        if(verbose > 0) 
            System.out.println("byteOrderMotorola: " + byteOrderMotorola );
        samples = new short[length];
        int ix;
        for (int j = 0; j < length; j++) {
            // Combines two bytes into one sample, masking each to 0..255 first; big endian
            // 0x12,0x34 gives 4660, and 0xFF,0xFE gives 0xFFFE, which the short cast turns into
            // -2.
            if (byteOrderMotorola)
                ix = ((b[pb] & 0xff) << 8) | (b[pb + 1] & 0xff);
            else
                ix = ((b[pb + 1] & 0xff) << 8) | (b[pb] & 0xff);
            pb += 2;
            
            samples[j] = (short) ix;
        }
    }

    /**
     *  put format information and some default properties
     *  to meta information that goes to text version of wave file
     */
    void updateWaveInfo(){
        // Called after a format is known; the length lines are only added when samples already
        // exist.
        waveInfo.add("# " + audioFileFormat);
        waveInfo.add("# Information extracted from Audio header");
        waveInfo.add("# " + audioFormat);
        waveInfo.add("sampleRate " + sampleRate);
        if(samples != null){
            waveInfo.add("# Length: ");
            waveInfo.add("length " + samples.length + " samples");
        }
    }

    ////////////////////////////// Operations /////////////

    /**
     * Compute relative position as fraction of sound file
     * length
     */
    double sampleToRelative(int pos){
        // Inverse of play(double, double)'s mapping: sample 4000 of 16000 gives 0.25.
        return 1.0*pos / samples.length;
    }

    /**
     * Play label segment given by index
     */
    void playSeg(int segId){
        int start, end;
        // Same time-to-sample conversion as getLabelBorders(), applied to one segment without the
        // -1 handling for negative times.
        start = (int) (mE.start(segId) * sampleRate / Mlf.timeFactor);
        end = (int) (mE.end(segId) * sampleRate / Mlf.timeFactor);
        play(start, end);
    }

    /**
     * Static, so every Wave shares one output line; playCore() reopens it when the stored format's
     * rate differs from this wave's rate.
     */
    static SourceDataLine line=null;
    static AudioFormat format;
    static DataLine.Info info;
    /**
     * Linear gain that playCore() converts to decibels when it opens a line.
     */
    static double defGain = 0.9;
  
    /**
     * Play wave data between relative positions
     */
    void play(double relStart, double relEnd) {
        // Fractions of the whole signal: 0.25 to 0.5 of 16000 samples plays samples 4000 to 8000.
        int playStart = (int)(relStart * samples.length);
        int playEnd   = (int)(relEnd   * samples.length);
        play( playStart, playEnd);
    }

    /**
     * Static flags make playback exclusive across all Wave instances; morePlay is the stop signal
     * the write loop in playCore() polls.
     */
    private static boolean activePlayBack = false;
    private static boolean morePlay       = true;

    /**
     * Only one playback at a time: waits for an ongoing playback
     * to finish, then plays in a background worker
     */
    synchronized void play(int playStart, int playEnd) {
        System.out.println("playing from " + playStart + " to " + playEnd);
        // Re-checks the flag at least once a second, so a finishing playCore() on another instance
        // is noticed even without a notify.
        while(activePlayBack){
            System.out.println("Waiting");
            try {
                wait(1 * 1000); // releases the monitor for playCore
            } catch (Exception ce) {};
        }
        SwingWorker worker = new SwingWorker() {
            boolean done = false;
            public Object construct()
            {
                playCore(playStart, playEnd);
                done = true;
                return null;
            }

            // playCore clears the flag itself, which a next playback may
            // have set again by now: clear it here only when playCore failed
            public void finished(){
                if (!done) playbackFinished();
            }

        };
        // Set before the worker starts so a second play() that enters meanwhile waits instead of
        // opening the line in parallel.
        activePlayBack = true;
        worker.start();
    }

    protected static void playbackFinished(){
        activePlayBack = false;
    }

    /**
     * Release Audio line
     */
    static void resetAudio(){
        // Drains pending audio before closing, so a caller blocks until buffered sound has been
        // played.
        if (line != null) {
            System.out.println("Closing audio line");
            line.drain();
            line.stop();
            line.close();
            line   = null;
        }
    }
    

    /**
     * Play sampled data between positions as 16 bit big endian
     * bytes (with array of byte b)
     */
    synchronized void playCore(int playStart, int playEnd) {
        // Resets the stop signal so a stopPlay() from an earlier playback doesn't cut this one
        // short.
        morePlay = true;
        if (playEnd > samples.length) playEnd = samples.length;

        if(line != null){
            // The line is fixed to the rate it was opened with, so a wave with another rate needs
            // a fresh line.
            if(format.getSampleRate() != sampleRate){
                line.drain();
                line.stop();
                line.close();
                line = null;
            }
        }
        try {
            if(line == null) {
                // Signed 16-bit big endian mono, which matches the high-byte-first packing in the
                // write loop below.
                format = new AudioFormat(sampleRate, 16, 1, true, true);
                info   = new DataLine.Info(SourceDataLine.class, format);
                System.out.println("Got DataLine.Info: " + info);
                line   = (SourceDataLine) AudioSystem.getLine(info);
                line.open(format);
                FloatControl gainControl
                    = (FloatControl) line.getControl(
                            FloatControl.Type.MASTER_GAIN);
                double gain    = defGain; 
                // Converts the linear gain to decibels as 20*log10(gain); 0.9 gives about -0.92
                // dB.
                float dB = (float)
                    (Math.log(gain) / Math.log(10.0) * 20.0);
                gainControl.setValue(dB);
        
            }
            line.start();

            int playPosition = playStart;
            int av, i;
            byte b[]  = new byte[512];
            // Uses the non-short-circuit &, so both conditions are evaluated; the loop ends at
            // playEnd or once stopPlay() clears morePlay.
            while (( playPosition < playEnd) & morePlay) {
                // Writing no more than available() bytes keeps write() from blocking long, so a
                // stop request is seen quickly.
                av = line.available();
                if (av > 0) {
                    System.out.print(".") ; 
                    System.out.flush() ; 
                    // Trims the last chunk to the samples left: at position 1000 with end 1100 and
                    // 512 bytes free, av becomes 200.
                    if ( playPosition + av/2 > playEnd) {
                        av = (playEnd - playPosition)*2;
                        System.out.println("corrected av = " + av ) ; 
                    }
                    if ( av > b.length){
                        b = new byte[av];
                    }
                    for(i=0; i<av/2; i++){
                        // High byte first, then low byte, matching the big-endian line format
                        // opened above.
                        b[2*i]  = (byte) (samples[playPosition] >> 8);
                        b[2*i+1]= (byte) (samples[playPosition] & 0xff);
                        playPosition++;
                        if(playPosition >= samples.length) break;
                    }
                    line.write(b, 0, av);
                }
            }
            // The line is closed after every playback, so the next call opens a new one with the
            // current rate and gain.
            line.drain();
            line.stop();
            line.close();
            line = null;
        }
        catch (LineUnavailableException ex) {
            System.out.println("LineUnavailableException");
        }
        // Reached after normal completion and also after LineUnavailableException, since that
        // catch falls through to here.
        activePlayBack = false;
        System.out.println("Playing core done");
    }

    /**
     * Stretch wave segment
     */
    void stretch(int cutStart, int cutEnd, double factor){
        double delta;
        // len counts the samples strictly inside the two borders, which stay in place; newLen is
        // that count scaled and rounded.
        int len = cutEnd - cutStart - 1;
        int newLen = (int) (len * factor + 0.5);
        short[] tmp = new short[samples.length + newLen -len];
        System.arraycopy(samples, 0, tmp, 0, cutStart+1);
        // Copies the tail starting at the right border sample so it follows the stretched
        // interior.
        System.arraycopy(samples, cutEnd-1, tmp, cutStart+newLen-1,
                samples.length-cutEnd+1);
        int t;
        for(int i = 1; i < newLen-1 ; i++){
            // Each new interior point i reads source position i/factor and interpolates linearly
            // between its two neighbours; with factor 2, i = 3 maps to 1.5, the average of samples
            // cutStart+1 and cutStart+2.
            t = (int) Math.round(Math.floor(i/factor));
            delta = i/factor -t;
            tmp[cutStart+i] = (short)
                (samples[cutStart+t] * (1-delta) + delta*samples[cutStart+t+1]);
        }
        keepOrg();
        samples = tmp;
        samplesHaveChanged++;
    }

    /**
     * Cut wave segment
     */
    void cut(int cutStart, int cutEnd){
        if(verbose > 0) 
            System.out.println("cutting from " + cutStart + " to " + cutEnd);
        // Removes the half-open range [cutStart, cutEnd): cut(10, 30) on 100 samples leaves 80.
        short[] tmp = new short[samples.length + cutStart - cutEnd];
        System.arraycopy(samples, 0, tmp, 0, cutStart);
        System.arraycopy(samples, cutEnd, tmp, cutStart, samples.length - cutEnd);
        keepOrg();
        samples = tmp;
        samplesHaveChanged++;
    }


    /**
     * Clear wave, samples set to null
     */
    void clear(){
        keepOrg();
        samples = null;
        samplesHaveChanged++;
    }

    /**
     * Keep wave segment
     */
    void keep(int cutStart, int cutEnd){
        if(verbose > 0)
            System.out.println("keeping from " + cutStart + " to " + cutEnd);
        // Keeps only the half-open range [cutStart, cutEnd), so keep(10, 30) leaves 20 samples.
        short[] tmp = new short[cutEnd - cutStart];
        System.arraycopy(samples, cutStart, tmp, 0, tmp.length);
        keepOrg();
        samples = tmp;
        samplesHaveChanged++;
    }

    /**
     * Insert sample vector at the beginning
     */
    void insert(short[] z) {
        insert(z, 0);
    }
    
    /**
     * Insert sample vector, negative position appends at the end
     */
    void insert(short[] z, int pos) {
        if(verbose > 0) 
            System.out.println("inserting ");
        if(samples != null){
            short[] tmp = new short[samples.length + z.length];
            // Any negative position appends, which is how addZeros() extends the end.
            if(pos < 0){
                System.arraycopy(samples, 0, tmp, 0, samples.length);
                System.arraycopy(z, 0, tmp, samples.length, z.length);
            }else{
                System.arraycopy(samples, 0, tmp, 0, pos);
                System.arraycopy(z, 0, tmp, pos, z.length);
                System.arraycopy(samples, pos, tmp, pos + z.length,
                        samples.length - pos);
            }
            keepOrg();
            samples = tmp;
        }else{
            // With nothing loaded, z is copied without pushing an undo state, since there is no
            // earlier array to keep.
            samples = new short[z.length];
            System.arraycopy(z, 0, samples, 0, z.length);
        }
        samplesHaveChanged++;
    }

    /**
     * Add other wave
     */
    void add(short[] z) {
        if(verbose > 0) 
            System.out.println("adding ");
        // Changes the array in place and pushes nothing on undoStack, so undo() restores an
        // earlier replaced array rather than the state just before this call; only the overlapping
        // length is used.
        for (int i = 0; i < samples.length && i < z.length; i++)
            samples[i] += z[i];
        samplesHaveChanged++;
    }
    

    /**
     * Subtract other wave
     */
    void sub(short[] z) {
        if(verbose > 0) 
            System.out.println("subtracting ");
        for (int i = 0; i < samples.length && i < z.length; i++)
            samples[i] -= z[i];
        samplesHaveChanged++;
    }
    
    /**
     * Add scalar
     */
    void sadd(short a) {
        if(verbose > 0) 
            System.out.println("adding ");
        for (int i = 0; i < samples.length; i++)
            samples[i] += a;
        samplesHaveChanged++;
    }

    /**
     * Add scalar
     */
    void sadd(double a) {
        for (int i = 0; i < samples.length; i++)
            samples[i] += a;
        samplesHaveChanged++;
    }

    /**
     * Compute absolute values
     */
    void abs() {
        if(verbose > 0) 
            System.out.println("abs ");
        for (int i = 0; i < samples.length; i++)
            samples[i] = (short) Math.abs(samples[i]);
        samplesHaveChanged++;
    }
    

    /**
     * Multiply with other wave
     */
    void mult(short[] z) {
        if(verbose > 0) 
            System.out.println("multiplying ");
        for (int i = 0; i < samples.length && i < z.length; i++)
            samples[i] *= z[i];
        samplesHaveChanged++;
    }

    /**
     * Multiply with scalar
     */
    void smult(short a) {
        if(verbose > 0) 
            System.out.println("multiplying ");
        // Products outside the short range wrap, as in add().
        for (int i = 0; i < samples.length; i++)
            samples[i] *= a;
        samplesHaveChanged++;
    }
    
    /**
     * Multiply with scalar
     */
    void smult(double a) {
        if(verbose > 0) 
            System.out.println("multiplying ");
        for (int i = 0; i < samples.length; i++)
            samples[i] *= a;
        samplesHaveChanged++;
    }

    /**
     * Multiply with scalar
     */
    void smult(float a) {
        if(verbose > 0) 
            System.out.println("multiplying ");
        for (int i = 0; i < samples.length; i++){
            // Adding 0.5 before the truncating cast rounds half up for positive results: 0.5 times
            // 3 gives 2, while 0.5 times -3 gives -1.
            samples[i] = (short) (a*samples[i] + 0.5);
        }
        samplesHaveChanged++;
    }
    
    /**
     * Clipping
     */
    public void clip(double sadd) {
        // The limit is truncated to a whole number and applied symmetrically: clip(1000.7) bounds
        // samples to -1000..1000.
        short cv = (short) sadd;
        for (int i = 0; i < samples.length; i++) {
            if (samples[i] < -cv) samples[i] = (short) (-cv);
            if (samples[i] > cv) samples[i] = (short) cv;
        }
        samplesHaveChanged++;
    }

    /**
     * Replace content with other wave
     */
    void move(short[] z) {
        if(verbose > 0) 
            System.out.println("adding ");
        keepOrg();
        // Stores a copy of z, so later edits here don't change the caller's array.
        samples = new short[z.length];
        System.arraycopy(z, 0, samples, 0, z.length);
        samplesHaveChanged++;
    }
    
    /**
     * Clone
     */
    void clone(int count) {
        int i;
        if(verbose > 0) 
            System.out.println("cloning ");
        // Repeats the whole signal count times: 100 samples cloned 3 times become 300; a count of
        // 0 leaves an empty array.
        short[] tmp = new short[samples.length * count];
        for(i = 0; i < count; i++)
            System.arraycopy(samples, 0, tmp,
                    i * samples.length, samples.length);
        keepOrg();
        samples = tmp;
        samplesHaveChanged++;
    }
    
    /**
     * Keep original sample vector for undo
     */
    void keepOrg() {
        // Pushes the current array itself; that works as an undo state because the edits that call
        // this go on to assign a new array.
        if (samples != null) {
            // A long signal clears older states first, so at most that one large array is held for
            // undo.
            if (samples.length > MAXLONGSTACK){
                undoStack.clear();
            }
            undoStack.push(samples);
        }
    }
    
    /**
     * Undo last operation
     */
    boolean undo() {
        if(undoStack.empty()) return false;
        // Restores the most recent kept array and lowers the change counter by one.
        samples = (short[]) undoStack.pop();
        samplesHaveChanged--;
        return true;
    }

    /**
     * Undo all operations
     */
    public void undoAll() {
        // Pops down to the bottom of the stack, which is the oldest kept state.
        while(!undoStack.empty()){
            samples = (short[]) undoStack.pop();
        }
        // Marks the signal as unchanged regardless of how many edits were undone.
        samplesHaveChanged = 0;
    }

    /**
     * Append zeros to signal
     */
    public void addZeros(int diff) {
        // A new short array is all zeros, so diff silent samples are appended with an undo state
        // pushed.
        short[] ext = new short[diff];
        insert(ext, -1);
    }

    public boolean hasSamples() {
        if(samples != null) return true;
        return false;
    }
    
    public static boolean isActivePlayBack() {
        return activePlayBack;
    }

    public static boolean isMorePlay() {
        return morePlay;
    }

    public static void setMorePlay(boolean m){
        morePlay = m;
    }

    public static void stopPlay(){
        // Only clears the flag; the running write loop in playCore() ends at its next check, then
        // drains and closes the line.
        morePlay = false;
    }

}
