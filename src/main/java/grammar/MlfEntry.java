package grammar;

import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds information for one mlf entry
 */
public class MlfEntry {
	
	/**
	 * Verbose output - everyhing hereabove 0 increases verbosity
	 */
    static int verbose=0;

    /**
     * stores the name e.g. "*\2.lab" in an mlf-file
     */
    String name;
    /**
     * stores the "*".parsePath
     */
    String[]   pathPart;

    /**
     * Vector of alternative transcriptions (MlfTrans)
     */
    Vector alternateTranscriptions = new Vector();
    
    /**
     * Semantic tag e.g #{...#} in an mlf-file
         */
    Vector semanticTags=null;
    /**
     * Set at "#{" and cleared at "#}". While set, every label read is appended to tagText.
     */
    boolean tagCollection=false ;
    String tagText = "";

    public String getName()
    {
        return name;
    }

    Vector getSemanticTags()
    {
        return semanticTags;
    }

    /**
     * Only the first transcription is used. Returns -1 when line i has no time information; throws
     * when there is no transcription or i is out of range.
     */
    public int start(int i)
    {
        MlfTrans mt = (MlfTrans) alternateTranscriptions.firstElement();
        try {
            fullMlfLine ml = (fullMlfLine) mt.lines.elementAt(i);
            return ml.start;
        }
        catch (ClassCastException ex) {
          return -1;
        }
    }

    public int end(int i)
    {
        MlfTrans mt = (MlfTrans) alternateTranscriptions.firstElement();
        try {
            fullMlfLine ml = (fullMlfLine) mt.lines.elementAt(i);
            return ml.end;
        }
        catch (ClassCastException ex) {
          return -1;
        }

    }

  public int wordCount() {
    MlfTrans mt = (MlfTrans) alternateTranscriptions.firstElement();
    return mt.size();
  }
  public String words(int i) {
    MlfTrans mt = (MlfTrans) alternateTranscriptions.firstElement();
    MlfLine ml = (MlfLine) mt.lines.elementAt(i);
    return ml.getName();
  }

    public fullMlfLine add(String label,double time)
    {
        fullMlfLine ml = new fullMlfLine();
        ml.setName(label);
        ml.setStart(time);
        System.out.println("adding MLF entry <"+label+"> at "+time);
        MlfTrans mt = null;
        if (alternateTranscriptions.isEmpty())
        {
          System.out.println("creating new MLF entry");
          mt = new MlfTrans();
          alternateTranscriptions.add(mt);

        }
        else
        {
            mt = (MlfTrans) alternateTranscriptions.firstElement();
        }
        mt.insertLine(ml);
        return ml;
    }
    
    
    /*
     * inserts text at the beginning of an mlfentry, but only if 
     * it is different from the existing one
     */
    public void insertNoDouble(String item)
    {
        // When the entry has no transcription, the new one is built from item alone and the method
        // returns, so item is not inserted a second time.
        MlfTrans mt = null;
        if (alternateTranscriptions.isEmpty())
          {
            System.out.println("Adding pause to empty MLF entry");
            mt = new MlfTrans(item);
            alternateTranscriptions.add(mt);
            return;
         }
        mt = (MlfTrans) alternateTranscriptions.firstElement();
        if (mt.lines.isEmpty()) {
            System.out.println("Adding pause to empty transcription"); 
        }
        else {
            MlfLine ml = (MlfLine) mt.lines.firstElement();
            // Only the current first label is compared. A matching label further in does not stop
            // the insert.
            if (item.equals(ml.getName())) return ;
        }
        MlfLine m= new MlfLine();
        m.setName(item);
        mt.insertLine(m);
    }

    public void appendNoDouble(String item)
    {
        // Needs a first transcription with at least one line. getNextEntry calls insertNoDouble
        // first, which guarantees that.
        MlfTrans mt = (MlfTrans) alternateTranscriptions.firstElement();
        MlfLine ml = (MlfLine) mt.lines.lastElement();
        if (item.equals(ml.getName())) return ;
        
        MlfLine m= new MlfLine();
        m.setName(item);
        mt.add(m);
    }

    /**
     * Sets the name and its parsed path parts
     */
    public void setName(String text) {
        name = text;
        pathPart = Mlf.parsePath(name);
    }

