package lormetix;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import utils.SEUtils;

/**
   Recording and replay of audio data together with blocking procedure.
*/
class JAudio {
  int sampleRate = 8000; // samples per second
  /**
   * Static, so every constructor overwrites it for all instances. The most recently built JAudio
   * sets it.
   */
  static int BUFFSIZE = 512;
  int frame_len = 64;
  TargetDataLine line = null;
  // an audio format, specifies the properties of one sound format
  AudioFormat  audioFormat   = null;
  Utterance utt = null;
  boolean audioMode = true; // true: recording, false: replay of a file
  boolean firstAudioCall = true;

  /**
     Constructor uses default sampling rate (8000). */
  JAudio() {
    this( 8000 );
  }

  /**
     Constructor with given sampling rate. */
  JAudio( int sr ) {
    sampleRate = sr;
    // Scales from 64 samples at 8000 Hz. At 16000 Hz: frame_len 128, BUFFSIZE 2048 bytes, which is
    // 1024 samples or 8 frames.
    frame_len = frame_len*sampleRate/8000;
    BUFFSIZE = 16*frame_len;
    System.out.println( "Frame size  = " + frame_len );
    System.out.println( "Buffer size = " + BUFFSIZE );
    // create the audio format: 16 bit, mono, signed, big endian
    audioFormat = new AudioFormat( sampleRate, 16, 1, true, true );
    DataLine.Info info = new DataLine.Info( TargetDataLine.class, audioFormat );
    System.out.println( "Got DataLine.Info: " + info );
    try {
      line = (TargetDataLine)AudioSystem.getLine( info );
      line.open( audioFormat );
    } catch( LineUnavailableException ex ) {
      System.out.println( "LineUnavailableException" );
    }
  }
  /** Constructor. audio source is an utterance file. */
  JAudio( String fileName, int sr ) {
    sampleRate = sr;
    frame_len = frame_len*sampleRate/8000;
    BUFFSIZE = 16*frame_len;
    System.out.println( "Frame size  = " + frame_len );
    System.out.println( "Buffer size = " + BUFFSIZE );
    audioMode = false;
    audioFormat = new AudioFormat( sampleRate, 16, 1, true, true );
    utt = new Utterance();
    try {
      utt.readWave( fileName );
    } catch( Exception e ) {
      System.out.println( "Can not open file "+fileName );
      throw new IllegalArgumentException( "Can not open file "+fileName, e );
    }
  }
  /** start recording */
  public void startRecording() {
    if( audioMode ) {
      if( line == null || !line.isOpen() )
        throw new IllegalStateException( "Audio line unavailable" );
       line.flush();
      line.start();
    }
  }
  /** stop recording */
  public void stopRecording() {
    if( audioMode )
      line.stop();
  }
  /** Return samples of current recording */
  public short[] readSamples() {

    short[] samples = null;

    if( audioMode ) {
      // audio must be recorded
      byte[] data = new byte[BUFFSIZE];
      // read the next chunk of data from the TargetDataLine
      int numBytesRead = line.read ( data, 0, data.length );

      // return the amount of actually read bytes
      samples = new short[ numBytesRead / 2 ] ;
      int pb = 0;
      for ( int j = 0; j < samples.length; j++ ) {
        // High byte first; the cast to short restores the sign. Example: 0xFF 0xFE gives 0xFFFE,
        // which is -2.
        int ix = ( data[ pb    ] & 0xff ) << 8 |
	  ( data[ pb+1 ] & 0xff );
        pb += 2;
        samples[j] = ( short ) ix;
      }
       return samples;
    } else {
      // otherwise get all samples from the utterance on the first call
      if( firstAudioCall ) {
	samples = utt.retrieveWave();
	firstAudioCall = false;
      }
      return samples;
    }
  }
  /** Save a sequence of samples in a file in WAVE format.*/
  public void writeSamplesFile( short[] samples, String fileName )
    throws IOException {
    File fileOut = new File( fileName );
    byte[] b = SEUtils.packShort( samples, audioFormat.isBigEndian());
    ByteArrayInputStream bs = new ByteArrayInputStream( b );
    // Length is in sample frames: mono and 16 bit, so one frame per short.
    AudioInputStream audioIn = new AudioInputStream( bs, audioFormat, samples.length );
    AudioSystem.write( audioIn, AudioFileFormat.Type.WAVE, fileOut );
  }
  /** simple test main program */
  public static void main( String[] args ) throws IOException {

    short[] all = new short[3*8000];
    short[] samples = null;
    int count = 0;
    JAudio audio = new JAudio();

    audio.startRecording();

    while( count < all.length-1 )  {
      System.out.print( ".");
      System.out.flush();
      samples = audio.readSamples();
      
      for( int i = 0; i < samples.length; i++ ) {
	// Stop at the end of all even if the chunk has samples left.
	all[count++] = samples[i];
	if( count >= all.length )
	  break;
      }
    }
    audio.stopRecording();

    System.out.println( "#" );

    audio.writeSamplesFile( all, "jtest.wav" );

    DataOutputStream dout = new DataOutputStream( new FileOutputStream( new File( "jtest.voc" )));
    for( int j = 0; j < all.length; j++ )
      dout.writeShort( all[j] );
    dout.close();

    System.exit( 0 );
  }
}
