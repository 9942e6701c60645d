package grammar;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for a JFileChooser: directories and files with one of the given extensions.
 */
public class ExampleFileFilter extends FileFilter {
    ArrayList<String> extensions = new ArrayList<String>();
    String description = "";

    public ExampleFileFilter() { }

    /** extension without the dot, e.g. "txt" */
    public void addExtension(String extension) {
	extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public boolean accept(File f) {
	if (f.isDirectory()) return true;
	String name = f.getName();
	int i = name.lastIndexOf('.');
	return i > 0 && extensions.contains(name.substring(i+1).toLowerCase());
    }

    public String getDescription() {
	return description;
    }
}
