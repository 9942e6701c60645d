package grammar;

/**
 * Eintrag der Routingtabelle eines DVRouters: Distanz zum Ziel und Nachfolgerknoten.
 * Der Lebenszaehler wird bei jeder Anzeige erniedrigt, bei 0 wird der Eintrag entfernt.
 */
public class DVInfo {
    String nextHop;
    int distance;
    int liveCounter = 5;

    public DVInfo(String nextHop, int distance) {
	this.nextHop = nextHop;
	this.distance = distance;
    }

    public int getDistance() { return distance; }
    public String getNextHop() { return nextHop; }
    public int getLiveCounter() { return liveCounter; }
    public void decLiveCounter() { liveCounter--; }
}