    /**
     * Sets a transcription for the mlfEntry.
     * <br>IMPORTANT: all old transcriptions and their
     * alternatives will be lost.
     * <br>To retain them, use alternateTranscriptions.add(...)
     */
    public void setNewTrans(String text)
    {
        alternateTranscriptions.clear();
        MlfTrans mt = new MlfTrans(text);
        alternateTranscriptions.add(mt);
    }


    /**
     * Reads an mlfEntry.
     * @return codes:
     * <br>  0: success
     * <br> -1: normal EOF
     * <br> -2: read error or EOF in middle of entry
     */
    public int read(LineNumberReader lnr) {
        String line;
        try {
            line = lnr.readLine()  ;
        }
        catch (Exception ex) {
           System.out.println("Error "+ex+" at reading MLF");
           return -2;
        }

        if (line==null) {
            return -1;
        }
        if (verbose >0)
            System.out.println("ENTRY: "+line);
        // A malformed name line is only reported. Its first and last characters are removed
        // anyway.
        if (!line.startsWith("\"") || !line.endsWith("\""))
            System.out.println("problem with leading quotes at  ENTRY: "+line+" line "+lnr.getLineNumber());
        name = line.substring(1,line.length()-1);
        pathPart  = Mlf.parsePath(name);
		// The first transcription is created before any label is read, so an entry with no labels
		// still has one empty transcription for firstElement callers.
		MlfTrans mt = new MlfTrans();
		alternateTranscriptions.add(mt);
        while (true) {
            try {
                line = lnr.readLine();
            }
            catch (Exception ex) {
                System.out.println("Error "+ex+" at reading MLF");
                return -2;
            }
            // End of file before the "." terminator counts as an error, and the reader discards
            // the entry.
            if (line == null) {
                return -2;
            }
            // Lines starting with "#" never become labels. "#}" stores "rest-of-line : collected
            // labels". Other "#" lines are skipped.
            if (line.startsWith("#")) {
               if (line.startsWith("#{")) {
                   if (semanticTags==null)
                    {
                        semanticTags= new Vector();
                    }
                    tagCollection=true;
                    tagText="";
               }
               else if (line.startsWith("#}"))
               {
                    semanticTags.add(line.substring(2)+" : "+tagText);
                    tagCollection=false;
               }
               continue;
            }
            // Any line starting with "." ends the entry, not only ".".
            if (line.startsWith("."))
                return 0;
            if (line.trim().equals("")) {
                System.out.println("problem with empty lines at  ENTRY: "+name);
                continue;
            }
            // Labels after this line go into a new alternative transcription. print writes the
            // same separator back.
            if (line.startsWith(Mlf.seperateAlternatives)) {
                if (verbose>0) System.out.println("found alternative");
                mt = new MlfTrans();
                alternateTranscriptions.add(mt);
                continue;
            }

            StringTokenizer st = new StringTokenizer(line);
            int state = 0;

            // A single token becomes a plain MlfLine with no times or scores.
            if (st.countTokens() < 2) {
                MlfLine ml = new MlfLine();
                ml.setName(st.nextToken());
                mt.add(ml);
                if (tagCollection)
                    tagText+=ml.getName()+" ";
            }
            else {
                // start to parse: [start [end]] name [score] {auxname [auxscore]}
                fullMlfLine ml = new fullMlfLine();
                while (st.hasMoreTokens()) {
                    String item = st.nextToken();
                                   /* remove ' around words that follow entries */
                    if (item.startsWith("'") && item.endsWith("'"))
                        item = item.substring(1,item.length()-1);
                    if (verbose>1) {
                        System.out.println("<"+item+"> at state "+state);
                    }
                    // The switch falls through. When a token fails to parse as a number, the state
                    // advances and the same token is tried in the next case. "100 200 a -3.5 b"
                    // gives start 100, end 200, name a, score -3.5, auxname b. "a 2.0" gives name
                    // a, score 2.0. "5 a" sets only start.
                    while (true) {
                        switch(state) {
                            case 0:
                                try {
                                    // Values above Integer.MAX_VALUE units (about 214.7 s at 10^7
                                    // units per second) wrap in the long-to-int cast.
                                    ml.start = (int) Long.parseLong(item);
                                    if (verbose>0) {
                                        System.out.println("Start: "+ml.start);
                                    }
                                    state = 1;
                                    break;
                                }
                                catch (Exception ex) {}
                                // if we are here then no number
                                // could be found, forget it and check the next state.....
                                state= 2;
                            case 1:
                                try {
                                    ml.end = (int) Long.parseLong(item);
                                    if (verbose>0) {
                                        System.out.println("End: "+ml.end);
                                    }
                                    state = 2;
                                    break;
                                }
                                catch (Exception ex) {}
                                // if we are here then no number
                                // could be found, forget it and check the next state.....
                                state= 2;
                            case 2:
                                ml.setName(item);
                                if (verbose>0) {
                                    System.out.println("Name: "+ml.getName());
                                }
                                state = 3;
                                break;
                            case 3:
                                try {
                                    ml.score = Double.parseDouble(item);
                                    if (verbose>0) {
                                        System.out.println("score: "+ml.score);
                                    }
                                    state = 4;
                                    break;
                                }
                                catch (Exception ex) {}
                                // if we are here then no double value
                                // could be found, forget it and check the next state.....
                                state= 4;
                            case 4:
                                ml.auxNames.add(item);
                                if (verbose>0) {
                                    System.out.println("auxname: "+item);
                                }
                                state = 5;
                                break;
                            case 5:
                                double value=0.;
                                // Set before parsing, so either outcome goes back to reading an
                                // auxname.
                                state = 4;
                                try {
                                    value = Double.parseDouble(item);
                                    if (verbose>0) {
                                        System.out.println("auxscore: "+value);
                                    }
                                    ml.auxScores.add(item);
                                    break;
                                }
                                catch (Exception ex) {
                                    ml.auxScores.add("0.");
                                    if (verbose>0) {
                                        System.out.println("auxscore: <0>");
                                    }
                                    // no score, so the item is the next auxname
                                    continue;
                                }
                            case 6:
                                break;
                        }
                        // Every case that consumes the token lands here. Only a failed aux score
                        // uses continue to rerun the switch on the same token.
                        break;
                    }
                }
                if (verbose>0) {
                    System.out.println("found "+ml.auxNames.size()+" auxnames");
                }
                // When the line ends on an auxname without a score, "0." is added so each auxname
                // has a score.
                if (ml.auxScores.size() < ml.auxNames.size())
                    ml.auxScores.add("0.");
                mt.add(ml);
                // collect the label names inside an open semantic tag
                if (tagCollection)
                 {
                    tagText+=ml.getName()+" ";
                 }
                 
            }
        }

    }

