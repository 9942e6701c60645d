package grammar;

/**
 * Wartet eine zufaellige Zeit
 */
public class Sleep {
    /** schlaeft zwischen minMs und maxMs Millisekunden */
    public static void sleep(int minMs, int maxMs) {
	try {
	    Thread.sleep(minMs + (long) (Math.random() * (maxMs - minMs)));
	} catch (InterruptedException e) {
	}
    }
}
