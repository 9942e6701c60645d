/*
 * Modal dialog that lets the user pick one entry from a combo box and confirm with OK. OK stores
 * the selected entry and hides the dialog, so a blocking setVisible(true) in the caller returns.
 * Closing the window without OK leaves result null.
 */
package lormetix;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

// Auswahlbox zum Auswaehlen eines Benutzers

class SelectionBoxDel extends JDialog implements ActionListener {
	String result = null;
	JComboBox userList;
	
	public SelectionBoxDel(Frame parent, String msg, String[] selects) {
		super(parent, msg, true); // ! true = modal
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBackground(Color.lightGray);

		setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		JPanel grid = new JPanel();
		JPanel auswahl1 = new JPanel();
		JPanel auswahl3 = new JPanel();
		grid.setLayout(new GridLayout(2, 1, 10, 10));
		auswahl1.setLayout(new GridLayout(2, 2, 10, 10));
		auswahl3.setLayout(new FlowLayout(FlowLayout.CENTER));
		Point parloc = parent.getLocation();
		setLocation(parloc.x + 50, parloc.y + 50); // Position

		userList = new JComboBox(selects);
		userList.addActionListener(this);
		auswahl1.add(new Label("Select User:"));
		auswahl1.add(userList);
		
		JButton button;
		button = new JButton("OK");
		button.addActionListener(this);
		auswahl3.add(button);
		
		grid.add(auswahl1);
		grid.add(auswahl3);
		add(grid);
		pack();
		// Called after pack, so it replaces the packed size with a fixed 200x200.
		setSize(200,200);
		requestFocus();
	}

	/**
	 * Call back on the SelectionBox
	 *@param  e
	 */
	public void actionPerformed(ActionEvent e) {
		
		String cmd = e.getActionCommand();
		// Selection events from the combo box also reach this method but are ignored, because only
		// the button sends "OK".
		if (cmd.equals("OK")) {
			result = (String) userList.getSelectedItem();
			setVisible(false);
		}
	}

	// Auslesen des ausgewählten Strings
	public String getResult() {
		return result;
	}

}
