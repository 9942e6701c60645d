package lormetix;

import java.awt.Color;

/**
 * Conversion between the colours of java.awt.Color and their names
 * for the colour settings in the ini file.
 */
class MyColor {

	static String[] names = { "black", "blue", "cyan", "darkGray", "gray", "green", "lightGray",
			"magenta", "orange", "pink", "red", "white", "yellow" };
	static Color[] colors = { Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green,
			Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.white, Color.yellow };

	static String toString(Color c) {
		for (int i = 0; i < colors.length; i++)
			if (colors[i].equals(c))
				return names[i];
		return "" + c;
	}

	static Color fromName(String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return colors[i];
		System.out.println("unknown color " + name + ", using black");
		return Color.black;
	}
}
