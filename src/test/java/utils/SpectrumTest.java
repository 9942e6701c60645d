/*
 * Checks the signal helpers on known inputs. A Hamming-windowed sine peaks in its FFT bin, and the
 * Durbin recursion recovers the coefficient of an AR(1) process. The FFT phase equals a cosine's
 * offset, and a second SigPlot paint erases the first curve.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.jupiter.api.Test;

class SpectrumTest {

	@Test
	void sinePeaksInItsBin() {
		double[] x = new double[256];
		// 20 whole periods fit in 256 samples, so the energy falls in bin 20.
		for (int i = 0; i < x.length; i++) x[i] = Math.sin(2 * Math.PI * 20 * i / x.length);
		Feature.window(x, "Hamming");
		double[] mag = FFT.fftDens(x);
		// A 256-point real FFT gives 256/2+1 = 129 bins, from 0 to Nyquist.
		assertEquals(129, mag.length);
		int peak = 0;
		for (int i = 1; i < mag.length; i++) if (mag[i] > mag[peak]) peak = i;
		assertEquals(20, peak);
	}

	@Test
	void lpcFindsTheCoefficientOfAnArProcess() {
		Random r = new Random(1);
		double[] x = new double[20000];
		// An AR(1) process with 0.9; in predictor-error form the first coefficient is -0.9 and the
		// second order adds nothing.
		for (int i = 1; i < x.length; i++) x[i] = 0.9 * x[i - 1] + r.nextGaussian();
		double[] a = Feature.Durbin(Feature.CalcAcf(x, 2), 2);
		assertEquals(1.0, a[0]);
		assertEquals(-0.9, a[1], 0.02);
		assertEquals(0.0, a[2], 0.02);
	}

	@Test
	void phaseIsTheAngleOfTheBin() {
		double[] x = new double[256];
		// The constant 1 makes bin 0 real and positive, so its phase is 0; the cosine's offset of
		// 2.5 rad appears at bin 20.
		for (int i = 0; i < x.length; i++) x[i] = 1 + Math.cos(2 * Math.PI * 20 * i / x.length + 2.5);
		double[] phase = FFT.fftDens2(x)[1];
		assertEquals(0.0, phase[0], 1e-9);
		assertEquals(2.5, phase[20], 1e-9);
	}

	@Test
	void repaintClearsTheOldPlot() {
		SigPlot p = new SigPlot();
		p.setSize(200, 100);
		p.setYrange(-2, 2);
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		p.setPlotVector(new double[] { 1, 1 });
		p.paint(g);
		p.setPlotVector(new double[] { -1, -1 });
		p.paint(g);
		// the old line at y=28 is gone, the new one at y=73 is drawn
		assertEquals(Color.lightGray.getRGB(), img.getRGB(100, 28));
		assertEquals(SigPlot.plotColor[0].getRGB(), img.getRGB(100, 73));
	}
}
