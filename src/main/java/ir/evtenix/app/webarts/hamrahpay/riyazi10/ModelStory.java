/*
 * Holds one story entry: its own id, a highlite_id, a url, a des text, a link and a time. The
 * constructor sets all of them, and there are no setters.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelStory {

    private int _id;
    private int highlite_id;
    private String url;
    private String des;
    private String link;
    /**
     * time is a plain String, so no date parsing or time-zone handling happens here. Any ordering
     * by time is left to callers.
     */
    private String time;

    public ModelStory(int _id, int highlite_id, String url, String des, String link, String time) {
        this._id = _id;
        this.highlite_id = highlite_id;
        this.url = url;
        this.des = des;
        this.link = link;
        this.time = time;
    }

    public int get_id() {
        return _id;
    }

    public int getHighlite_id() {
        return highlite_id;
    }

    public String getUrl() {
        return url;
    }

    public String getDes() {
        return des;
    }

    public String getLink() {
        return link;
    }

    public String getTime() {
        return time;
    }
}
