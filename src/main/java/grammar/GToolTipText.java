/*
 * Holds a fixed table of tooltip texts keyed by prefixed command names, filled once in a static
 * block.
 */
package grammar;

import java.util.Hashtable;

public class GToolTipText {
    private static Hashtable<String,String> ht = new Hashtable<String,String>();

    static {
	ht.put("D_Import", "Import a matrix");
	ht.put("D_Export Tex", "Export the graph into LaTeX format");
	ht.put("O_Tree", "Arrange the nodes as a tree");
	ht.put("O_Circle", "Arrange the nodes in a circle");
	ht.put("O_Random", "Position the nodes randomly");

    }

    /**
     * Returns null for any key not in the table.
     */
    public static String get(String key) {
	if(ht.containsKey(key)) 
	    return ht.get(key);
	return null;
    }
}
