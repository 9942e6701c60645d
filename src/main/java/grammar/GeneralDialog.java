package grammar;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * General Dialog for displaying something.
 */
class GeneralDialog extends Dialog implements ActionListener, ItemListener {
    boolean result; 
    boolean checkBoxState = false;
    JTextField msgField = null;

    /** disables editing of the message field. */
    public void disableEdit() {
	msgField.setEditable(false);
    }

    /** Konstruiere GeneralDialog
     * @param parent Parent frame
     * @param msg message
     */
    public GeneralDialog(Frame parent, String msg) {
	this(parent,msg,null);
    }
    /** Konstruiere GeneralDialog
     * @param parent Parent frame
     * @param msg message
     * @param checkboxText if is not null, then a checkbox is created with the given text.
     */
    public GeneralDialog(Frame parent, String msg, String checkboxText) {
	super(parent,"Yes/No", true);
	setBackground(Color.lightGray);
	setLayout(new BorderLayout());
	Point parloc = parent.getLocation(); setLocation(parloc.x +30, parloc.y+30);
	msgField = new JTextField(msg);
	add("Center",msgField);
 	JPanel  panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton  button = new JButton("Yes");
        button.addActionListener(this);
        panel.add(button);
        button = new JButton("No");
        button.addActionListener(this);
	panel.add(button);
	if(checkboxText != null) {
	    Checkbox cb = new Checkbox(checkboxText);
	    cb.addItemListener(this);
	    panel.add(cb);
	}
	add("South", panel); pack();
    }
    public static void main(String[] args) throws Exception {
	String msg = "simple version ";
	String ctext= "Enable auto save";
	JFrame frame = new JFrame();
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    System.exit(0);
		}
	    });
	frame.pack();
	frame.setVisible(true);
	GeneralDialog gd = new GeneralDialog(frame, msg);
	gd.setVisible(true);
	JOptionPane.showMessageDialog(frame, "Return: "+gd.getResult());


	msg = "complex version ";
	gd = new GeneralDialog(frame,msg,ctext);
	gd.setVisible(true);
	JOptionPane.showMessageDialog(frame, "Return: "+gd.getResult());

	System.exit(0);

    }
    public void actionPerformed(ActionEvent event) {
	result = event.getActionCommand().equals("Yes");
	setVisible(false); dispose();
    }
    /** returns message of this dialog */
    public String getText() {
	if(msgField == null) return null;
	return msgField.getText();
    }
    /** Result: true or false, entsprechend ob JA oder Nein gedrückt wurde  */
    public boolean getResult() {
	return result;
    }
    /** 
     * Result of the checkbox state
     * @return boolean true - check box enabled,
     *                 false - check box disabled (or not present).
     */
    public boolean getCheckboxResult() {
	return checkBoxState;
    }

    public void itemStateChanged(ItemEvent e) {
	Checkbox cb = (Checkbox) e.getItemSelectable();
	String name = cb.getLabel();
	System.out.println("Checkbox "+name);
	checkBoxState = cb.getState();
    }   
}
