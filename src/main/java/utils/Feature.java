/*
 * Frame-level speech feature helpers: preemphasis, Hamming windows, autocorrelation,
 * Levinson-Durbin linear prediction, conversion of prediction coefficients to cepstra, and
 * cepstral liftering. The window and lifter tables are static caches shared by all callers and
 * rebuilt only when the frame length, window kind or lifter value changes, so alternating between
 * sizes rebuilds them on every call.
 */
package utils;

import static java.lang.Math.PI;

/**
 * <p>Overview</p>
 * <p>Class providing utilities for processing arrays of doubles (processing audio data samples). Important methods are:<ul>
 * <li>window() -- multiply audio samples with window values</li>
 * <li>preemphase() -- preemphase signal by filter with transfer function  'G(z)=1-k z^-1 with k in ]0..1['</li>
 * <li>CalcAcf() -- compute the auto correlation</li>
 * <li>Durbin() -- compute the norrmal equations using Durbin's algorithm</li></ul>
 */
public class Feature {

	/**
	 * Records which Hamming formula built hammWin, so the symmetric and periodic methods never
	 * reuse each other's table.
	 */
	static double[] hammWin=null;
	static boolean hammPeriodic=false;
	static double[] cepLifter=null;
	static String[] windowNames={"Hamming","Rectangle"};
	static int lifter=0;
	static int verbose=0;
	
	public static void main(String[] args){
		double[] test =new double[12];
		WeightCep(test,16);
		WeightCep(test,16);
		WeightCep(test,18);
		test =new double[20];
		WeightCep(test,18);
	}
	
	public static String[] getWindowNames(){ return(windowNames);}	
	
	public static double[] getHammWin(){ return(hammWin);}

	public static void preemphase(double[] samples,double koeff) {
		int i;
		// Runs from the end backwards so each sample subtracts the unfiltered value before it
		// rather than an already filtered one.
		for (i=samples.length-1; i>0; i--) {
			samples[i]-=samples[i-1]*koeff;  // subtract preceding sample weigthed by koeff
		}
		samples[0]=1.0-koeff;
	}

	/**
	 * Any name other than "Hamming", including "Rectangle", leaves the samples unchanged; a null
	 * name throws.
	 */
	public static void window(double[] samples,String windowType) {
		if (windowType.equals("Hamming"))
		    HammingWindow(samples);
		else if (windowType.equals("Rectangle")) {
		    // nix
		}
	}
	public static void HammingWindow(double[] samples) {
		int i;
		// Rebuilt when there is no table, the length changed or the cached table is periodic;
		// dividing by N-1 makes both end values 0.08.
		if (hammWin==null || samples.length!=hammWin.length || hammPeriodic) {
			System.out.println("New Hamming window of size "+samples.length);
			hammWin=new double[samples.length];
			hammPeriodic=false;
			for (i=0;i<samples.length;i++){
				hammWin[i]=0.54-0.46*Math.cos(2*PI*i/(samples.length-1));
			}
		}
		for (i=0;i<samples.length;i++) samples[i]*=hammWin[i];
	}
	public static void HammingWindowPeriodic(double[] samples) {
		int i;
		// Dividing by N instead of N-1 makes the window repeat with period N: the first value is
		// 0.08 but the last is not.
		if (hammWin==null || samples.length!=hammWin.length || !hammPeriodic) {
			System.out.println("New periodic Hamming window of size "+samples.length);
			hammWin=new double[samples.length];
			hammPeriodic=true;
			for (i=0;i<samples.length;i++){
				hammWin[i]=0.54-0.46*Math.cos(2*PI*i/samples.length);
				if (verbose>0) System.out.println(i+"h: "+hammWin[i]);
			}
		}
		for (i=0;i<samples.length;i++) samples[i]*=hammWin[i];
	}
	/**
	 * acf[k] sums the samples.length-k products of samples k apart; any order at or beyond the
	 * frame length gives 0.
	 */
	public static double[] CalcAcf(double[] samples,int acfOrder) {
		double[] acf=new double[acfOrder+1];
		for (int ord=0; ord<=acfOrder; ord++) {
			acf[ord]=0.0;
			for (int i=0;i<samples.length-ord;i++)
				acf[ord]+=samples[i]*samples[i+ord];
		}
		return(acf);
	}

