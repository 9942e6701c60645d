/*
 * Computes power spectra with an in-place radix-2 FFT, builds a mel-spaced triangular filterbank
 * to warp those spectra, and offers log, decibel and cosine transforms for cepstral features.
 * fftDens2 sets the shared fftOrder that bitrev reads, so bitrev only gives meaningful results
 * during or after that call. melFreqs must run before melBpCoeff, which reads melFreq and Fsample,
 * and melBpCoeff must run before melWarp, which reads bpCoeff. All of this state is static, so
 * every caller shares one filterbank.
 */
package utils;

import static java.lang.Math.*;

public final class FFT {
	private static int fftWinLength;
	private static int fftOrder;
	private static int verbose=0;
	private static int Fsample=0;
	private static  double[] melFreq=null;
	private static double[][] bpCoeff=null;
	private static final double EPS = 2.2204e-16;
	
	public static double[][] getBpCoeff(){
		return(bpCoeff);
	}
	public static double[] getMelFreq(){
		return(melFreq);
	}
	public  static void main(String[] argv){
		verbose = 1;
		melFreqs(8000);
		melBpCoeff(128);
	}
	/**
	 * Reverses the lowest fftOrder bits of j by taking them off the low end one at a time and
	 * shifting them into k; with fftOrder 3, j=1 (001) gives 4 (100).
	 */
	private static int bitrev(int j)
	{
		int j1 = j;
		int k = 0;
		for (int i = 1; i <= fftOrder; i++)
		{
			int j2 = j1/2;
			k = 2*k + j1 - 2*j2;
			j1 = j2;
		}
		return k;
	}
	/**
	 * Smallest power of two that is at least length: 5 gives 8, 8 gives 8, and 0 or a negative
	 * length gives 1.
	 */
	public static final int getFFTSize(int length){
		int size=1;
		
		while(size<length)	
			size=size*2;

		return(size);
	}
	public static final double[] zeroPad(double[] x){
		// returns array zero padded to have length 2^M
		int size=1;
		while(size<x.length)	
			size=size*2;
		if (verbose>0) System.out.println(x.length+" -> "+size);
		// When the length is already a power of two, the input array itself is returned rather
		// than a copy.
		if (size==x.length)
			return(x);
		else
		    return(zeroPad(x,size));
	}
	/**
	 * size must be at least x.length, or the copy loop writes past the end of out.
	 */
	public static final double[] zeroPad(double[] x,int size){
		if (verbose>0) System.out.println(x.length+" -> "+size);
		double[] out=new double[size];
		int i;
		for (i=0;i<x.length;i++) out[i]=x[i];
		for (i=x.length;i<size;i++) out[i]=0.0;
		return(out);
	}
	public static final double[] fftDens(double[] x){
		return(fftDens2(x)[0]);
	}
	public static final double[][] fftDens2(double[] x) {
		// x.length is expected to be a power of two, for example after zeroPad; fftOrder is the
		// truncated base-2 logarithm of it.
		fftWinLength=x.length;
		fftOrder=(int)(log(fftWinLength)/log(2));
		int n2 = fftWinLength/2;
		int nu1 = fftOrder-1;
		int  k,l,i;
		double tr, ti, p, arg, c, s;
		double[] xre=new double[fftWinLength];
		double[] xim=new double[fftWinLength];
		double[] mag=new double[n2+1];
		double[] phase=new double[n2+1];

		k = 0;
		for (i=0; i<fftWinLength; i++){
			xre[i]=x[i];
			xim[i]=0.0;
		}
		// Each of the fftOrder passes runs butterflies over blocks of 2*n2 with n2 halving every
		// pass, taking the twiddle angle from the bit-reversed index k>>nu1; the results end in
		// bit-reversed order.
		for (l = 1; l <= fftOrder; l++)
		{
			while (k < fftWinLength){
				for (i = 1; i <= n2; i++){
					p = bitrev(k >> nu1);
					arg = 2*PI*p/fftWinLength;
					c = cos(arg);
					s = sin(arg);
					tr = xre[k+n2]*c + xim[k+n2]*s;
					ti = xim[k+n2]*c - xre[k+n2]*s;
					xre[k+n2] = xre[k] - tr;
					xim[k+n2] = xim[k] - ti;
					xre[k] += tr;
					xim[k] += ti;
					k++;
				}
				k = k+n2;
			}
			k = 0;
			nu1 = nu1-1;
			n2 = n2/2; // integer division
		}
		// Restores natural order; the r>k test makes each pair swap exactly once.
		for (k = 0; k < fftWinLength; k++)
		{
			int r = bitrev(k);
			if (r > k){
				tr = xre[k];
				ti = xim[k];
				xre[k] = xre[r];
				xim[k] = xim[r];
				xre[r] = tr;
				xim[r] = ti;
			}
		}
		// Returns squared magnitude (power, not amplitude) in b[0] and phase in b[1] for bins
		// 0..N/2, so N=256 yields 257 values each.
		mag[0]=xre[0]*xre[0]+xim[0]*xim[0];
		phase[0]=atan2(xim[0],xre[0]);
		for (i=1; i<=fftWinLength/2; i++){
			mag[i]=xre[i]*xre[i]+xim[i]*xim[i];
			phase[i]=atan2(xim[i],xre[i]);
		}
		
		double[][] b=new double[2][];
		b[0]=mag;
		b[1]=phase;
		return(b);
	}
	public static double[] logSpect(double[] spect){
	    double[] lSpect= new double[spect.length];
        int i;
        for (i=0; i<spect.length; i++)
            lSpect[i]=log(spect[i]+EPS);
        return(lSpect);
	}
	static double[] cepstrum(double[] spect){
	    double[] lSpect= logSpect(spect);
	    
	    // The log spectrum is padded to a power of two and run through the forward FFT again,
	    // returning the power of that transform.
	    return(FFT.fftDens(zeroPad(lSpect)));	    	
	}
	public static double[] dBlogSpect(double[] spect){
	    double[] lSpect= new double[spect.length];
        int i;
        for (i=0; i<spect.length; i++)
            lSpect[i]=10.0/(log(10.0))*log(spect[i]+EPS);
        return(lSpect);
	}
	
