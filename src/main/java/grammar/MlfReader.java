package grammar;

import java.io.FileReader;
import java.io.LineNumberReader;

/**
 * The MlfReader class reads in a Master Label File, and
 * splits it into several MlfEntry's for easier handling.
 */
class MlfReader {
    /**
     * When set, every entry read gets "pau" at its start and end unless the label is already
     * there.
     */
    static boolean addAutomaticPause = false;
    static int verbose=0;

    /**
     * labelExtension for the mlf. E.g. for
     * a file named *\2.lab the labelExtension will be "lab"
     */
    String labelExtension = null;

    LineNumberReader lnr =null;

    /**
     * Constructor, with an extra labelExtension for the mlf.
     * @param   inFile name of the mlf-file
     */
    public MlfReader(String inFile, String labelExtension)
	throws Exception
    {
        this(inFile);
        this.labelExtension=labelExtension;
        // The leading dot is stripped, so ".lab" and "lab" are stored the same way.
        if (labelExtension.startsWith(".")) {
            System.out.println("given labelExtension    = "+labelExtension);
            this.labelExtension=labelExtension.substring(1);
            System.out.println("modified labelExtension = "+this.labelExtension);
        }
    }

    /**
     * Constructor.
     * @param   inFile name of the mlf-file
     */
    public MlfReader(String inFile)
	throws Exception
    {
        lnr = new LineNumberReader(new FileReader(inFile));
        // The first line must equal the marker exactly. The reader is closed before throwing so
        // the file is not left open.
        String line = lnr.readLine();
        if (Mlf.mlfMarker.equals(line)) System.out.println("found valid MLF file");
        else {System.out.println("not a valid MLF file <"+inFile+">");
            lnr.close();
            throw new Exception("not a valid MLF file: <"+inFile+">");
        }
    }

    /**
     * Reads in the next entry from the mlf
     * @return the next MlfEntry, null if EOF of mlf-file encountered
     */
    public MlfEntry getNextEntry()
    {
        MlfEntry mE = new MlfEntry();
        // Normal end of file and a read error or truncated entry both give null, and the caller
        // cannot tell them apart.
        if (mE.read(lnr)<0) { return null;}
        if( addAutomaticPause)
          {
            // This must run before appendNoDouble, which needs at least one line to exist.
            mE.insertNoDouble("pau");
            mE.appendNoDouble("pau");
          }
        return mE;
    }

    public void close() {
        try {
            lnr.close();
        }
        catch (Exception ex) {
            System.out.println("Error "+ex+" at closing mlf reader");
            // A failure to close ends the whole JVM with status 1.
            System.exit(1);
        }
    }


}
