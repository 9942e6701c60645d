package lormetix;

/**  interface WGDListener    
 * Interface, which is called by WGD
 */

public interface WGDListener{

    public void setLevel(double level);
    public void setRecordingOn();
    public void setRecordingOff();
    public void resetDisplay();

}