    /**
     * Prints information about an mlfEntry
     */
    public void printInfo() {
        System.out.println("*************************************************************");
        System.out.println("MLF entry         : "+name);
        System.out.print("path parts        : ");
        for (int i=0;i<pathPart.length;i++) {
            System.out.print(pathPart[i]+" ");
        }
        System.out.println("");
        System.out.println("1st transcription : "+text());
        System.out.println("# of alternatives : "+alternateTranscriptions.size());
    }


	
    /**
     * Writes an mlfEntry with all its alternatives in MLF format.
     */
    public void print(PrintWriter dout) throws Exception{
        dout.println("\""+name+"\"");
		for (int j=0; j < alternateTranscriptions.size(); j++) 
		{
			if (j>0) dout.println(Mlf.seperateAlternatives);
			MlfTrans mt = (MlfTrans) alternateTranscriptions.elementAt(j);
			for (int i=0;i<mt.size();i++) {
				MlfLine ml = (MlfLine) mt.lines.elementAt(i);
				ml.print(dout);
			}
		}
		dout.println(".");
	}

    /**
     * Prints the name and one possible transcription of an mlfEntry
     * to stdout
     */
    public void print() {
        System.out.println(name);
		MlfTrans mt =(MlfTrans) alternateTranscriptions.firstElement();
        for (int i=0;i<mt.size();i++) {
            MlfLine ml =(MlfLine) mt.lines.elementAt(i);
            System.out.println("#"+i+" "+ml.getName());
        }
    }

