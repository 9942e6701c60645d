package utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Vektor-Hilfsfunktionen (statisch).
 */
final public class Vis {

	public static short vmin(short[] x) {
		short m = Short.MAX_VALUE;
		for (short s : x) if (s < m) m = s;
		return m;
	}

	public static short vmax(short[] x) {
		short m = Short.MIN_VALUE;
		for (short s : x) if (s > m) m = s;
		return m;
	}

	public static double vmin(double[] x) {
		return vmin(Double.POSITIVE_INFINITY, x);
	}

	public static double vmax(double[] x) {
		return vmax(Double.NEGATIVE_INFINITY, x);
	}

	/** Minimum von cur und allen Werten von x */
	public static double vmin(double cur, double[] x) {
		for (double d : x) if (d < cur) cur = d;
		return cur;
	}

	/** Maximum von cur und allen Werten von x */
	public static double vmax(double cur, double[] x) {
		for (double d : x) if (d > cur) cur = d;
		return cur;
	}

	/** Index des kleinsten Wertes (der erste bei Gleichheit) */
	public static int vimin(double[] x) {
		int im = 0;
		for (int i = 1; i < x.length; i++) if (x[i] < x[im]) im = i;
		return im;
	}

	public static short vabsmax(short[] x) {
		int m = 0;
		for (short s : x) if (Math.abs(s) > m) m = Math.abs(s);
		return (short) Math.min(m, Short.MAX_VALUE);
	}

	public static double vsumSD(short[] x) {
		double sum = 0;
		for (short s : x) sum += s;
		return sum;
	}

	/** x += s */
	public static void vsadd(short s, short[] x) {
		for (int i = 0; i < x.length; i++) x[i] += s;
	}

	/** x *= s */
	public static void vsmult(double s, double[] x) {
		for (int i = 0; i < x.length; i++) x[i] *= s;
	}

	/** c = a + b */
	public static void vadd(double[] a, double[] b, double[] c) {
		for (int i = 0; i < c.length; i++) c[i] = a[i] + b[i];
	}

	/** x = 1/x */
	public static void vinvers(double[] x) {
		for (int i = 0; i < x.length; i++) x[i] = 1.0 / x[i];
	}

	public static void vcopy(short[] src, short[] dst) {
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
	}

	/** schreibt den Vektor als Text, ein Wert pro Zeile */
	public static void vprint(String file, double[] x) {
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			for (double d : x) out.println(d);
		} catch (IOException e) {
			System.err.println("vprint: " + e.getMessage());
		}
	}
}