	public final static double[] melFreqs(int lFsample){
	    Fsample=lFsample;
		double LogDiff=log(2)/5.0;
		// Ten linear edges 0..900 Hz every 100 Hz, then fifth-octave steps from 1000 Hz; with
		// Fsample 11025, Fsample/2 is 5512 by integer division, log(5.512)/(ln2/5) is about 12.3,
		// floor 12 plus 9 gives Nmel 21 and 23 edges.
		int Nmel=(int) (floor((log(Fsample/2)-log(1000.0))/LogDiff)+9);
		melFreq=new double[Nmel+2];
		int k;
		for (k=0; k<=9; k++)
			melFreq[k]=k*100;
		// Edge k is 1000*2^((k-10)/5); for the example above the top edge k=22 is about 5278 Hz.
		for (k=10; k<Nmel+2; k++)
			melFreq[k]=exp(log(1000.0)+(k-10)*LogDiff);
	    
		if (verbose>0) {
		    System.out.println("Nmel = "+Nmel);
			for (k=0; k<Nmel+2; k++)
		        System.out.println(melFreq[k]);
		}
		return(melFreq);
	}
	public final static void melBpCoeff(int winSize){
		double[] center=new double[melFreq.length];
		int i;
		for (i=0; i<melFreq.length; i++){
			// Converts Hz to an FFT bin position: 1000 Hz with winSize 128 and Fsample 8000 gives
			// 16.0.
			center[i]=melFreq[i]*winSize/Fsample;
			if (verbose>0) System.out.println(center[i]+"   ");
		}

		// Only the first length-2 rows are filled below; the last two rows stay null.
		bpCoeff=new double[melFreq.length][];
		// Bandpassfilter
		int l;
		// Filter i is a triangle rising from 0 at center[i] to 1 at center[i+1] and falling back
		// to 0 at center[i+2]; centers 2,4,6 give bin 3 weight 0.5, bin 4 weight 1, bin 5 weight
		// 0.5, and all other bins 0.
		for (i=0; i<melFreq.length-2; i++){
			bpCoeff[i]=new double[winSize/2+1];
			for (l=(int)ceil(center[i]); l<=(int)floor(center[i+1]); l=l+1){
				bpCoeff[i][l]=(l-center[i])/(center[i+1]-center[i]);
			}
			for (l=(int)floor(center[i+1])+1; l<=(int)floor(center[i+2]); l=l+1){
				bpCoeff[i][l]=(l-center[i+2])/(center[i+1]-center[i+2]);
			}
		}
	}
	/**
	 * Each output is the dot product of x with one triangle, so x may be no longer than
	 * winSize/2+1 as passed to melBpCoeff.
	 */
	public final static double[] melWarp(double[] x){
		double[] warpSpectrum=new double[melFreq.length-2];
		int k;
		double sum;
		int l;
		for (k=0;k<melFreq.length-2 ;k++) {
			sum=0;
			for (l=0; l<x.length; l++) {
				sum=sum+x[l]*bpCoeff[k][l];
			}
			warpSpectrum[k]=sum;
		}
		return(warpSpectrum);
	}
	/**
	 * Output index i holds DCT-II term i+1, so the zeroth (mean) term is left out.
	 */
	public final static double[] DCT(double[] logSpect,int order){
		// Discrete cosine transform
		// Computes the type II DCT for orders 1..order .
		double[] cepstrum=new double[order];
		int i,k;
		for (i=0; i<order; i++){
			cepstrum[i]=0.0;
			for (k=0; k<logSpect.length; k++)
				cepstrum[i]=cepstrum[i]+logSpect[k]*cos((i+1)*(k+0.5)*PI/
				logSpect.length);

		}
		return(cepstrum);
	}
}
