/*
 * Keeps an ordered list of lines: the text constructor splits its input on whitespace and makes
 * one named MlfLine per token, and later entries are added at the end or the front.
 */
package grammar;

import java.util.StringTokenizer;
import java.util.Vector;

class MlfTrans {
   Vector lines=new Vector();

    MlfTrans()
    { }

    MlfTrans(String text)
    {
        // The default delimiters are whitespace, so "a  b" yields two lines and empty text yields
        // none.
        StringTokenizer st = new StringTokenizer(text);
			while (st.hasMoreTokens()) {
				String item = st.nextToken();
        		MlfLine ml=new MlfLine();
          		ml.setName(item);
          		lines.add(ml);
			}
    }
    int size()
    {
        return lines.size();
    }
    void add(Object o)
    {
        lines.add(o);
    }


    void  insertLine(MlfLine ml)
    {
        // Index 0 puts the line first and shifts every existing entry one place later.
        lines.insertElementAt(ml,0) ;
    }
}
