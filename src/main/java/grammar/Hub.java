package grammar;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A hub forwards every message to all other connected nodes.
 */
public class Hub extends Host {
	public Hub() {
		super();
	}
	
	public Component createComponents() {
        JPanel basePane = new JPanel();
        basePane.setLayout(new GridLayout(0,1));
        receivedField = new JTextField(10);
        basePane.add(receivedField);
        basePane.add(createLights());
        return basePane;
	}
	
	/**
	 * Send the message to all other hosts.
	 */
	public void receiveMessage(Node sendNode, String text) {
		receivedField.setText(sendNode.getName()+"-> "+text);
		receiveLabel.setIcon(playImageIcon);
		triggerLabel(receiveLabel);

	    Sleep.sleep(300, 500);
		   
		// collect ongoing connections
		Vector successors = node.getSuccessors();
		for (int i = 0; i < successors.size(); i++) {
			Link l = (Link)successors.elementAt(i);
			Node to = l.getNode();
			// Compared by identity: every successor except the one the message came from, so a
			// message is not bounced straight back.
			if (to != sendNode) { // but not back to sender
			   showNodes.sendMessage(node, to, text);
			   sendLabel.setIcon(playImageIcon);
			  }
		}
	}
}
