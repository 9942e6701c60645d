/*
 * Holds the entries of a master label file as MlfEntry objects read through MlfReader, lets
 * callers look them up, edit them and remove them, and writes them back in the same format. The
 * file-loading constructor pulls entries until the reader returns null. Lookups by path split the
 * query with parsePath and keep the entry whose comparePath score is highest. Each edit raises a
 * shared unsaved-change counter, and only a successful save or resetUnsavedChangesCount sets it
 * back to zero.
 */
package grammar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import utils.SEUtils;

public class Mlf {
    /**
     * Written as the first line by save; the MlfReader constructor rejects any file whose first
     * line differs.
     */
    final public static String mlfMarker = "#!MLF!#";
    /**
     * Separates alternative transcriptions inside one entry, both when MlfEntry reads and when it
     * prints.
     */
    final public static String seperateAlternatives = "///";

    /**
     * stores the number of 100ns time units per second
     */
    final public static int timeFactor = 10000000;

    public static final String nullNodeName = "!NULL";

    /**
     * verbose output. everything above zero creates more output
     */
    static public int verbose = 0;

    /**
     * Raised by add, removeEntry, clear, updateEntry and newChange, but not by loading in the
     * constructor, so a freshly read file counts as unchanged.
     */
    int unsavedChanges = 0;

    private String mlfFileName = null;

    /**
     * methods to access / modify the number of unsaved changes
     */

    public int unsavedChangesCount() {
        return unsavedChanges;
    }

    public void resetUnsavedChangesCount() {
        unsavedChanges = 0;
    }

    public void newChange() {
        unsavedChanges++;
    }

    public void setFileName(String mlfFile) {
        setMlfFileName(mlfFile);
    }

    public String getFileName() {
        return getMlfFileName();
    }

    /**
     * Entries in file order; save writes them back in this order.
     */
    Vector mlfEntries = new Vector();

    public Iterator iterator() {
        return mlfEntries.iterator();
    }

    /**
     * Constructor for an empty MLF
     */
    public Mlf() {
        if (verbose > 0) {
          System.out.println("create new MLF");  
        }
    }

    /**
     * Errors opening the file or a missing marker line propagate as exceptions. getNextEntry
     * returns null for any negative read code, so an entry cut off by end of file or a read error
     * ends loading quietly, and that partial entry is not kept.
     */
    public Mlf(String mlfFile, String labelExtension) throws Exception {
        setMlfFileName(mlfFile);
        MlfReader mR;
        if (labelExtension != null) {
            mR = new MlfReader(mlfFile, labelExtension);
        } else {
            mR = new MlfReader(mlfFile);
        }

        MlfEntry mE;
        while ((mE = mR.getNextEntry()) != null) {
            if (verbose > 0) {
                System.out.println(mE.name + " : " + mE.text());
            }
            mlfEntries.add(mE);
        }
        mR.close();
    }

    public void clear() {
        mlfEntries.clear();
        // Counts as a single change however many entries were removed.
        unsavedChanges++;
    }

    public String infoText() {
        String text = getMlfFileName() + "\n";
        text += "#entries:         " + mlfEntries.size() + "\n";
        text += "#unsaved changes: " + unsavedChanges + "\n";
        return text;
    }

    public boolean save() {
        return save(getMlfFileName());
    }

    /**
     * returns a map with the count of each label
     */
    public Map<String, Integer> getLabelCounts() {
        // Only the first transcription of each entry is counted, and the TreeMap keeps labels
        // sorted; an entry "a b a" yields a=2, b=1.
        Map<String, Integer> map = new TreeMap<String, Integer>();
        for (int i = 0; i < mlfEntries.size(); i++) {
            MlfEntry mE = (MlfEntry) mlfEntries.get(i);
            String[] labels = mE.getStrings();
            for (int j = 0; j < labels.length; j++) {
                Integer existing = map.get(labels[j]);
                if (existing == null) {
                    map.put(labels[j], new Integer(1));
                } else {
                    int count = existing.intValue();
                    map.put(labels[j], new Integer(count + 1));
                }
            }
        }
        return map;
    }

    public List getLabels(String label) {
        ArrayList<MlfLine> labelLines = new ArrayList<MlfLine>();
        for (int i = 0; i < mlfEntries.size(); i++) {
            MlfEntry mE = (MlfEntry) mlfEntries.get(i);
            // Gathers matching lines from the first transcription of each entry, in entry order.
            labelLines.addAll(mE.getLabels(label));
        }
        return labelLines;
    }

    public boolean save(String fileName) {
        System.out.println("Saving MLF to file " + fileName);
        try {
            PrintWriter dout = new PrintWriter(new FileOutputStream(new File(fileName)));
            dout.println(mlfMarker);
            for (int i = 0; i < mlfEntries.size(); i++) {
                MlfEntry mE = (MlfEntry) mlfEntries.get(i);
                mE.print(dout);
            }
            dout.close();
            // PrintWriter hides IO exceptions, so checkError after close is what turns a failed
            // write into a false result and leaves the change counter untouched.
            if (dout.checkError()) throw new Exception("write error");
            unsavedChanges = 0;
            return true;
        } catch (Exception ex) {
            System.out.println("Error, saving mlf file failed for " + fileName);
            return false;
        }
    }


