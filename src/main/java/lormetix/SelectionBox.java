/*
 * Modal dialog that asks for a name: a combo box of given entries and a text field that starts
 * with the first entry. Picking a combo entry copies it into the text field. OK with a blank field
 * shows an error and leaves the dialog open; otherwise it hides the dialog and stores the combo
 * selection. After setVisible(true) returns, the caller reads getResult for the chosen entry and
 * getLabelText for the typed name.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class SelectionBox extends JDialog implements ActionListener {
	String result = null;
	JComboBox userList;
    JTextField label = new JTextField();
    
	public SelectionBox(Frame parent, String msg, String[] selects) {
		super(parent, "Selection", true);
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
		
		// Preset to the first entry, so selects must hold at least one element, and closing
		// without OK still reports that entry.
		result = selects[0];
		
        auswahl1.add(new Label("New Name:"));
        auswahl1.add(label);
        label.setText(result);
        
		JButton button;
		button = new JButton("OK");
		button.addActionListener(this);
		auswahl3.add(button);
		
		
		grid.add(auswahl1);
		grid.add(auswahl3);
		add(grid);
		pack();
		requestFocus();
	}

	/**
	 * Call back on the SelectionBox
	 *@param  event
	 */
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		// Events other than OK come from the combo box, whose action command differs from "OK".
		// The else branch handles them.
		if (cmd.equals("OK")) {
			// If nothing is entered in the label field, put up an error
            if (label.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(this.getParent(),
	                                            "Bitte machen Sie eine Eingabe.",
	                                            "Fehler",
	                                            JOptionPane.ERROR_MESSAGE);
        	}
        	else {
        		setVisible(false);
        		// Stores the combo selection, not the edited text; the typed name is only
        		// available through getLabelText.
        		result = (String) userList.getSelectedItem();
           	}	
        }
		else {
			label.setText((String) userList.getSelectedItem());
		}
	}

	public String getResult() {
		return result;
	}
    
    public String getLabelText() {
        return label.getText();
    }
}
