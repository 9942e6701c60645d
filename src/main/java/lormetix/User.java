/*
 * Loads one speaker's reference utterances from a directory and groups them into Word entries by
 * transcript, then classifies a test utterance by scoring it against every word. compare fills
 * score in the same order as words, and getBestScore, PrintScore and both CopyResult methods read
 * that array. So compare must run first, and the vocabulary must not change before the scores are
 * read.
 */
package lormetix;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import utils.Vis;

public class User{

    static  int verbose = 0;
    static String FS = System.getProperty("file.separator");
  
	public String name;
    /**
     * Each constructor's refpath argument is appended to this root as given, with no separator
     * added.
     */
    String refpath = UserDB.getAbsolutePath();
	String extension = "cep";
	Vector<Object> words = new Vector<Object>();

	double [] score;

	/**
	 * Every constructor loads the references at once, so a missing user directory makes
	 * construction fail.
	 */
	User(String name)   throws Exception{
		this.name=name;
		load_ref();
    }

	User(String name, String refpath)   throws Exception{
		this.name=name;
		this.refpath += refpath;
		load_ref();
	}

	User(String name, String refpath, String extension)   throws Exception{
		this.name=name;
		this.refpath += refpath;
		this.extension = extension;
		load_ref();
	}

	/**
	 * Opens the log in append mode for each call; a failure is only printed and never reaches the
	 * caller.
	 */
	void appendLog(String text){
		try{
			FileWriter out = new FileWriter(refpath+FS+name+FS+UserDB.logFileName,true);
			out.write(text);
			out.close();
		}catch (Exception ex){
			System.out.println("Can not append user log file");
		}
	}


	public Enumeration enumerator(){
		return new UserEnum(); 
	}
	
	/**
	 * Walks the words from last to first and hands out each word's utterances in turn.
	 * hasMoreElements looks only at currentWord, and nextElement steps back to the previous word
	 * once the current utterance enumeration reports no more elements.
	 */
	class UserEnum implements Enumeration{
		int currentWord;
		Enumeration currentUttEnum;
		UserEnum(){
			currentWord=words.size()-1;
			if (currentWord>=0){
				currentUttEnum=((Word)words.elementAt(currentWord)).enumerator();
			}
		}
		public boolean hasMoreElements(){
			if (currentWord>=0) return true;
			else return false;
		}
		public Object nextElement(){
			Object o=currentUttEnum.nextElement();
			if (! currentUttEnum.hasMoreElements()){
				--currentWord;
				if (currentWord>=0){
					currentUttEnum=((Word)words.elementAt(currentWord)).enumerator();
				}
			}
			return o;
		}
	}
	
	
	public static void main(String[] args) throws Exception{

		User test = new User("staedte","userdata"); 
		test.print();
		System.out.println("next free = " + 
						   UserDB.freeIndexUserWord("Aachen", "userdata", "staedte"));
		Enumeration e = test.enumerator();
		while (e.hasMoreElements()){
			System.out.println(e.nextElement());
		}
	}

	public static void SetVerbose(int level){
		verbose = level;
	}

	public int wordCount(){
		return words.size();
	}
	
	public void print() {
		System.out.println("User <"+name+">");
		for (int i=0; i<words.size(); ++i){
			System.out.println(words.elementAt(i));
		}
	}

    public String toString() {
		String result = "User <"+name+">"+"\n";
		for (int i=0; i<words.size(); ++i){
			result = result+words.elementAt(i)+"\n";
		}
		return result;
    }

	public String[] getVocabulary(){
		String[] voc = new String[words.size()];
		for (int i=0; i<words.size(); ++i){
			voc[i] = ((Word)words.elementAt(i)).name;
		}
		return voc;
	}

	/**
	 * Only the first word with that name is removed; later words shift down one index, so an
	 * earlier score array no longer lines up with words.
	 */
	public void removeWord(String word){
		for (int i=0; i<words.size(); ++i){
			if (((Word)words.elementAt(i)).name.equals(word)) {
				words.remove(i);
				return;
			}
		}
	}

	/**
	 * The new name comes first; only the first word named word is changed.
	 */
	public void renameWord(String newWord, String word){
		for (int i=0; i<words.size(); ++i){
			if (((Word)words.elementAt(i)).name.equals(word)){
				((Word)words.elementAt(i)).name = newWord;
				return;
			}
		}
	}

	/**
	 * Fills consecutive slots from index and returns the next free one: index 5 with 3 words fills
	 * 5, 6 and 7 and returns 8.
	 */
	public int CopyResult(RecResult [] rrs, int index){
		for (int i=0; i<words.size(); ++i){
			rrs[index] = new RecResult(name, ((Word)words.elementAt(i)).name, score[i]);
			index++;
		}
		return index;
	}

