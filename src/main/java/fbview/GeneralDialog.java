package fbview;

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
 * A simple Dialog for yes/no dialog.
 * "Yes": value == true and close dialog
 * "No" : value == false and close dialog
 
   usage:<br>
   GeneralDialog gd  = new GeneralDialog(frame, msg); 
   gd.setVisible(true);                                                                                              
   gd.getResult() ...<br>


*/


class GeneralDialog extends Dialog 
                    implements ActionListener, ItemListener {
  
    boolean result;
    // this is a fallback value in case nobody sets it
    boolean checkBoxState = false;
    
    JTextField msgField = null;
    
    /**
     * disable editing of message-textfield
     */
    public void disableEdit(){
	msgField.setEditable(false);
    }

    /**
     * construct simple dialog
     @param parent parent frame to display near location
     @param msg message text
     */
    

    public GeneralDialog(Frame parent, String msg){
	this(parent, msg, null);
    }

    /** construct dialog.
	@param parent parent frame to display near location
     @param msg message text
     @param checkboxText text for checkbox
	 

     */
    
    
    public GeneralDialog(Frame parent, String msg, String checkboxText){
	super(parent, "Yes/No", true); 
	setBackground(Color.lightGray); 
	setLayout(new BorderLayout());
	// where do we've got to display ?
	Point parloc = parent.getLocation();
	// 30 pixels down and right should be enough ...
	setLocation(parloc.x+30, parloc.y+30);


	msgField = new JTextField(msg);

	add("Center", msgField); 

	JPanel panel = new JPanel();
	panel.setLayout(new FlowLayout(FlowLayout.CENTER)); 

	// yes Button
	JButton button;
	button = new JButton("Yes");
	button.addActionListener(this);
	panel.add(button); 
	// no Button
	button = new JButton("No");
	button.addActionListener(this); 
	panel.add(button);

	// give checkbox with text 'checkboxText'
	if (checkboxText != null){
	    Checkbox cb = new Checkbox(checkboxText);
	    cb.addItemListener(this);
	    panel.add(cb);
	}


	add("South", panel);
	pack();
    }

    /*
     * test routine
     */

    static public void main(String[] args) throws Exception {
	String msg = "simple version ";
	String ctext =  "Enable auto save";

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
	JOptionPane.showMessageDialog(frame, "Return: "+ gd.getResult()); 

	msg = "complex version ";
 	gd = new GeneralDialog(frame, msg, ctext); 
	gd.setVisible(true);
	JOptionPane.showMessageDialog(frame, "Return: "+ gd.getResult()); 
	
	System.exit(0);
	
    }

    // need this to handle button pushes
    // if button "yes" is pressed, result = true
    // result is set false on other actions
    public void actionPerformed(ActionEvent event){
	result = (event.getActionCommand().equals("Yes")); 
	setVisible(false); 
	// make sure to really get rid of the window
	dispose();
    }

    /**
     * get text in main TextField
     */
    public String getText(){
	if (msgField == null)
	    return null;

	return msgField.getText();
    }

    /**
     * get result
     * @return true if Yes was pressed, false if No
     */
    public boolean getResult(){
	return result;
    }

    /**
     * result of checkbox
     */
    public boolean getCheckboxResult(){
	return checkBoxState;
    }

public void itemStateChanged(ItemEvent e){
	Checkbox cb = (Checkbox)e.getItemSelectable();
	String name = cb.getLabel();
	System.out.println("Checkbox "+name);
	checkBoxState =  cb.getState();

    }
}
