/*
 * Shows a read-only text in a modal dialog placed 30 pixels right of and below the parent, with an
 * OK button that hides and disposes it. The shorter constructors chain to the full one with a size
 * of 300 by 150 and no scroll bar. The constructor only builds and sizes the dialog; the caller
 * has to make it visible.
 */
package grammar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog showing a (multi line) text with an OK button.
 */
public class InfoBox extends Dialog implements ActionListener {

    public InfoBox(Frame parent, String msg) {
	this(parent, msg, 300, 150);
    }

    public InfoBox(Frame parent, String msg, int width, int height) {
	this(parent, msg, width, height, false);
    }

    /** @param scroll long texts get a scroll bar */
    public InfoBox(Frame parent, String msg, int width, int height, boolean scroll) {
	super(parent, "Info", true);
	setBackground(Color.lightGray);
	setLayout(new BorderLayout());
	// The parent must be non-null, since its location is used.
	Point parloc = parent.getLocation(); setLocation(parloc.x +30, parloc.y+30);
	JTextArea text = new JTextArea(msg);
	text.setEditable(false);
	if (scroll) add("Center", new JScrollPane(text));
	else add("Center", text);
	JPanel panel = new JPanel();
	panel.setLayout(new FlowLayout(FlowLayout.CENTER));
	JButton button = new JButton("OK");
	button.addActionListener(this);
	panel.add(button);
	add("South", panel);
	// A fixed size is used instead of pack, so long texts without scroll are cut off.
	setSize(width, height);
    }

    public void actionPerformed(ActionEvent event) {
	setVisible(false);
	dispose();
    }
}
