/*
 * Keeps a stack of pending vocabulary words and turns them into the paths of reference recordings
 * that still have to be made. Words are pushed either from a dialog entry or line by line from a
 * text file. getTrainUtt then builds each word's recording paths under the UserDB root, the
 * parameter path and the user directory, and returns only those whose file does not exist yet.
 */
package lormetix;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Stack;

public class Trainer{

	static  int verbose = 0;
    static String FS = System.getProperty("file.separator");
	Stack<String> wordStack;
    Trainer(){
		wordStack = new Stack<String>();
    }
	
	String pop(){
		return wordStack.pop();
	}

	boolean empty(){
		return wordStack.empty();
	}
	
	/**
	 * Returns true when the dialog yields an empty word, which the caller takes as a stop signal;
	 * otherwise it pushes the word and returns false.
	 */
	boolean readVoc(JWDemo wbd){
		String newword;
		Boolean abbruch = true;

		NameDialog nd = new NameDialog(wbd, "Enter new word: ");
		nd.setVisible(true);
		newword = nd.getResult();
		System.out.println("Dialogeingabe:"+newword+".");
		if (newword.length()!=0) { 
			wordStack.push(newword);
			abbruch = false;
		}
		return abbruch;
	}

	/**
	 * Pushes every line, blank ones included, so the file's last line is the first one popped.
	 */
	void readVoc(String newListWordFile) throws Exception{
		String line;

		try (LineNumberReader lnr = new LineNumberReader(new FileReader(newListWordFile))) {
			while ((line = lnr.readLine()) != null){
				if (verbose>0) { System.out.println(line); }
				wordStack.push(line);
			}
		}
	}
	
	// collects the reference recordings of all pending words that do not exist yet
	Stack getTrainUtt(GlobalParams GloPa, String userName){
		Stack uttStack = new Stack();
		String newword,base;
		String uttName = null;
		// Drains wordStack completely, so each pending word is handled once and the trainer is
		// left empty.
		while (!wordStack.empty()){
			newword = wordStack.pop();
			base = UserDB.getAbsolutePath()+GloPa.path()+FS+userName+FS+newword+"#";
			if (verbose>0) { System.out.println("Base: "+base); }
			// Counts down from NRef()-1: with NRef 3 the checks run #2, #1, #0, so a missing #0 is
			// pushed last and popped first.
			for (int i=GloPa.NRef()-1; i>=0; --i){
				uttName = base+i+".wav";
				File fi = new File(uttName);
				System.out.println("checking "+uttName+" :  "+fi.exists());
				if (! fi.exists()){
					uttStack.push(uttName);
				}
			}
		}
		return uttStack;
	}

	/**
	 * Checks a single word given directly; wordStack is left untouched.
	 */
	Stack getTrainUtt(GlobalParams GloPa, String userName, String newword){
		Stack<String> uttStack = new Stack<String>();
		String base;
		String uttName = null;
		base = UserDB.getAbsolutePath()+GloPa.path()+FS+userName+FS+newword+"#";
		if (verbose>0) { System.out.println("Base: "+base); }
			for (int i=GloPa.NRef()-1; i>=0; --i){
				uttName = base+i+".wav";
				File fi = new File(uttName);
				System.out.println("checking "+uttName+" :  "+fi.exists());
				if (! fi.exists()){
					uttStack.push(uttName);
				}
			}
		return uttStack;
	}
}
