package utils;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;

/**
 * Textfeld fuer Dezimalzahlen im angegebenen Format.
 */
public class DecimalField extends JTextField {
	private NumberFormat format;

	public DecimalField(double value, int columns, NumberFormat format) {
		super(columns);
		this.format = format;
		setValue(value);
	}

	/** 0, solange der Text (noch) keine Zahl ist */
	public double getValue() {
		try {
			return format.parse(getText()).doubleValue();
		} catch (ParseException e) {
			return 0;
		}
	}

	public void setValue(double value) {
		setText(format.format(value));
	}
}
