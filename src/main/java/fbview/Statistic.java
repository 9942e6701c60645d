/*
 * Computes summary statistics over a range of 16-bit samples (minimum, maximum, mean, variance and
 * a 257-bin histogram) and writes them as text; calc fills the fields and save prints them.
 */
package fbview;

import java.io.PrintWriter;

public class Statistic {

	
	static int verbose = 0;
	float min,max,av,var;
	/**
	 * Bin 128 holds -255..-1 and bin 129 holds 0..255; -32768 lands in bin 0 and 32767 in bin 256.
	 * Counts accumulate over calc calls on the same object.
	 */
	int histo[] = new int[257];
	int start,end;
	
	void setMin(float x) {min = x;}
	void setMax(float x) {max = x;}
	void setAv(float x) {av = x;}
	void setVar(float x) {var = x;}
	float getMin(){return min;}
	float getMax(){return max;}
	float getAv() {return av;}
	float getVar() {return var;}
	int[] getHisto() {return histo;}
	int getStart(){ return start;}
	int getEnd()  { return end;}
	
	void calc( short vect[]) {
			calc( vect, 0, vect.length);
	}
	
	void calc( short vect[], int start, int end) {
		if (verbose > 0) System.out.println("Start calculation of statistic");
		this.start = start;
		this.end = end;
		min = vect[start];
		max = vect[start];
		av  = 0;
		float s2   = 0;
		for (int i = start; i < end; i++) {
			if ( vect[i] > max) max = vect[i];
			if ( vect[i] < min) min = vect[i];
			av  += vect[i];
			s2  += vect[i] * vect[i];
			if ( vect[i] < 0) histo[ (vect[i]/256)+128]++;
			else              histo[ (vect[i]/256)+129]++;
		}
		av  /= (end-start);
		// Variance is the mean of the squares minus the squared mean, over end-start samples.
		var = (s2 / (end -start))- (av*av);
		if (verbose > 0) System.out.println("Finished calculation of statistic");
	}
	
	public void save( PrintWriter pw) {
		pw.println("Info on selection");
		pw.printf("Min: %g\n",min);
		pw.printf("Max: %g\n",max);
		pw.printf("Av: %g\n",av);
		pw.printf("var: %g\n",var);
		pw.println("Samples from "+start+" to "+end);
		pw.println("*** Histogramm ***");
		for (int v: histo) { pw.println(v);}
		}
	}
