/*
 * A background thread accepts loopback connections on a fixed port, one at a time, and reads
 * whitespace-separated tokens. "NEW" or "SET" followed by numbers builds a Wave and adds it to the
 * SpdcShow. "SR" followed by a number sets a sample rate that is applied to every later wave,
 * across connections. "GET" writes the current signal one sample per line, ends the reply with ";"
 * and closes that connection.
 */
package fbview;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class ExternServer implements Runnable{

    static int backlog = 10;
    static int port = 1958;
    /**
     * -1 means no rate received yet; only positive values are applied to new waves.
     */
    int sampleRate = -1;
    SpdcShow sps;
    
    /**
     * Starts the server thread as soon as the object is built.
     */
    ExternServer(SpdcShow sps){
    	this.sps = sps;
        Thread t = new Thread(this, "Server");
        t.start();
    }
    
    public void run(){
        
        try(ServerSocket ss = new ServerSocket(port, backlog, InetAddress.getLoopbackAddress())){
            while(true){
                System.out.println("Warte auf naechste Verbindung... ");
		// Connections are served one after another on this thread; the next client waits until the
		// current one closes.
		Socket s = ss.accept();
                try{
                System.out.println("Connected with " + s);
                PrintStream ps = new PrintStream(s.getOutputStream());

                InputStreamReader isr = new InputStreamReader(s.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StreamTokenizer st = new StreamTokenizer(br);
    	  
                while (st.nextToken () != StreamTokenizer.TT_EOF){
                    System.out.println(">> " + st.toString());

                    if ("NEW".equals(st.sval) | "SET".equals(st.sval)) {
            	  
                        Vector Samples = new Vector();

                        // read samples until the first non-numeric token
                        while (st.nextToken () == StreamTokenizer.TT_NUMBER) {
                            // Numbers come from StreamTokenizer as doubles and are truncated by
                            // the cast to short.
                            Samples.add(new Short((short) st.nval));
                        }

                        // The non-numeric token that ended the sample list, for example ";", has
                        // already been read here and is not treated as a command.
                        System.out.println("Wave completed, add to internal list");

                        Wave wave =  new Wave(Samples);

                        wave.setSamplesHaveChanged();  
                        if(sampleRate >0){
                            wave.setAudioFormat(sampleRate);
                        }
                        sps.addInternalWave(wave);
                    
                    } else if ("SR".equals(st.sval)) {
                        st.nextToken ();
                    
                        // A missing number after SR ends the command loop, and with it the
                        // connection.
                        if (st.ttype != StreamTokenizer.TT_NUMBER) break;
                        sampleRate = (int) st.nval;
                        System.out.println("Sample rate: "+sampleRate);

                    } else if ("GET".equals(st.sval)) {

                        short[] signal = sps.getSignal();
                        // A null signal sends only the ";" line.
                        for (int k = 0; signal != null && k < signal.length; k++) {   // leerer Kanal: nur ";"
                            ps.println (signal [k] + " ");
                        }
                        ps.println (";");
                        // Leaves the command loop after answering, so the finally block closes the
                        // socket.
                        break;
                    }
                
                }
                }catch(IOException ee){   // nur diese Verbindung ist verloren
                    System.err.println(ee);
                }finally{
                    s.close();
                }
            }
        }catch(IOException ee){
            System.err.println(ee);
        }
    }
    
}
