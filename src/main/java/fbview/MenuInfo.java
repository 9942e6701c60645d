/*
 * Holds a menu's title, item labels and header; the items array is stored as passed, not copied.
 */
package fbview;

/**
 * Store information for menu construction
 */
public class MenuInfo {
    String title;
    String[] items;
    String header;

    public MenuInfo(String title, String[] items, String header){
        this.title = title;
        this.items = items;
        this.header = header;
    }
}
