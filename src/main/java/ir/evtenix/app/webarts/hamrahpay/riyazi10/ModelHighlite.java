/*
 * Holds a highlight's id, name, link, sortable value and viewed value. All five come from the
 * constructor, and no setter changes them afterward.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelHighlite {

    private int _id;
    private String name;
    private String link;
    private int sortable;
    /**
     * viewed is an int rather than a boolean, so whether it holds a count or a flag is up to the
     * code that builds and reads it.
     */
    private int viewed;

    public ModelHighlite(int _id, String name, String link, int sortable,int viewed) {
        this._id = _id;
        this.name = name;
        this.link = link;
        this.sortable = sortable;
        this.viewed=viewed;
    }

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public int getSortable() {
        return sortable;
    }
    public int getViewed() {
        return viewed;
    }
}
