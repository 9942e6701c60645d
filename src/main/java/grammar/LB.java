package grammar;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Load Balancer is an upgraded Hub with remembering the
 * connections.
 * 
 */
public class LB extends Hub {
	Hashtable<String, Node> table = new Hashtable<String, Node>();
   public LB() {
	  super();  
   }
   
   /**
	 * Send the message to all other hosts.
	 */
	public void receiveMessage(Node sendNode, String text) {
		receivedField.setText(sendNode.getName()+"-> "+text);
		receiveLabel.setIcon(playImageIcon);
		triggerLabel(receiveLabel);
		Sleep.sleep(300, 500);
		// Text is expected as "sender:receiver:rest"; the limit 3 keeps colons in the rest.
		// Without a colon, parts[1] throws.
		String [] parts = text.split(":", 3);
		String sender = parts[0];
		String empfaenger = parts[1];

		// Learned before the lookup; each sender name maps to the node it last arrived from, and
		// later messages overwrite it.
		table.put(sender, sendNode);
		System.out.println(sender+"->"+sendNode.getName());
		   
		// known receiver: send it only to the remembered node
		if (table.containsKey(empfaenger)) {
			showNodes.sendMessage(node, table.get(empfaenger), text);
			sendLabel.setIcon(playImageIcon);
			return;
		}
		// if it's not in the list, then send it everywere
		Vector successors = node.getSuccessors();
		for (int i = 0; i < successors.size(); i++) {
			Link l = (Link)successors.elementAt(i);
			Node to = l.getNode();
			if (to != sendNode) { // but not back to sender
			   showNodes.sendMessage(node, to, text);
			   sendLabel.setIcon(playImageIcon);
			   }
		}
	}
}
