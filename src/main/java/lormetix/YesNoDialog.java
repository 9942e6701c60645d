/*
 * Modal Yes/No dialog placed 30 pixels right of and below its parent; the caller shows it, which
 * blocks until a button hides and disposes it, then reads getResult for the choice.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class YesNoDialog
    extends Dialog
    implements ActionListener
{
    /**
     * Stays false until a button is pressed.
     */
    boolean result;
    
    public YesNoDialog(Frame parent, String msg)
    { 
	super(parent, "Yes/No", true);
	
	setBackground(Color.lightGray);
	setLayout(new BorderLayout());
	Point parloc = parent.getLocation();

	setLocation(parloc.x+30, parloc.y+30);

	add("Center", new Label(msg));
	Panel panel = new Panel();
	panel.setLayout(new FlowLayout(FlowLayout.CENTER));
	Button button = new Button("Yes");
	button.addActionListener(this);
	panel.add(button);
	button = new Button("No");
	button.addActionListener(this);
	panel.add(button);
	add("South", panel);
	pack();
    }
    
    public void actionPerformed(ActionEvent event)
    { 
	// Both buttons share this listener, so the choice is told apart by label: only "Yes" sets
	// result true.
	result = event.getActionCommand().equals("Yes");
	setVisible(false);
	dispose();
    }
    
    public boolean getResult()
    {
	return result;
    }
}
