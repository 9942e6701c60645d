/*
 * Command-line checker that reads a network into a Graph and tests each entry of an MLF file with
 * mlfEntryInNet. Options are parsed first and set static flags, some on Node, Mlf, Graph and
 * MlfReader, before the network and reader are built. File names of matching and failing entries
 * go straight to the -oh and -of files. Label texts, stripped of a leading and trailing pau, are
 * tallied in two tables and written with their counts at the end. An optional -S list restricts
 * which entries are checked.
 */
package grammar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CheckMlfSeq {
    /**
     * Set to 1 by -v, which also turns on verbose output in Mlf and Graph.
     */
    static int verbose = 0;
    /**
     * Chosen by -s; stays -1 until main falls back to node 1, and is only used to print that node
     * in verbose mode.
     */
    static int curStartNode = -1;  
    static boolean addAutomaticPause = false;
    /**
     * While false, the texts tallied for -oc and -on drop a leading "pau " and a trailing " pau".
     */
    static boolean printPau = false;
    static Graph gr;
    static String labelExtension = "lab";

    static void printHelp() {
	System.out.println("MLF Checker sequential Version 2.0");
	System.out.println("USAGE:  [ arg1 arg2 ... ] network mlf-file");
	System.out.println("  -v        :  verbose mode                       D=no");
	System.out.println("  -c        :  ignore case                        D="+Node.ignoreCase);
	System.out.println("  -a        :  add automatic pau label            D="+addAutomaticPause);
	System.out.println("  -oh file  :  list of covered files (hits)       D=none");
	System.out.println("  -of file  :  list of not covered files (fails)  D=none");
	System.out.println("  -oc file  :  list of covered entries            D=none");
	System.out.println("  -on file  :  list of not covered entries        D=none");
	System.out.println("  -X lab    :  set label extension                D="+labelExtension);
	System.out.println("  -S name   :  list of files                      D= all files in MLF");
    }

    /**
     * Writes each element of result on its own line; the elements must be Strings, since they are
     * cast.
     */
    public static void saveResults(String fileName, Vector result) throws Exception {
        File outputFile = new File(fileName); FileOutputStream out = new FileOutputStream(outputFile);
        PrintWriter dout = new PrintWriter(out);
        for(int i = 0; i < result.size(); i++) {
            String n = (String)result.elementAt(i); dout.println(n);
        }
        dout.close();
    }

    public static void main(String args[]) throws Exception {
	String networkFile = null;
	String scriptFile = null;
	String mlfFile = null;
	String line;
        boolean fileOut = false;

	PrintWriter oFileHits = null;
	PrintWriter oFileFails = null;
	PrintWriter oFileCovered = null;
	PrintWriter oFileNotCovered = null;
	String oFileCoveredName = null, oFileNotCoveredName = null;

	Hashtable coveredEntries = new Hashtable();
	Hashtable notCoveredEntries = new Hashtable();

	// Fewer than two arguments cannot hold both network and MLF file, so help is printed and the
	// program exits.
	if(args.length < 2) {
	    printHelp(); System.exit(0);
	}

	// Options that take a value consume the next argument through ++i. An unmatched argument
	// counts as the network file only when it is second to last, the last one then being the MLF
	// file; anything else prints help and exits.
	for(int i = 0; i < args.length;i++) {
	    if(args[i].equals("-h")) {
		printHelp(); System.exit(0);
	    }
	    else if (args[i].equals("-v")) {
		verbose = 1; Mlf.verbose = 1; Graph.verbose =1;
	    }
	    else if (args[i].equals("-s")) {
		curStartNode = (new Integer(args[++i])).intValue();
		System.out.println("Start with node "+curStartNode);
	    }
	    else if (args[i].equals("-oh")) {
		oFileHits = new PrintWriter(new FileOutputStream(new File(args[++i]))); 
		fileOut = true;
	    }
	    else if (args[i].equals("-of")) {
		oFileFails = new PrintWriter(new FileOutputStream(new File(args[++i])));
		fileOut = true;
	    }
	    else if (args[i].equals("-oc")) {
		oFileCovered = new PrintWriter(new FileOutputStream(new File(oFileCoveredName = args[++i])));
		fileOut = true;
	    }
	    else if (args[i].equals("-on")) {
		oFileNotCovered = new PrintWriter(new FileOutputStream(new File(oFileNotCoveredName = args[++i])));
		fileOut = true;
	    }
	    else if (args[i].equals("-S")) {
		i++; scriptFile = args[i];
		System.out.println("setting script file "+scriptFile);
	    }
	    else if (args[i].equals("-X")) {
		i++; labelExtension =args[i];
	    }
	    else if (args[i].equals("-c")) {
		Node.ignoreCase = true;
	    }
	    else if (args[i].equals("-a")) {
		addAutomaticPause = true;
	    }
	    else if (i == args.length-2) {
		networkFile = args[i++]; mlfFile=args[i];
	    }
	    else {
		System.out.println("unknown option <"+args[i]+">");
		printHelp();System.exit(0);
	    }
	}
	// labelExtension is normally something like "lab"
	// but sometimes it contains something like ".lab"
	// --> remove the dot
	if(labelExtension.startsWith(".")) {
	    System.out.println("given labelExtension    = "+ labelExtension);
	    labelExtension = labelExtension.substring(1);
	    System.out.println("modified labelExtension = "+ labelExtension);
	}

	Hashtable fileList = null;
	if(scriptFile != null) {
	    System.out.println("reading script file");
	    fileList = new Hashtable();
	    LineNumberReader lnr = new LineNumberReader(new FileReader(scriptFile));
	    while((line = lnr.readLine()) != null) {
		// Each script line becomes a label file name: with the default extension, "a/b.wav" turns
		// into "a/b.lab", and "a/b" first gets a dot and then also becomes "a/b.lab".
		if(line.lastIndexOf('.') < 0) line += ".";
		line = line.substring(0,line.lastIndexOf('.')+1)+labelExtension;
		if(verbose > 0) System.out.println(line);
		fileList.put(line,new Integer(1));
	    }
	    lnr.close();
	}

	System.out.println("reading network "+networkFile);
	gr = new Graph(networkFile);
	if(curStartNode < 0) {
	    curStartNode = 1;
	}
	if(verbose > 0) gr.nodes[curStartNode].print();

	// The pause flag is copied into the static MlfReader field before the reader is constructed.
	MlfReader.addAutomaticPause = addAutomaticPause;
	MlfReader mR = new MlfReader(mlfFile,labelExtension);
	MlfEntry mE;
	while((mE = mR.getNextEntry()) != null) {
	    if(verbose > 0)
		System.out.println(mE.name+" : "+mE.text());
	    // With a script list, only entries whose name is among the listed label file names are
	    // checked.
	    if(fileList != null && fileList.containsKey(mE.name) == false)
		continue;

	    String text = mE.text();
	    if(printPau == false) {
		// E.g. "pau a b pau" becomes "a b"; this stripped text is only used for tallying, while
		// the network check uses the full entry.
		if(text.startsWith("pau ")) text = text.substring(4);
		if(text.endsWith(" pau")) text = text.substring(0,text.length()-4);
	    }

	    if(gr.mlfEntryInNet(mE)) {
		if(oFileHits != null) {
		    oFileHits.println(mE.name);
		}
		if(oFileCovered != null) {
		    // Counts occurrences per distinct text; the verbose message appears only on the first
		    // occurrence.
		    if(coveredEntries.containsKey(text) == false) {
			if(verbose > 0)
			System.out.println("hit: "+mE.name + " : "+ mE.text());
			coveredEntries.put(text, new Integer(1));
		    } else {
			int count = ((Integer)coveredEntries.get(text)).intValue();
			coveredEntries.put(text, new Integer(count+1));
		    }
		}
	    } else {
		if(oFileFails != null) {
		    oFileFails.println(mE.name);
		}
		if(oFileNotCovered != null) {
		    if(notCoveredEntries.containsKey(text) == false) {
			if(verbose > 0) 
			System.out.println("fail: "+mE.name + " : "+mE.text());
			notCoveredEntries.put(text, new Integer(1));
		    } else {
			int count = ((Integer)notCoveredEntries.get(text)).intValue();
			notCoveredEntries.put(text, new Integer(count+1));
		    }

		}
	    }

	}
	mR.close();
	if(oFileHits != null) oFileHits.close();
	if(oFileFails != null) oFileFails.close();
	// The tallies are written only after all entries are read, one "text \tcount" line per
	// distinct text, in the table's enumeration order.
	if(oFileCovered != null) {
	    System.out.println("Saving covered entries to "+oFileCoveredName);
	    Enumeration e = coveredEntries.keys();
	    while(e.hasMoreElements()) {
		String text = (String) e.nextElement();
		int count = ((Integer)coveredEntries.get(text)).intValue();
		oFileCovered.println(text+" \t"+count);
	    }
	    oFileCovered.close();
	}
	if(oFileNotCovered != null) {
	    System.out.println("Saving not covered entries to "+oFileNotCoveredName);
	    Enumeration e = notCoveredEntries.keys();
	    while(e.hasMoreElements()) {
		String text = (String) e.nextElement();
		int count = ((Integer)notCoveredEntries.get(text)).intValue();
		oFileNotCovered.println(text+" \t"+count);
	    }
	    oFileNotCovered.close();
	}
    }
}
