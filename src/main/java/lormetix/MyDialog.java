/*
 * Modal settings dialog with a two-column grid holding one label and one text field per
 * ConfigItem, where fields[i] belongs to config[i]. OK writes each field's trimmed text to
 * newValue and sets changed; Cancel or closing the window leaves every item untouched. Because the
 * dialog is modal, the caller reads the items after setVisible(true) returns.
 */
package lormetix;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal dialog for editing configuration items: one row with name and value
 * for each item. OK sets each item's newValue and changed from its field.
 */
class MyDialog
    extends Dialog
    implements ActionListener
{
    ConfigItem[] config;
    TextField[] fields;

    public MyDialog(Frame parent, ConfigItem[] config)
    {
	super(parent, "Settings", true);
	this.config = config;

	setBackground(Color.lightGray);
	setLayout(new BorderLayout());
	Point parloc = parent.getLocation();
	setLocation(parloc.x+30, parloc.y+30);

	Panel grid = new Panel();
	// Zero rows lets the grid grow one row per item.
	grid.setLayout(new GridLayout(0,2));
	fields = new TextField[config.length];
	for (int i=0; i<config.length; i++)
	{
	    grid.add(new Label(config[i].name));
	    fields[i] = new TextField(config[i].value, 20);
	    grid.add(fields[i]);
	}
	add("Center", grid);

	Panel panel = new Panel();
	panel.setLayout(new FlowLayout(FlowLayout.CENTER));
	Button button = new Button("OK");
	button.addActionListener(this);
	panel.add(button);
	button = new Button("Cancel");
	button.addActionListener(this);
	panel.add(button);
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
	// An AWT Button's action command defaults to its label, so this matches only the OK button.
	if ( event.getActionCommand().equals("OK") )
	    for (int i=0; i<config.length; i++)
	    {
		String v = fields[i].getText().trim();
		config[i].newValue = v;
		// Comparison uses the trimmed text, e.g. a value "5" with the field " 5 " counts as
		// unchanged.
		config[i].changed = !v.equals(config[i].value);
	    }
	setVisible(false);
	dispose();
    }
}
