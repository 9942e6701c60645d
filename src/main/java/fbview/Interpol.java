/*
 * Streams the current wave to a text server on localhost, announced at twice its sample rate, as
 * two sample blocks: one that repeats every sample and one that follows every sample with a zero.
 * setWaveView must be called before process.
 */
package fbview;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

public class Interpol implements  XModul {

    private WaveView waveView = null;
    public void setWaveView(WaveView waveView){ this.waveView=waveView; }
    
   /**
    * Sends the samples at doubled sample rate to a server on localhost port 1958.
    */
    public void process() {
	Wave wave         = waveView.getWave();
	short[] samples = waveView.getWave().getSignal();
	Socket server;
	PrintWriter out;

         try {
             server = new Socket("localhost", ExternServer.port);

             out  = new PrintWriter(server.getOutputStream(), true);
	     // The rate is cut to an int before doubling, so 22050.7 is announced as 44100.
	     out.println("SR " + 2*(int)wave.getSampleRate() + " ");
             out.println("NEW ");
             for (short s: samples){
                 // Each sample is written twice, so samples 3, -1 are sent as 3 3 -1 -1.
                 out.print(s+" "+s+" ");
             }
             out.println(";");
             
             out.println("NEW ");
             for (short s: samples){
                 // Each sample is followed by a zero, so 3, -1 are sent as 3 0 -1 0.
                 out.print(s+" 0 ");
             }
             
             out.println(";");
             out.close();
             server.close();

	 } catch(IOException e) {
	     System.err.println(e);
    
	 } 

    }
}
