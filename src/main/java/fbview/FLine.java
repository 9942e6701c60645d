/*
 * Holds the integer endpoints of a line and prints them on one line.
 */
package fbview;

public class FLine { 

    // Linie von (x1, y1) nach (x2, y2)

    int x1 = 0;
    int x2 = 0;
    int y1 = 0;
    int y2 = 0;
 
    public FLine() {
    }

    public FLine(int x1, int y1, int x2, int y2) {
    
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    
    }
    /**
     * Output order is x1 y1 x2 y2, each followed by a space, then a line break.
     */
    public void print() {

        System.out.print(x1 + " " );
        System.out.print(y1 + " " );
        System.out.print(x2 + " " );
        System.out.print(y2 + " " );
        System.out.println();
    }
}
