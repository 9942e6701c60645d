package fbview;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

/** 
 * Differenziator
 * bildet die Differenz aufeinanderfolgender Samples, verbindet sich
 * zum externen Viewer und uebergibt dort das Ergebnis
 */

public class Diff implements XModul {

    private WaveView waveView = null;


    public void setWaveView (WaveView w) {

        waveView = w;
    }



    /**
     * Forward difference: diff[j] = samples[j+1] - samples[j]. The last entry stays 0 so the
     * lengths match. The short cast wraps, e.g. 32767 - (-32768) gives -1.
     */
    public void process () {

        Socket server = null;
        PrintWriter out = null;
        
        // Get signal samples
        short[] samples = waveView.getWave().getSignal();

        // Server to send signal samples to
        String host = "localhost";
        int port = ExternServer.port;

        short[] diff = new short [samples.length];
        for (int j = 0; j < samples.length - 1; j++)
            diff [j] = (short)(samples[j+1] - samples[j]);


        try {
            server = new Socket (host, port);
            out = new PrintWriter (server.getOutputStream (), true);
            // ExternServer reads "NEW", then numbers up to the non-numeric ";".
            out.println ("NEW ");
            for (int i = 0; i < diff.length; i++) {
                    
                out.print(diff[i] + " ");
            }
            out.println (";");
            out.close ();
            server.close ();                    
        } catch (IOException e) {
            System.err.println (e);
            return;
        }
    }
}
