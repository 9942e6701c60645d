package grammar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Vector;

/**
 * Holds information for one line
 * (That is in many cases one word + score) in an mlf entry
 *
 */
public class MlfLine  {
   /**
     * ordered by inserting
     */
   private static Vector wordList= new Vector();
   
   /**
    * order sorted --> fast access
    */
   private static Vector wordSortedList= new Vector();


    /**
    * The name pointer to word list.
    */
    private int nameIndex;
    

    /**
     * stores 'name' in the shared word list
     */
    public void setName(String text)
    {
        int index=Collections.binarySearch(wordSortedList,text );
        if (index>=0) // element found
        {
            nameIndex=wordList.indexOf(text);
        }
        else // insert element in sorted list
        {
            wordList.add(text);
            nameIndex=wordList.size()-1;
            wordSortedList.add(-(index+1), text );
        }
    }

    public String getName()
    {
        return (String) wordList.get(nameIndex);
    }
    
    public static void printSortedWordList(String fileName)
    {
        try
        {
            PrintWriter dout = new PrintWriter(new FileOutputStream(new File(fileName)));
            for (int i=0;i< wordSortedList.size();i++ )
            {
                dout.println(wordSortedList.get(i));
            }
            dout.close();
        }
        catch (Exception ex)
        {
            System.out.println("Error "+ex);
            System.out.println("in saving SortedWordList to "+fileName);
        }
    }

    /**
     * Prints an mlfLine
     */
    public void print(PrintWriter dout) throws Exception {
        dout.println(getName());
	}
}
