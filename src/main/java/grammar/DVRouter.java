/*
 * Runs a distance-vector routing node in a Swing panel: a table maps each destination to next hop
 * and distance. buildMessage serialises the table, sendInfo sends it to every successor link, and
 * receiveMessage merges tables from neighbours. Sending happens from the Send button, or
 * repeatedly from a thread that the Start/Stop button controls through the shared goOn flag.
 */
package grammar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** 
 * Protokoll eines verteilt arbeitenden Routing-Algorithmus nach Distanz-Vektor-Muster
 * Der Hub verwaltet eine Routingtabelle, in der pro Knoten jeweils die ermittelte kürzeste Distanz
 * und der Nachfolgerknoten auf diesem Pfad gespeichert wird.
 * Informationen über die Entfernung werden mit anderen Hubs ausgetauscht
 */
public class DVRouter extends Hub implements Runnable {
    /** Routingtabelle */
    Hashtable<String, DVInfo> table = new Hashtable<String, DVInfo>();
    /** Sendethread */
    Thread thread;
    /** Anzeige Tabelle */
    JTextArea tableArea;
    /** Start/Stop Knopf*/
    JButton autoButton;

    /**
     * Builds the panel from top to bottom: received-text field, button row, lights, table view.
     * Both buttons report to actionPerformed by their label text.
     */
    public Component createComponents() {
	JPanel basePane = new JPanel();
	basePane.setLayout(new BoxLayout(basePane, BoxLayout.Y_AXIS));
	
	receivedField = new JTextField(10);
	basePane.add(receivedField);
	
	JButton sendButton = new JButton("Send");
	sendButton.addActionListener(this);
	
	
	autoButton = new JButton("Start");
	autoButton.addActionListener(this);
	
	JPanel bp = new JPanel();
	bp.setLayout(new BoxLayout(bp, BoxLayout.X_AXIS));
	bp.add(sendButton); bp.add(autoButton);
	basePane.add(bp);
	basePane.add(createLights());


	tableArea = new JTextArea(10,8);
	basePane.add(tableArea);

	    
	return basePane;
    }

    /**
     * Only creates the thread; the Start button starts it, so goOn stays false here.
     */
    public void start() {
	System.out.println("Start in class DVRouter");
	goOn = false;
	thread = new Thread(this);
    }

    public void sendInfo() {
	System.out.println(node.getName() + " sends messages");
	Vector successors = node.getSuccessors();
	// The whole table goes out as one message, e.g. A:*:B+1;C+2; for a table holding B at 1 and C
	// at 2.
	String text = node.getName()+":*:"+buildMessage();
	for(int i = 0; i < successors.size(); i++) {
	    Link l = (Link) successors.elementAt(i);
	    Node to = l.getNode();
	    showNodes.sendMessage(node,to,text);
	    sendLabel.setIcon(playImageIcon);
	}
	// Bei Blattknoten muss hier aktualisiert werden
	if(successors.size() == 0) {
	    aktualisiereTabellenAnzeige();
	}

    }
    
    public void run() {
	System.out.println("Run in class DVRouter");
	// The loop ends only once Stop clears goOn, so a stop takes effect after the current pause.
	while(goOn) {
	    sendInfo();
	    Sleep.sleep(5000,12000);
	} 

    }

    public void receiveMessage(Node sendNode, String text) {
	receivedField.setText(sendNode.getName()+"-> "+text);
	receiveLabel.setIcon(playImageIcon);
	triggerLabel(receiveLabel);

	// A limit of 3 keeps every further colon inside the table part p[2].
	String p[] = text.split(":",3);
	
	String sender = p[0];
	String empfaenger = p[1];
	// Zunächst mal mein Nachfolger zum Sender
	table.put(sender,new DVInfo(sendNode.getName(),1));
	
	// A sender with an empty table sends nothing after the second colon, so nothing is merged.
	// split drops the empty piece after the final semicolon.
	if(p[2].indexOf(";") > 0) {
	    String infos[] = p[2].split(";");
	    for(String info: infos) {
		String ip[] = info.split("\\+");
		String dest = ip[0];
		if(dest.equals(node.getName())) continue;
		int dist = Integer.parseInt(ip[1]);
		// A known destination is replaced only when the advertised distance is strictly smaller.
		// An unknown one is added only below 8, one hop further: B+1 from A stores B via A at
		// distance 2.
		if(table.containsKey(dest))  {
		    DVInfo existing = table.get(dest);
		    if(dist < existing.getDistance()) 
			table.put(dest, new DVInfo(sender,dist+1));
		} else if(dist < 8) {
		    table.put(dest, new DVInfo(sender,dist+1));
		}
	    }
	}

	aktualisiereTabellenAnzeige();

    }

    private void aktualisiereTabellenAnzeige() {
	// Each call rewrites the view and ages every entry by one. The line C: B 3 ## shows next hop,
	// remaining life and one # per distance unit.
	tableArea.setText("");
	Enumeration<String> keys = table.keys();
	ArrayList<String> oldies = new ArrayList<String>();
	while(keys.hasMoreElements()) {
	    String k = keys.nextElement();
	    DVInfo info = table.get(k);
	    String t = k+": "+info.getNextHop()+" "; t = t + info.getLiveCounter()+" ";
	    for(int i = 0; i < info.getDistance(); i++)
		t = t + "#";
	    tableArea.append(t+"\n");
	    info.decLiveCounter();
	    if(info.getLiveCounter() <= 0) {
		oldies.add(k);
	    }
	}
	// Stale keys are removed after the enumeration ends, not during it.
	for(String k: oldies)  {
	    table.remove(k);
	}

    }

    public String buildMessage() {
	String text = "";
	Enumeration<String> keys = table.keys();
	while(keys.hasMoreElements()) {
	    String k = keys.nextElement();
	    DVInfo info = table.get(k);
	    text = text + k+"+"+info.getDistance()+";";
	}
	return text;                                                      
    }
    public void actionPerformed(ActionEvent event) {
        String eventText = event.getActionCommand();
        System.out.println("Event: "+event+" "+eventText);
	if(eventText.equals("Send")) {
	    sendInfo();
        } else if(eventText.equals("Start")) {
            goOn = true;
	    autoButton.setText("Stop");
	    // A new thread is made only when the previous one has ended, because a Java thread can be
	    // started only once.
	    if (!thread.isAlive()) {
		thread = new Thread(this);
		thread.start();
	    }
        } else if(eventText.equals("Stop")) {
            goOn = false;
            autoButton.setText("Start");
        }
    }

}
