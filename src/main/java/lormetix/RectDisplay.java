package lormetix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Stack;

import utils.SigPlot;

/**
 * Visualization of two-dimensional double arrays as a greyscale image.
 *
 */
public class RectDisplay extends Frame {

	/**
	 * Initial frame width in pixels; the height starts at 400.
	 */
	final static int WIDTH = 300;

	//Definition der Name-Felder
	String wordList[];

	double scoreList[];

	// Definition der Fenstergroesse
	int xsize = WIDTH; // breite
	int ysize = 400; // hoehe

	Font font = new Font("Monospaced", Font.PLAIN, 12);
	double field[][]; // A matrix of 2 dimensional arrays
	int path[]; // A corresponding path
	boolean plotPath = false;
	boolean BlackWhite = false;
	/**
	 * When true, the first index runs along x and the second runs upward from the bottom, as a DTW
	 * grid. When false, rows run top to bottom like a matrix. Static, so shared by all windows.
	 */
	static boolean DtwOrder = true;
	static int verbose = 0;
	static double alpha = 0.5; // weighting between small and large values
	/**
	 * Shared by all instances: the scrollbar listener updates whichever plot the most recent
	 * one-argument constructor created.
	 */
	static SigPlot sigplot = null;

	public static void main(String[] args) throws Exception {
		boolean grey = false;
		String name = "scattermatrix";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-h")) {
				System.out.println("USAGE:  [ -v -g ] name");
				System.out.println("   -v  :  verbose mode                   D=no");
				System.out.println("   -g  :  grey scale display             D=no");
				System.exit(1);
			} else if (args[i].equals("-v")) {
				verbose = 1;
			} else if (args[i].equals("+v")) {
				verbose++;
			} else if (args[i].equals("-g")) {
				grey = true;
			} else if (args[i].equals("-a")) { // weighting in the square
				// Consumes the next argument as the value, e.g. "-a 0.2"; if no value follows,
				// this throws ArrayIndexOutOfBoundsException.
				alpha = Double.valueOf(args[++i]).doubleValue();
			} else if (i == args.length - 1) {
				name = args[args.length - 1];
				break;
			} else {
				System.out.println("Unknown option: " + args[i]);
				System.out.println("Use -h for help");
				System.exit(1);
			}
		}
		DtwOrder = false; // Display as matrix, not as DTW
		BufferedReader lnr = null;
		String all = "";
		try {
			lnr = new BufferedReader(new FileReader(name));
			String line;
			while ((line = lnr.readLine()) != null) {
				// Lines are joined with blanks, so line breaks carry no meaning. The first two
				// numbers are the dimensions and the rest are the values in row order.
				all += line + " ";
				if (verbose > 0) {
					System.out.println(line);
				}
			}
		} catch (Exception ex) {
			throw ex;
		}

		double res[][] = RectDisplay.matrixFromString(all); // Automatically determines dimension
		RectDisplay rd = new RectDisplay(res);
		if (grey) {
			rd.setGrey();
		} else {
			rd.setBlackWhite();
		}
		rd.setVisible(true); // gibt das Window aus
	}

	/**
	 * Constructor for the class 
	 *@param mat
	 */
	public RectDisplay(double mat[][]) { // mit Konstruktorarg
		super("Results"); // Titel
		field = mat;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
				System.exit(0);
			}
		});

		setLayout(new BorderLayout());
		setLocation(0, 270); //position
		setSize(xsize, ysize); //groesse
		setBackground(Color.lightGray); // Hintergrundfarbe

		// Add horizontal Scrollbar for wighting two extremes
		Scrollbar hsb = new Scrollbar(Scrollbar.HORIZONTAL, (int) (alpha * 100), 3, -100, 100);

		hsb.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent evt) {
				alpha = evt.getValue() / 100.;
				System.out.println("value: " + evt.getValue() + "  alpha: " + alpha);
				repaint();
				// Samples the transform at norm 0, 0.01, ... 0.99 for the curve window.
				double[] trans = new double[100];
				for (int i = 0; i < trans.length; i++) {
					trans[i] = getTransform((double) i / 100.);
				}
				sigplot.setPlotVector(trans);
				sigplot.repaint();
			}
		});
		add("South", hsb);

		sigplot = new SigPlot("TRANSFORMATION");
		double[] trans = new double[100];
		for (int i = 0; i < trans.length; i++) {
			trans[i] = getTransform((double) i / 100.);
		}
		sigplot.setPlotVector(trans);
		sigplot.setVisible(true); // gibt das Window aus
		sigplot.repaint();
	}

	/**
	 * Constructor for the class with path data
	 *@param mat
	 *@param pth
	 */
	public RectDisplay(double mat[][], int[] pth) { // mit Konstruktorarg
		// This window has no scrollbar and no curve window; paint draws the path over the cells.
		super("Results"); // Titel
		field = mat;
		path = pth;
		plotPath = true;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
				System.exit(0);
			}
		});

		setLocation(0, 270); //position
		setSize(xsize, ysize); //groesse
		setBackground(Color.lightGray); // Hintergrundfarbe
	}

	/**
	 * Set grey level output
	 */
	public void setGrey() {
		this.BlackWhite = false;
	}

	/**
	 * Set black/white output
	 */
	public void setBlackWhite() {
		this.BlackWhite = true;
	}

	/**
	 * 
	 *@param g
	 */
	public void paint(Graphics g) {
		int rectWidth = getSize().width - getInsets().left - getInsets().right;
		int rectHeight = getSize().height - getInsets().bottom - getInsets().top;
		int dim0 = field.length;
		int dim1 = field[0].length;
		if (verbose > 0)
			System.out.println("dim = " + dim0 + "x" + dim1);
		int dx, dy;
		double xmin, xmax, xp, yp;
		// Cell size in whole pixels; e.g. 284 pixels over 10 columns gives 28, leaving 4 pixels
		// unused at the edge.
		dx = rectWidth / (DtwOrder ? dim0 : dim1);
		dy = rectHeight / (DtwOrder ? dim1 : dim0);

		xmin = xmax = field[0][0];
		for (int i = 0; i < dim0; i++) {
			for (int j = 0; j < dim1; j++) {
				if (field[i][j] > xmax)
					xmax = field[i][j];
				if (field[i][j] < xmin)
					xmin = field[i][j];
			}
		}
		int tleft = getInsets().left; // Offset for frame
		int bottom = getSize().height - getInsets().bottom;
		double value = 0.;
		for (int i = 0; i < dim0; i++) {
			for (int j = 0; j < dim1; j++) {
				if (DtwOrder) {
					xp = getInsets().left + i * dx;
					yp = bottom - (j + 1) * dy;
				} else {
					xp = getInsets().left + j * dx;
					yp = getInsets().top + i * dy;
				}
				// Maps the smallest cell to 0 and the largest to 1 before the transform.
				double norm = (field[i][j] - xmin) / (xmax - xmin);
				value = getTransform(norm);
				if (BlackWhite) {
					// The square's side is the root of the value, so its area follows the value.
					// E.g. 0.25 gives a half-size square shifted a quarter cell in, which keeps it
					// centred.
					double siz = Math.sqrt(value);
					xp += (.5 - siz / 2) * dx;
					yp += (.5 - siz / 2) * dy;
					g.fillRect((int) xp, (int) yp, (int) (siz * dx), (int) (siz * dy));
				} else { // grey scale
					// A value of 1 paints black and 0 paints white.
					int colw = 255 - (int) (255 * value);
					g.setColor(new Color(colw, colw, colw));
					g.fillRect((int) xp, (int) yp, dx, dy);
				}
			}
		}
		if (plotPath) {
			double dist = 0.;
			int len = path.length;
			int[] xps = new int[len];
			int[] yps = new int[len];
			int[] upper = Dtw.getUpper(dim0, dim1);
			int[] lower = Dtw.getLower(dim0, dim1);
			for (int i = 0; i < len; i++) {
				// path[i] is the second index paired with first index i, so path needs at most one
				// entry per row. It is plotted in DTW layout regardless of DtwOrder. The summed
				// distance is divided by dim0 + dim1.
				dist += field[i][path[i]];
				xps[i] = (int) (tleft + i * dx + dx * .5);
				yps[i] = (int) (bottom - (path[i] * dy + dy * .5));
			}
			dist /= (double) (dim1 + dim0);
			System.out.println("dist = " + dist);
			g.setColor(Color.red);
			g.drawPolyline(xps, yps, len);
			for (int i = 0; i < len; i++) {
				yps[i] = (int) (bottom - (upper[i] * dy + dy * .5));
			}
			g.setColor(Color.blue);
			g.drawPolyline(xps, yps, len);
			for (int i = 0; i < len; i++) {
				yps[i] = (int) (bottom - (lower[i] * dy + dy * .5));
			}
			g.drawPolyline(xps, yps, len);
		}
	}

	/**
	 * Apply a transformation function to a normalized value
	 * @param norm in range 0..1
	 * @return double value
	 */
	double getTransform(double norm) {
		double value;
		// With alpha 0, beta is 1 and the result equals norm. For alpha 0.5, beta is 1/3 and norm
		// 0.75 gives about 0.60, pulling values toward 0.5. Negative alpha gives beta > 1 and
		// pushes values toward 0 or 1. The ends 0 and 1 stay fixed.
		double normPi = norm * Math.PI * 2 - Math.PI; // to -pi .. pi
		double beta = (1 - alpha) / (1 + alpha);
		value = 2 * Math.atan(beta * Math.tan(normPi / 2)) / Math.PI;
		value = (value + 1) / 2; // normalize to range 0..1
		if (verbose > 0) {
			System.out.println(" " + norm + " " + normPi + " " + value);
		}
		return value;
	}

	/**
	 * Convert a stringNotation of the form "nrow ncol matrix" into a 2-dimensional array
	 * @param in Input String
	 * @return Values organized as a matrix
	 */
	static double[][] matrixFromString(String in) {
		Stack stk = new Stack();
		int nrow = 0;
		int ncol = 0;
		int pos2 = -1;
		int pos1 = 0;
		int count = 0;
		if (verbose > 1) {
			System.out.println(in);
		}
		in = in.trim(); // no blanks at the ends
		// pos2 holds the blank that ended the previous token, starting at -1. After trim the text
		// ends in a non-blank, so the blank skip below stays in bounds.
		while (pos2 < in.length() - 1) {
			pos1 = pos2 + 1;
			while (in.charAt(pos1) == ' ') { // leading blanks
				pos1++;
			}
			pos2 = in.indexOf(' ', pos1);
			String part;
			if (pos2 == -1) { // no blank any more
				part = in.substring(pos1);
				pos2 = in.length(); // stop the loop
			} else {
				part = in.substring(pos1, pos2);
			}
			if (count == 0) {
				nrow = Integer.valueOf(part).intValue(); // dimension as integer
				System.out.println("nrow: " + nrow);
			} else if (count == 1) {
				ncol = Integer.valueOf(part).intValue(); // dimension as integer
				System.out.println("ncol: " + ncol);
			} else {
				stk.push(part);
			}
			if (verbose > 1) {
				System.out.println(part + " " + pos1 + "  " + pos2);
			}
			count++;
		}
		// Values are filled from the end in reverse, so the last nrow*ncol tokens are used in row
		// order. Surplus tokens at the front are ignored, and too few throw EmptyStackException.
		// Empty input gives a 0x0 matrix.
		double[][] res = new double[nrow][ncol];
		for (int i = nrow - 1; i >= 0; i--) {
			for (int j = ncol - 1; j >= 0; j--) {
				String wert = (String) stk.pop();
				if (verbose > 1) {
					System.out.println("Stack: " + wert + " " + i);
				}
				res[i][j] = Double.valueOf(wert).doubleValue();
				if (verbose > 0) {
					System.out.println("matrix[" + i + "][" + j + "] = " + res[i][j]);
				}
			}
		}
		return res;
	}
}
// End of RectDisplay class