    /**
     * returns one possible transcription of an mlfEntry
     * This can e.g. be used as a file name label
     */
    public String text() {
        // Uses the first transcription only, with labels joined by single spaces.
        String transcription = "";
        MlfTrans mt =(MlfTrans) alternateTranscriptions.firstElement();
		for (int i=0;i<mt.size();i++) {
            MlfLine ml =(MlfLine) mt.lines.elementAt(i);
            transcription+=ml.getName();
            if (i < mt.size()-1)
                transcription+=" ";
        }
        transcription = transcription.trim();
        return transcription;
    }

    /**
     * returns all strings of an mlfEntry
     * This can e.g. be used to get a label count.
     */
    public String[] getStrings() {
    	MlfTrans mt=(MlfTrans) alternateTranscriptions.firstElement();
        String[] transcription = new String[mt.size()];
		for (int i=0;i<mt.size();i++) {
        	transcription[i] = ((MlfLine) mt.lines.elementAt(i)).getName();
		}
        return transcription;
    }

    public List getLabels(String label) {
        ArrayList<MlfLine> labelLines = new ArrayList<MlfLine>();
        MlfTrans mt = (MlfTrans) alternateTranscriptions.elementAt(0);
        for (int i = 0; i < mt.size(); i++) {
            MlfLine ml = (MlfLine) mt.lines.elementAt(i);
            if (label.equals(ml.getName())) {
                labelLines.add(ml);
            }
        }
        return labelLines;
    }

    /** returns the label-index for the time point
     * corresponding to time, xxx this uses a
     * linear search at present
     * it is done this way as not all ml entries
     * allow a start and end (non forced alignments).
     * <br> codes:
     * <br>  0, 1, ...: successful
     * <br> -1: not found or no time information
     */
    public int GetSegment(double time)
    {
        // Converts seconds to 100 ns units. For example 1.5 s gives 15,000,000. The double-to-int
        // cast truncates, and values above about 214.7 s clamp to Integer.MAX_VALUE.
        int iTime = (int) (time * Mlf.timeFactor);
        MlfTrans mt = (MlfTrans) alternateTranscriptions.firstElement();
        for (int i=0;i<mt.size();i++)
        {
            try {
                fullMlfLine ml = (fullMlfLine) mt.lines.elementAt(i);
                // Both bounds are inclusive, so a time on a shared boundary returns the earlier
                // segment.
                if((ml.start<=iTime)&&(iTime<=ml.end)) return i;
            }
            catch (Exception e)
            {
               // The first line without times ends the search with -1, even if later lines have
               // times.
               return -1;
            }
        }
        return -1;
    }

    /**
     * Compares testPath with the path of this entry and returns
     * a match score (0: no match).
     */
    int comparePath(String[] testPath) {
        int testLast = testPath.length-1;
        int refLast  = pathPart.length-1;
        int match    = 0;
        // start from last elements (i.e. base-filenames in paths)
        String refBaseName;
        // Uses ">0", so a name starting with "." such as ".lab" keeps the whole name as its base.
        if (pathPart[refLast].indexOf('.')>0) {
            refBaseName = pathPart[refLast].substring(0,pathPart[refLast].lastIndexOf('.'));
        }
        else {
            refBaseName = pathPart[refLast];
        }
        String testBaseName;
        if (testPath[testLast].indexOf('.')>0) {
            testBaseName = testPath[testLast].substring(0,testPath[testLast].lastIndexOf('.'));
        }
        else {
            testBaseName = testPath[testLast];
        }

        if (testPath[testLast].equals(pathPart[refLast])) {
            match = 4;
        }
        else if (testPath[testLast].equalsIgnoreCase(pathPart[refLast])) {
            match = 3;
        }
        else if (refBaseName.equals(testBaseName)) {
            match = 2;
        }
        else if (refBaseName.equalsIgnoreCase(testBaseName)) {
            match = 1;
        }
        else {
            return 0;
        }

        testLast--;
        refLast--;

        // continue towards the start of the paths...
        while ((testLast >= 0) && (refLast >= 0)) {
            if (testPath[testLast].equals(pathPart[refLast])) {
                match = match + 2;
            }
            else if (testPath[testLast].equalsIgnoreCase(pathPart[refLast])) {
                match++;
            }
            else {
                break;
            }
            testLast--;
            refLast--;
        }

        return match;
    }

}