    /**
     * Just for testing the MlfReader
     */
    public static void main(String[] args) throws Exception {
        boolean printMode = false;
        String mlfFile = null;
        Mlf mlf = new Mlf();
        if (args.length < 1) {
            printHelp();
            System.exit(0);
        }

        // Only the last argument is used as the file; earlier arguments are ignored.
        mlfFile = args[args.length - 1];

        System.out.println("MLF Checker Version 1.0");
        System.out.println("Checking " + mlfFile);
        SEUtils.logMemStats();
        MlfReader mR = null;
        try {
            mR = new MlfReader(mlfFile);
        } catch (Exception ex) {
            System.out.println("MlfReader failed for " + mlfFile);
            System.out.println("Exception " + ex);
            System.exit(1);
        }

        MlfEntry mE;
        int count = 0;
        while ((mE = mR.getNextEntry()) != null) {
            if (printMode) mE.printInfo();
            mlf.mlfEntries.add(mE);
            count++;
            if (count % 1000 == 0) {
                System.out.println("Checked " + count + " entries");
                SEUtils.logMemStats();
            }
        }
        System.out.println("Checked " + count + " entries");
        SEUtils.logMemStats();
        // Writes the word list shared by all MlfLine objects, sorted, to dict.txt in the working
        // directory.
        MlfLine.printSortedWordList("dict.txt");
    }

    public static void printHelp() {
        System.out.println("MLF Checker Version 1.0");
        System.out.println("Usage:  mlf-file");
    }


    /**
     * gets an MlfEntry, in case of doubts from the best match
     */
    public MlfEntry getEntry(String test) {
        String[] parsed = parsePath(test);
        MlfEntry result = null;
        int best = 0;
        for (int i = 0; i < mlfEntries.size(); i++) {
            MlfEntry mE = (MlfEntry) mlfEntries.get(i);
            int m = mE.comparePath(parsed);
            if (m > best) {
                result = mE;
                best = m;
                if (verbose > 0) {
                    System.out.println(mE.name + " with score " + best);
                }
            }
        }
        return result;
    }

    public void removeEntries(Vector v) {
        Iterator it = v.iterator();
        while (it.hasNext()) {
            removeEntry((MlfEntry) it.next());
        }
    }

    public boolean removeEntry(MlfEntry me) {
        // MlfEntry does not override equals, so this removes the first occurrence of that same
        // object.
        boolean result = mlfEntries.remove(me);
        if (result) {
            unsavedChanges++;
        }
        return result;
    }

    public void add(MlfEntry m) {
        mlfEntries.add(m);
        unsavedChanges++;
    }

    /**
     * Because getEntry takes the best partial match, this may update an entry whose name differs
     * in case or extension. setNewTrans drops all alternatives of that entry.
     */
    public void updateEntry(String fileName, String text) {
        MlfEntry mE = getEntry(fileName);
        if (mE == null) {
            if (text.length() == 0) return;

            System.out.println("creating new entry"
                    + fileName
                    + " with text <" + text + ">");

            mE = new MlfEntry();
            mE.setName(fileName);
            mE.setNewTrans(text);
            mlfEntries.add(mE);
            unsavedChanges++;
            return;
        }
        // Compares against the joined first transcription, so unchanged text is not counted as a
        // change.
        if (text.equals(mE.text())) return;
        System.out.println("Updating " + fileName + " with text <" + text + ">");
        mE.setNewTrans(text);
        unsavedChanges++;
    }

    /**
     * parses the im-path to an array of tokens split on
     * / : or \
     */
    public static String[] parsePath(String path) {
        // Repeated separators produce no empty tokens, so "C:\data\x.wav" gives C, data, x.wav.
        StringTokenizer st = new StringTokenizer(path, "/\\:");
        int count = st.countTokens();
        String[] parsed = new String[count];
        for (int i = 0; i < count; i++) {
            parsed[i] = st.nextToken();
        }
        return parsed;
    }

    public static String getTransFromFileName(String path) {
        String[] parts = parsePath(path);

        // The path must contain a character other than a separator; otherwise the array is empty
        // and this index throws.
        String tname = parts[parts.length - 1];
        int index = tname.indexOf("#");
        if (index == -1) return null;
        // Keeps the text before the first '#' and turns underscores into spaces, so
        // "hello_world#3.wav" gives "hello world".
        tname = tname.substring(0, index);
        tname = tname.replace('_', ' ');
        return tname;
    }


    public void setMlfFileName(String mlfFileName) {
        this.mlfFileName = mlfFileName;
    }

    public String getMlfFileName() {
        return mlfFileName;
    }
}
