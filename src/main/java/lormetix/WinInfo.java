/*
 * Holds a window's position and size as four integers, set directly or parsed from a
 * space-separated string in the form toString writes, such as " 10 20 300 200".
 */
package lormetix;

/** class WinInfo   
 *
 * info about window size and location
 */

class WinInfo{

    public int xloc;  
    public int yloc;
    public int xsize;
    public int ysize;

    int verbose =  0;// > 0 for test verbose output

    WinInfo(int x,int y,int xd,int yd){
	xloc   = x;
	yloc   = y;
	xsize  = xd;
	ysize  = yd;
    }


    WinInfo(String in) {

	int[] tmp = extInt(in,4);
	xloc   = tmp[0];
	yloc   = tmp[1];
	xsize  = tmp[2];
	ysize  = tmp[3];
    }



    public String toString (){
	return " "+xloc+" "
	               +yloc+" "
	               +xsize+" "
	               +ysize;
    }



    int[] extInt(String in,int n){
	int[] res = new int[n];

	int pos2 = -1;
	int pos1 = 0;
	if(verbose>0)System.out.println(in);

	int i;
	for(i=0;i<n-1;i++){
	    // Skips any run of spaces, including the leading one toString writes, before each of the
	    // first n-1 numbers.
	    for(pos1=pos2+1;in.charAt(pos1)==' ';pos1++);
	    pos2 = in.indexOf(' ',pos1);
	    String part = in.substring(pos1,pos2);
	    res[i] = Integer.valueOf(part).intValue();
	    if(verbose>0)System.out.println(part+" "+pos1+"  "+pos2);
	}
	// The last number is whatever follows the final separator, trimmed, so trailing spaces are
	// accepted.
	String part = in.substring(pos2).trim();

	if(verbose>0)System.out.println(part);
	res[i] = Integer.valueOf(part).intValue();

	return res ;
    }
	
}
