package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

class SpectrumTest {

	@Test
	void sinePeaksInItsBin() {
		double[] x = new double[256];
		for (int i = 0; i < x.length; i++) x[i] = Math.sin(2 * Math.PI * 20 * i / x.length);
		Feature.window(x, "Hamming");
		double[] mag = FFT.fftDens(x);
		assertEquals(129, mag.length);
		int peak = 0;
		for (int i = 1; i < mag.length; i++) if (mag[i] > mag[peak]) peak = i;
		assertEquals(20, peak);
	}

	@Test
	void lpcFindsTheCoefficientOfAnArProcess() {
		Random r = new Random(1);
		double[] x = new double[20000];
		for (int i = 1; i < x.length; i++) x[i] = 0.9 * x[i - 1] + r.nextGaussian();
		double[] a = Feature.Durbin(Feature.CalcAcf(x, 2), 2);
		assertEquals(1.0, a[0]);
		assertEquals(-0.9, a[1], 0.02);
		assertEquals(0.0, a[2], 0.02);
	}
}
