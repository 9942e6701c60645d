package lormetix;

/** class to store a single configuration

*/
public class ConfigItem
{
  /** internal name that the parameter has in the internal data structures */
  public String name;  
  /** the value contained */
  public  String value;
  /** type of the variable, currently not used */
  String	type; 
  
  /** used in GUI */
  public String   newValue;
  /** used in GUI, perhaps belongs to GUI */
  public boolean  changed;

  /** constructor */
  public ConfigItem(String n, String v){
    this(n, v, "String");
  }
  public ConfigItem(String n, String v, String t){
    name = n;
    value = v;
    type = t;
    changed = false;
  }
  
  /** prints out object */
  public void print(){
    System.out.println(name + ":  "+  value);
  }  

  /** returns new value as int */
  int getNew(int i){
    return Integer.parseInt(newValue);
  }
  boolean getNew(boolean bi){
    Boolean b = Boolean.valueOf(newValue);
    return b.booleanValue();
  }
}
