package utils;

import javax.swing.JTextField;

/**
 * Textfeld fuer ganze Zahlen (auch negativ).
 */
public class WholeNumberField extends JTextField {

	public WholeNumberField(int value, int columns) {
		super(columns);
		setValue(value);
	}

	/** 0, solange der Text (noch) keine Zahl ist */
	public int getValue() {
		try {
			return Integer.parseInt(getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(int value) {
		setText(Integer.toString(value));
	}
}
