package grammar;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * An mlf line with times and scores:
 * [start [end]] name [score] {auxname [auxscore]}
 * Times in HTK units of 100 ns, -1 if the line has none.
 */
public class fullMlfLine extends MlfLine {
    public int start = -1, end = -1;
    public double score;
    public Vector auxNames = new Vector();
    public Vector auxScores = new Vector();

    /** sets the start time in seconds */
    public void setStart(double time)
    {
        // The rounded long is cast to int, so only times that fit in an int are kept. At 100 ns
        // units that is about 214 s.
        start = (int) Math.round(time * Mlf.timeFactor);
    }

    /** sets the end time in seconds */
    public void setEnd(double time)
    {
        end = (int) Math.round(time * Mlf.timeFactor);
    }

    /** start time in seconds */
    public double getStart()
    {
        return start / (double) Mlf.timeFactor;
    }

    /** end time in seconds */
    public double getEnd()
    {
        return end / (double) Mlf.timeFactor;
    }

    /** swaps start and end, if an end is set and lies before start */
    public void order()
    {
        // An unset end of -1 is never swapped.
        if (end >= 0 && end < start) {
            int t = start;
            start = end;
            end = t;
        }
    }

    /**
     * Prints an mlfLine with its times and scores
     */
    public void print(PrintWriter dout) throws Exception {
        String text = "";
        if (start >= 0) text += start+" ";
        if (end >= 0) text += end+" ";
        text += getName();
        // A score of exactly 0 is not written. Example: start 0, end 5000000 and name hallo give
        // "0 5000000 hallo".
        if (score != 0.) text += " "+score;
        for (int i=0;i<auxNames.size();i++) {
            // auxScores needs at least as many entries as auxNames, or get throws.
            text += " "+auxNames.get(i)+" "+auxScores.get(i);
        }
        dout.println(text);
    }
}
