/*
 * Modal prompt for a single name. Pressing Return in the text field or clicking OK stores the
 * trimmed text, while Cancel or closing the window keeps the empty default. The caller reads
 * getResult after the modal dialog returns.
 */
package lormetix;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal dialog asking for a name; getResult() is "" when cancelled.
 */
class NameDialog
    extends Dialog
    implements ActionListener
{
    TextField tf = new TextField(20);
    Button cancel = new Button("Cancel");
    /**
     * An empty default means a cancel cannot be told apart from an empty input.
     */
    String result = "";

    public NameDialog(Frame parent, String prompt)
    {
	super(parent, "Name", true);

	setBackground(Color.lightGray);
	setLayout(new BorderLayout());
	Point parloc = parent.getLocation();

	setLocation(parloc.x+30, parloc.y+30);

	add("West", new Label(prompt));
	tf.addActionListener(this); // Return = OK
	add("Center", tf);
	Panel panel = new Panel();
	panel.setLayout(new FlowLayout(FlowLayout.CENTER));
	Button button = new Button("OK");
	button.addActionListener(this);
	panel.add(button);
	cancel.addActionListener(this);
	panel.add(cancel);
	add("South", panel);
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    setVisible(false);
		    dispose();
		}
	    });
	pack();
    }

    public void actionPerformed(ActionEvent event)
    {
	// The source is tested instead of the command because the text field also fires on Return; any
	// source except Cancel counts as OK.
	if ( event.getSource()!=cancel ) result = tf.getText().trim();
	setVisible(false);
	dispose();
    }

    public String getResult()
    {
	return result;
    }
}
