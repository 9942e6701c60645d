/*
 * Holds reference utterances for one named word and scores a test utterance against each with
 * Dtw.dtw. The scores are combined by decisionMode, which is static and so shared by every Word.
 * UttEnum walks the references from the newest added back to the first.
 */
package lormetix;

import java.util.Enumeration;
import java.util.Vector;

import utils.Vis;

public class Word{  

    final static int NMINUS1   = 0;
    final static int FIRSTBEST = 1;
    final static int ALL       = 2;

    static int decisionMode = NMINUS1;
    
    public String name;
    Vector ref = new Vector();

    Word(String name){
	this.name = name; 
    }

    public Enumeration enumerator(){
	return new UttEnum();
    }


    class UttEnum implements Enumeration {
	int currentUtt;
	UttEnum(){
	    // Starts at the size when created, so references added later are not visited.
	    currentUtt = ref.size()-1;
	}
	public boolean hasMoreElements() {

	    if(currentUtt>=0) return true;
	    return false;
	}
	
	public Object nextElement() {
	    return ref.elementAt( currentUtt--);
	}
    }

    public static void setDecisionMode(int v){
	decisionMode = v; 
    }
	
    public void print(){
	System.out.println(toString()+"\n");
    }

    public String toString(){

	String namefield =  "<"+name+">";
	// Pads to 20 characters: "<ja>" gets 16 spaces.
	while(namefield.length()<20){ 
	    namefield +=" ";
	}
	namefield += " with "+ref.size()+" utterances";
	return namefield;
    }


    public void AddUtt(Utterance utt){
	ref.addElement(utt);
    }

    public double DtwScore(Utterance test){
	double[] sc = new double[ref.size()];
	double sum = 0.0;
	double matchSum = 0;
	double result = 0.0;
	int    nomatchCount = 0;

	for(int i=0;i<sc.length;i++){
	    sc[i] = Dtw.dtw((Utterance)ref.elementAt(i),test);
	    if(sc[i] == Dtw.NOMATCH) {
		System.out.println("No match ");
		nomatchCount++;
	    }else matchSum+=sc[i];
	    sum += sc[i];
	}
	// Also returns NOMATCH when there are no references, since both counts are then 0.
	if(nomatchCount==sc.length) return Dtw.NOMATCH;

	if(decisionMode==NMINUS1 ){
	    // With more than two references and at most one no-match, the value from Vis.vmax is
	    // dropped and the rest averaged.
	    if(sc.length>2 & nomatchCount<2){
		sum -= Vis.vmax(sc);
		result = sum/(sc.length-1);
	    }
	    else  result = matchSum/(sc.length-nomatchCount);
	}
	else if(decisionMode==ALL)  
	    result = matchSum/(sc.length-nomatchCount);
	else if(decisionMode==FIRSTBEST)  {
	    // Any other decisionMode value leaves result at 0.0.
	    result = Vis.vmin(sc);
	}

	return result;
    }
}
