/*
 * Draws a list of recognition results, one row per RecResult, with the score text and a blue bar
 * scaled between the worst and best score seen. Rows whose score equals Dtw.NOMATCH are drawn in
 * red without a bar, and a null or empty list shows a large "No words" message. The caller hands
 * over the array through updateScore, which repaints. toggleTopTen flips the row limit but does
 * not repaint, so its caller must request the repaint.
 */
package lormetix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Display window for recognition results as listed and
 * historgram view of the values.
 *
 */
public class ResDisplayPanel extends JPanel {

	final static int WIDTH = 300;

	//Definition der Name-Felder
	RecResult resultList[];

	boolean showUser = false;

	boolean topTen = false;

	// Definition der Fenstergroesse
	int xsize = WIDTH; // breite
	int ysize = 400; // hoehe

	Font font = new Font("Monospaced", Font.PLAIN, 12);

	/**
	 * Constructor for the class
	 */
	public ResDisplayPanel() { // mit Konstruktorarg
		setLocation(0, 270); //position
		setSize(xsize, ysize); //groesse
		setBackground(Color.lightGray); // Hintergrundfarbe
	}

	public void toggleTopTen() {
		topTen = !topTen;
	}

	public void updateScore(RecResult[] rrs, boolean multiSpeaker) {
		resultList = rrs;
		showUser = multiSpeaker;
		repaint();
	}

	/**
	 *  Paint method of this panel, draw a histogram of results
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int rectWidth = getSize().width;
		int rectHeight = getSize().height - getInsets().top;

		System.out.println("ResDisplayPanel:: " + resultList);

		if (resultList != null && resultList.length != 0) {
			int rows = resultList.length;
			// Top ten keeps only the first ten entries in the array's current order, so which rows
			// appear depends on how the caller sorted the array.
			if (topTen) {
				if (rows > 10)
					rows = 10;
			}
			// rows is at least 1 here, because the empty case takes the else branch below.
			int rowHeight = rectHeight / rows;
			int yoffset = getInsets().top + 10;
			g.clearRect(0, getInsets().top, rectWidth, rectHeight);
			double best = Double.MAX_VALUE;
			double worst = Double.MIN_VALUE;
			// a score of Dtw.NOMATCH marks a word without match
			for (RecResult r : resultList) {
				if (r.score != Dtw.NOMATCH) {
					if (r.score < best)
						best = r.score;
					if (r.score > worst)
						worst = r.score;
				}
			}
			// Bar space is the width minus fixed margins taken from xsize, not from the panel
			// width. With xsize 300 that is 10 + 10 + 5 = 25 pixels, so a 400 pixel wide panel
			// gets bars of up to 375 pixels.
			int length = rectWidth - xsize / 30 - xsize / 30 - xsize / 60;
			g.setFont(font);
			for (int i = 0; i < rows; i++) {
				String fill = "";
				if (showUser)
					fill += resultList[i].user + ": ";
				fill += resultList[i].word + ": ";
				while (fill.length() < 10)
					fill += " ";
				if (resultList[i].score != Dtw.NOMATCH) {
					// Rounds to two decimals, falling back to three when that gives "0.0". For
					// example 0.004 becomes 0.004 rather than 0.0.
					String is = Math.rint(resultList[i].score * 100.) / 100 + "";
					if (is.equals("0.0")) {
						is = Math.rint(resultList[i].score * 1000.) / 1000 + "";
					}
					String Sc = fill + is;
					g.setColor(Color.black);
					g.drawString(Sc, xsize / 30, rowHeight * i + yoffset);
					// A lower score counts as better here. With worst 10, best 2, length 200 and
					// score 6, the bar is (6-10)/(2-10)*200 = 100 pixels, and the best score gets
					// the full length.
					int il = (int) (((resultList[i].score - worst) / (best - worst) * length));
					g.setColor(Color.blue);
					g.fillRect(xsize / 30, rowHeight * i + yoffset, il + xsize / 60, rowHeight / 4);
				} else {
					String Sc = fill + " No match found!";
					g.setColor(Color.red);
					g.drawString(Sc, xsize / 30, rowHeight * i + yoffset);
				}
			}
		} else {
			System.out.println("ResDisplayPanel:: " + resultList);
			g.setFont(new Font("SansSerif", Font.PLAIN, 36));
			g.setColor(Color.red);
			g.drawString("No words", rectWidth * 3 / 10, rectHeight / 2);
		}
	}
}
// end of ResDisplayPanel class