	public void CopyResult(ArrayList<RecResult> rra){
		for (int i=0; i<words.size(); ++i){
			rra.add(new RecResult(name, ((Word)words.elementAt(i)).name, score[i]));
		}
	}

	/**
	 * The suffix test has no leading dot, so with the default "cep" any file name ending in those
	 * letters is loaded. Utterances with the same transcript collect under one Word.
	 */
	void load_ref()  throws Exception {
		Utterance ref;
		File refdir = new File(refpath+FS+name);
		if (!refdir.exists()) {
			System.out.println("Can't find ref. directory <"+refpath+FS+name+">");
			throw new RuntimeException("No such directory");
		}
		String[] files = refdir.list();
		for (int j=0; j<files.length; ++j){
			if (verbose>0) { System.out.println(files[j]); }
			if (files[j].endsWith(extension)){
				ref=new Utterance(files[j]);
				ref.GetTranscript();
				if (verbose>1) {System.out.println("T: "+ref.transcript);}
				int index = WordIndex(ref.transcript);
				if (index <0 ){
					System.out.println("loading " + ref.transcript);
					words.addElement(new Word(ref.transcript));
					// A newly added word is the last element, so the lookup now finds it.
					index = WordIndex(ref.transcript);
				}
				ref.ReadFeat(refpath+FS+name+FS+files[j]);
				((Word)words.elementAt(index)).AddUtt(ref);
			}
		}
	}	

	/**
	 * Same grouping as load_ref, but for .wav files read as waves; a missing directory only prints
	 * a message and returns.
	 */
	void loadRefVoc()  throws Exception {
		Utterance ref;
		File refdir = new File(refpath+FS+name);
		if (!refdir.exists()) {
			System.out.println("Can't find ref. directory "+refpath+FS+name);
			return;
		}
		String[] files = refdir.list();
		for (int j=0; j<files.length; ++j){
			if (verbose>0) { System.out.println(files[j]); }
			if (files[j].endsWith(".wav")){
				ref = new Utterance(files[j]);

				ref.GetTranscript();
				if (verbose>1) {System.out.println("T: "+ref.transcript);}
				int index = WordIndex(ref.transcript);
				if (index <0 ){
					System.out.println("loading " + ref.transcript);
					words.addElement(new Word(ref.transcript));
					index = WordIndex(ref.transcript);
				}
				ref.ReadWave(refpath+FS+name+FS+files[j]);
				((Word)words.elementAt(index)).AddUtt(ref);
			}
		}
	}


	public String compare(Utterance test){
		int ir = 0;
		// With no words, score becomes a single MAX_VALUE so later readers still find an entry.
		if (words.size()==0){
			score=new double [1];
			score[0] = Double.MAX_VALUE;
			return "EMPTY";
		}
		Word w =null;
		score=new double [words.size()];

		for (int i=0; i<words.size(); ++i){
			w = (Word)words.elementAt(i);
			score[i] = w.DtwScore(test);
			if (verbose>0) {System.out.println(w.name+":   "+score[i]);}
			
		}
		// The word at the index Vis.vimin picks from the scores is the result.
		ir=Vis.vimin(score);
		w = (Word)words.elementAt(ir);
		if (verbose>0) {System.out.println("Best match:   "+w.name);}		
		return w.name;
	}

	double getBestScore(){
		return score[Vis.vimin(score)];	
	}

	// prints all scores in ascending order, names padded to 20 characters
	public void PrintScore(){
		// Selection sort: each pass takes the smallest score not yet flagged, prints it and flags
		// it, so n words take n passes over n scores.
		boolean flag []= new boolean[words.size()];
		double best;
		int index=0;
		for  (int i=0; i<words.size(); ++i) flag[i]=false;
		for (int w=0; w<words.size(); ++w){
			best = Double.MAX_VALUE;
			for (int j=0; j<words.size(); ++j)
				if (! flag[j] && score[j]<best){
					index = j;
					best=score[j];
				}
			String namefield = ((Word)words.elementAt(index)).name;
			while(namefield.length()<20){
				namefield +=" ";
			}
			// Truncates to three decimals: 12.34567 becomes 12345 and is printed as 12.345.
			System.out.println(namefield+":   "+(int)(score[index]*1000.0)/1000.0);
			flag[index]=true;
		}
	}

	/**
	 * Linear search that returns the first word with that exact name, or -1 if there is none.
	 */
	int WordIndex(String name){
		int result=-1; 
		if (words.size()<=0) return -1;
		for (int i=0; i<words.size(); ++i){
			if (((Word)words.elementAt(i)).name.equals(name)) return i;
		}
		return result;
	} 
	
}
