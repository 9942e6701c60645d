/*
 * Represents one network host as an internal frame that can compose, send and acknowledge text
 * messages and shows the ones it receives. Messages are strings of the form
 * sender:destination:text; sending hands them to the ShowNodes object for each successor link
 * whose target node has an action class, and incoming ones arrive through receiveMessage. The node
 * and the ShowNodes object are read when the buttons are used, so setNode and setShowNode must be
 * called first. All hosts share one static HostArea window and are laid out in rows across it.
 */
package grammar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Simulate a host in a network.
 * 
 */
public class Host extends JInternalFrame implements  ActionClass, Runnable, ActionListener {
    /**
     * Shared by all hosts; created by the first constructor call.
     */
    static HostArea hostArea = null;
    private static final long serialVersionUID = 1L;
	/**
	 * Position for the next host frame, advanced by each constructor.
	 */
	private static int nextX = 0;
	private static int nextY = 0;

	String imageName = "Stop24";
	String imgLocation = "images/"+imageName+".gif";
	
	Node node = null;
	boolean goOn = false;
	Thread thread;    
    JTextArea jtf;
    int size = 100;
    int delayTime = 3000;
    JTextField textField;
    JTextField destField;
    JTextField receivedField;
    JLabel sendLabel = null;
    JLabel receiveLabel = null;
    ImageIcon stopImageIcon = new ImageIcon("images/Green24.gif");
    ImageIcon playImageIcon = new ImageIcon("images/Red24.gif");
    ShowNodes showNodes;
    /**
     * Name of the sender of the last message addressed to this host; the ACK button replies to it
     * and does nothing while it is null.
     */
    String lastSender = null;
    
    
    
	/**
	 * set the node and take the name as title
	 */
	public void setNode(Node n) {
		node = n;
		setTitle(node.getName());
	}

	Host() {
		super("Host", true, false, false, true);
		if (hostArea == null) {
			// create the shared hostArea once
			hostArea = new HostArea();
			hostArea.setVisible(true);
		}
		Component contents = createComponents();
        getContentPane().add(contents, BorderLayout.CENTER);
        setSize(new Dimension(size, size));
        setLocation(nextX, nextY);
        setVisible(true);
		// pack runs after setSize, so the frame ends at its preferred size rather than size by
		// size.
		pack ();
		hostArea.add(this);
		// calculate next position for the Site
		nextX += this.getWidth();
		// When the row passes the area width, the next frame starts a new row. With frames 120
		// wide, the ninth frame sits at 960 and nextX becomes 1080 > 1000, so nextX is reset to
		// nextY + 5 and nextY grows by 10.
		if (nextX > hostArea.xsize) {
			nextX = nextY + 5;
			nextY += 10;
		}
		thread = new Thread(this);
	}

	public Component createComponents() {
        JPanel basePane = new JPanel();
        basePane.setLayout(new GridLayout(0,1));
        textField = new JTextField(10);
        destField = new JTextField(10);
        destField.setText("*");
        receivedField = new JTextField(10);
        JButton sendButton = new JButton("Send");
        sendButton.addActionListener(this);
        JButton ackButton = new JButton("ACK");
        ackButton.addActionListener(this);
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new GridLayout(1,0));
        buttonPane.add(sendButton);
        buttonPane.add(ackButton);
        basePane.add(new JLabel("Text"));
        basePane.add(textField);
        basePane.add(new JLabel("Destination"));
        basePane.add(destField);
        basePane.add(buttonPane);
        basePane.add(receivedField);
        basePane.add(createLights());
        return basePane;
	}
	
	JPanel createLights() {
        JPanel lightPane = new JPanel();
        lightPane.setLayout(new GridLayout(1,0));
        lightPane.add(new JLabel("S"));
        sendLabel = new JLabel(stopImageIcon, JLabel.LEFT);
        lightPane.add(sendLabel);
        lightPane.add(new JLabel("R"));
        receiveLabel = new JLabel(stopImageIcon, JLabel.LEFT);
        lightPane.add(receiveLabel);
		return lightPane;
	}
	
	/*
	 * Show a received message; take over its text if it is addressed to this host
	 */
	@Override
	public void receiveMessage(Node n, String text) {
		// A limit of 3 keeps colons inside the text: A:B:hi:x splits into A, B and hi:x. The text
		// is copied to textField only when the destination part equals this node's name.
		String [] parts = text.split(":", 3);
		if (parts[1].equals(node.getName())) {
  		   textField.setText(parts[2]);
  		   lastSender = parts[0];
		}
		receivedField.setText(n.getName()+"-> "+text);
		triggerLabel(receiveLabel);
	}

	@Override
	public void start() {
		goOn = true;
	}

	public void stop() {
		goOn = false;
	}

	@Override
	/**
	 * Send the message in the text and to the target
	 */
	public void actionPerformed(ActionEvent event) {
		String eventText = event.getActionCommand();
		System.out.println("Event: "+event+" "+eventText);
		if (eventText.equals("Send")) {
			System.out.println("Send message");
			String t = node.getName()+":"+destField.getText()+":"+textField.getText();
			sendMessage(t);
		}
		else if (eventText.equals("ACK")) {
			if (lastSender != null) {
			   // The reply goes to the recorded sender with the fixed text ACK, for example
			   // B:A:ACK when this node is B.
			   String t = node.getName()+":"+lastSender+":ACK";
			   sendMessage(t);
			}
		}
	}
	
	private void sendMessage(String message) {
		Vector successors = node.getSuccessors();
		if (successors.size() > 0) {
			for (int i = 0; i < successors.size(); i++) {
				Link link = (Link)successors.elementAt(i);
				Node dest = link.getNode();
				ActionClass actionClass = dest.getActionClass();
				if (actionClass !=null) {
				   // The send light stays on until finishMessage switches it back.
				   sendLabel.setIcon(playImageIcon);
				   showNodes.sendMessage(node, dest, message);
				}
			}
		}
	}
	
	public void triggerLabel(JLabel label) {
		   label.setIcon(playImageIcon);
		   // A one-shot Swing timer resets the light after delayTime milliseconds; each call
		   // starts its own timer.
		   Timer timer = new Timer(delayTime, new timerHandler(label));
		   timer.setRepeats(false);
		   timer.start();
	}
	
	class timerHandler implements ActionListener {
		private JLabel label = null;
		public timerHandler(JLabel label) {
			this.label = label;
		}
		@Override
		public void actionPerformed(ActionEvent event) {
			   label.setIcon(stopImageIcon);
		}
	}
	
	/**
	 * tell the action class, the currently running ShowNodes object.
	 */
	@Override
	public void setShowNode(ShowNodes sn) {
		showNodes = sn;
	}
	
	/**
	 * The thread has nothing to do.
	 */
	public void run() {
	}
	
	@Override
	public void finishMessage() {
		sendLabel.setIcon(stopImageIcon);
	}
}