	/**
	 * Returns the predictor polynomial with a[0]=1 from akf[0..nord]; r[i-1] is the reflection
	 * coefficient of step i and e[i] the remaining error. With akf=[1,0.5] step 1 gives r[0]=0.5,
	 * a[1]=-0.5, e[1]=0.75.
	 */
	public static double[] Durbin(double []akf,int nord){
		// Levinson-Durbin algorithm
		double []a=new double[nord+1];
		double []r=new double[nord+1];
		double []e=new double[nord+1];
		int m,j;
		double dum;

		a[0]=1.0; e[0]=akf[0];
		for(int i=1;i<=nord;i++){
			dum=0.0;
			for(m=1;m<=i-1;m++)
				dum+=a[m]*akf[i-m];
				r[i-1]=(dum+akf[i])/e[i-1];
			a[i]=-r[i-1];
			// Updates a[j] and a[i-j] together; when i is even the middle coefficient j=i/2 pairs
			// with itself and is scaled by 1-r instead.
			for(j=1;j<=i/2;j++)
			if(i!=2*j){
				dum=a[j];
				a[j]=a[j]-r[i-1]*a[i-j];
				a[i-j]=a[i-j]-r[i-1]*dum;
			}
			else a[j]=(1.0-r[i-1])*a[j];
			e[i]=(1.0-r[i-1]*r[i-1])*e[i-1];
		}
		return(a);
	}
	/**
	 * Same recursion as Durbin, but returns {a, r, e}; r[nord] stays 0.
	 */
	public static double[][] Durbin3(double []akf,int nord){
		// Levinson-Durbin algorithm, returns a,r,e
		double[][] res=new double[3][];
		double []a=new double[nord+1];
		double []r=new double[nord+1];
		double []e=new double[nord+1];
		int m,j;
		double dum;
		res[0]=a; res[1]=r; res[2]=e;

		a[0]=1.0; e[0]=akf[0];
		for(int i=1;i<=nord;i++){
			dum=0.0;
			for(m=1;m<=i-1;m++)
				dum+=a[m]*akf[i-m];
				r[i-1]=(dum+akf[i])/e[i-1];
			a[i]=-r[i-1];
			for(j=1;j<=i/2;j++)
			if(i!=2*j){
				dum=a[j];
				a[j]=a[j]-r[i-1]*a[i-j];
				a[i-j]=a[i-j]-r[i-1]*dum;
			}
			else a[j]=(1.0-r[i-1])*a[j];
			e[i]=(1.0-r[i-1]*r[i-1])*e[i-1];
		}
		return(res);
	}
	/**
	 * c[n-1] holds the n-th cepstral coefficient from c_n = -(n*a_n + sum (n-k)*a_k*c_(n-k))/n, so
	 * a needs at least nkoeff+1 entries; a[1]=-0.5 gives c[0]=0.5.
	 */
	public static double[] Cepstral(double []a,int nkoeff) {
		// Computes  cepstral coefficients from LPC coefficients.
		double[] c=new double[nkoeff];
		c[0]=-a[1];
		if (nkoeff>1) {
		    for(int n=2;n<=nkoeff;n++) {
		        double sum=n*a[n];
		        for(int k=1;k<n;k++) sum = sum + ((n-k)*a[k]*c[n-k-1]);
		        c[n-1]=-sum/n;
		   }
	    }
	    return(c);
	}
	/**
	 * Scales c in place by 1+(L/2)*sin(pi*(i+1)/L); with L=16 index 7 is scaled by 9. The table is
	 * reused until the length or L changes.
	 */
	public static void WeightCep(double[] c,int newlifter){
	    if(cepLifter==null || c.length!=cepLifter.length || newlifter!=lifter) {
	        lifter=newlifter;
	        cepLifter=new double[c.length];
	        System.out.println("New cepstral lifter of size "+cepLifter.length);
		    for (int i=0; i<cepLifter.length; i++){
			    cepLifter[i]=1.0+lifter/2.0*Math.sin(PI*(i+1)/lifter);
		    }
	    }
	    for (int i=0; i<c.length; i++){
		    c[i]=c[i]*cepLifter[i];
	    }
    }	
}
