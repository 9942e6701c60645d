package utils;

final public class SEUtils {
	private final static int K=1024;


	public SEUtils(){

	}

	/**
	 * Each sample takes two bytes. The byte cast keeps only the low 8 bits, so the sign-extending
	 * shift still yields the correct high byte; 0x1234 big-endian gives 0x12, 0x34.
	 */
	public static byte[] packShort(short[] samples, boolean isBigEndian){
	byte[] b=new byte[samples.length*2];
	int j;

	for (j=0;j<samples.length;j++){
	    if (isBigEndian) {
		b[2*j]=(byte)(samples[j]>>8);
		b[2*j+1]=(byte)(samples[j]&0xff);
	    } else {
		b[2*j+1]=(byte)(samples[j]>>8);
		b[2*j]=(byte)(samples[j]&0xff);
	    }
	}
	return(b);   
    } 

    public static void logMemStats() {
      Runtime rt= Runtime.getRuntime(); 
      System.out.println("total mem: "+rt.totalMemory()/K+"K free mem: "+rt.freeMemory()/K+"K");
    }

  /**
	 * Returns a rounded version of the number basing on the magnitude.
	 * If the argument x is positive, x itself will be gradually multiplied by 10 while
	 * the multiplication result is smaller than 1000. Each multiplication increases the
	 * in turn multiplied variable scale by 10.
	 * If the argument x is negative the above described multiplications are multiplied till
	 * the result is greater than -1000.
	 * After the multiplications the result is rounded to the nearest long and inversed
	 * multiplied by the scale (scale is divided by the number of multiplications) to get a
	 * sharply rounded version of the argument x.
	 * @return a rounded version of the number basing on the magnitude.
	 *
	 */
	public static double pretty(double x){
	  // Keeps about four significant digits: 3.14159 scales to 3141.59 with scale 1000 and rounds
	  // to 3.142. Values of magnitude 1000 or more round to whole numbers.
	  double scale=1;
	  if (x>0.0) {
	    while (x<1000.0) {
	       x*=10.0;
	       scale*=10.0;
	    }
	  } else if (x==0.0) {
	    return(0.0);
	  } else {
	    while (x>-1000.0) {
	       x*=10.0;
	       scale*=10.0;
	    }
	  }
	  return(Math.round(x)/scale); 
	}
	public static String noNull(String in){
		// A null argument throws.
		if (in.equals("!NULL"))
			return("#");
		else
			return(in);
	}
  public static void main(String[] args)throws Exception {
    logMemStats();
  }
}
