/*
 * Shows a modal prompt asking the user to say or check a message, with a primary button labelled
 * by the prompt's place in a sequence plus a ReDo button. The result is passed back through the
 * static status field: OKAY by default, REPEAT after ReDo, CLOSED when the window is closed.
 */
package lormetix;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Message box Dialog with closing button that sets a return code  <br>CLOSED for checking. <br>
 * Comes for controlling the left-right trainings path.
 *
 */
class TrainBox extends Dialog implements ActionListener {

	final static int FIRST = 0;
	final static int MIDDLE = 1;
	final static int LAST = 2;
	// Return codes:
	final static int OKAY = 0;
	final static int CLOSED = 1;
	final static int REPEAT = 2;
	/**
	 * Shared by all instances and reset by each constructor, so only the latest dialog's result is
	 * kept.
	 */
	public static int status = OKAY; // 0 : Okay  1: Close  2: Repeat

	static int verbose = 0;

	public TrainBox(Frame parent, String msg, int state) {
		super(parent, "Info", true);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (verbose > 0)
					System.out.println("Closing TrainBox");
				status = CLOSED;
				setVisible(false);
				dispose();
			}
		});

		// Clears any REPEAT or CLOSED left over from a previous dialog.
		status = OKAY;
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		Point parloc = parent.getLocation();
		setLocation(parloc.x + 50, parloc.y + 50); // Position
		Font font = new Font("SansSerif", Font.PLAIN, 26);
		setFont(font);
		if (state == LAST)
			add("North", new Label("Check:"));
		else
			add("North", new Label("Please say:"));
		add("Center", new Label(msg, Label.CENTER));

		Button button;
		Panel endPanel = new Panel();
		endPanel.setLayout(new GridLayout(1, 2));
		// LAST gives OK, FIRST gives Start, and any other value gives Next.
		if (state == LAST)
			button = new Button("OK");
		else if (state == FIRST)
			button = new Button("Start");
		else
			button = new Button("Next");
		button.addActionListener(this);
		endPanel.add(button);
		button = new Button("ReDo");
		button.addActionListener(this);
		endPanel.add(button);
		add("South", endPanel);
		pack();
	}

	//Callback on the dialog box buttons
	public void actionPerformed(ActionEvent event) {
		Object obj = event.getSource();
		if (obj instanceof Button) {
			String cmd = event.getActionCommand();
			// The action command defaults to the button label, so only ReDo changes status and the
			// primary button leaves OKAY.
			if (cmd.equals("ReDo")) {
				System.out.println("ReDo");
				status = REPEAT;
			}
		}
		setVisible(false);
		dispose();
	}
}
