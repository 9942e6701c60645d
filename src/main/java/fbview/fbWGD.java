/*
 * Splits the wave's signal into "Ein" and "Aus" segments by short-time energy and writes them into
 * the shared MLF entry for the wave's file name. setWaveView must be called before process. For
 * each 64-sample step, process computes the RMS of a 128-sample window and streams it to a server
 * on localhost at ExternServer.port. It then feeds the RMS into a counter clamped to -10..10, and
 * each zero of that counter toggles the segment label. Afterwards the decision and counter arrays
 * are each sent over their own connection.
 */
package fbview;

import grammar.MlfEntry;
import grammar.fullMlfLine;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

public class fbWGD implements XModul {
    private WaveView waveView = null;

    public void setWaveView(WaveView waveView) {
        this.waveView = waveView;
    }
    public void process() {
        Wave wave = waveView.getWave();
        short[] signal = waveView.getWave().getSignal();
        String[] labels = {"Ein", "Aus"};
        if(SpdcShow.mlf.getFileName() == null) {
            SpdcShow.mlf.setFileName("wgd.mlf");
        }
        String name = wave.fileName;
        System.out.println("Looking for " + name);
        // An existing entry for this file is reused, so new segments are appended to it; otherwise
        // a fresh entry is registered with the shared MLF.
        MlfEntry me = SpdcShow.mlf.getEntry(name);
        if(me == null) {
            me = new MlfEntry();
            me.setName(name); SpdcShow.mlf.add(me);
        }
        // One slot per 64-sample frame plus slack. Slot 0 keeps -10 and serves as the counter
        // before the first frame, since ic starts at 1.
        int[] count   = new int[signal.length / 64 + 5];
        Arrays.fill(count, -10);
        int[] decision  = new int[signal.length / 64 + 5];
        Arrays.fill(decision, -1);

            String host = "localhost";

        boolean inPause = true;
        // Processing starts in a pause: an "Aus" segment from time 0 whose end is provisionally
        // the end of the signal.
        fullMlfLine ml = me.add(labels[1], 0.0);
        ml.setEnd(signal.length / wave.getSampleRate());
        try {
            Socket server = new Socket( host, ExternServer.port);
            PrintWriter out = new PrintWriter(server.getOutputStream(), true);

            int ic = 1;
            out.println("NEW ");
            for(int i = 0; i < signal.length; i = i + 64) {
                double av = 0.0;
                // Windows near the end hold fewer than 128 samples but are still divided by 128
                // below.
                for(int j = 0; j < 128 & i+j < signal.length; j++) {
                    av = av + signal[i+j]*signal[i+j];
                }
                av = av/128.0;
                av = Math.sqrt(av);
                out.print(((short)av)+" ");
                int nc = 0;
                // Above 150 the counter rises, otherwise it falls; starting from -10, it takes 10
                // loud frames to reach 0.
                if(av > 150.0) {
                    nc = count[ic-1]+1;
                    if(nc > 10) {
                        nc = 10;
                    }
                    decision[ic] = 1;
                } else {
                    nc = count[ic-1]-1;
                    if(nc < -10) {
                        nc = -10;
                    }
                }
                count[ic] = nc;
                // Each time the counter lands on 0, the current segment is closed and the other
                // label opened. An "Ein" start is moved back 640 samples, the 10 frames of 64
                // needed to climb from -10; e.g. a toggle at sample 6400 starts it at 5760,
                // clamped at 0.
                if(nc == 0) {
                    if(inPause) {
                        ml.setEnd(Math.max(i-640, 0)/wave.getSampleRate());
                        ml = me.add(labels[0], Math.max(i-640, 0)/wave.getSampleRate());
                    } else {
                        ml.setEnd(i/wave.getSampleRate());
                        ml = me.add(labels[1], i/wave.getSampleRate());
                    }
                    ml.setEnd(signal.length/wave.getSampleRate());
                    inPause = !inPause;
                }
                ic++;
            }

            out.println(";");
            out.close();
            server.close();
        } catch (IOException e) {
            System.err.println(e);
        }
        send(decision);
        send(count);
    }
    /**
     * Sends the values as one message, "NEW " then space-separated values then ";", on a fresh
     * connection; an IOException is only printed.
     */
    public void send(int[] feld) {
        try {
            Socket server = new Socket( "localhost", ExternServer.port);
            PrintWriter out = new PrintWriter(server.getOutputStream(), true);

            out.println("NEW ");
            for(int f: feld) {
                out.print(f+" ");
            }
            out.println(";");
            out.close();
            server.close();
        } catch (IOException e) {
            System.err.println(e);
        }
    }
}
