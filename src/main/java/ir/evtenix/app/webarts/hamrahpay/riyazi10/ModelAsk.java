/*
 * Holds one ask in fields set once by the constructor and read through getters. There are no
 * setters, so an instance never changes after creation.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelAsk {

    private int id;
    private String title;
    private String content;
    private String link_media;
    private String author;
    private String time;
    private int replay_count;
    private int isInAskView;

    /**
     * The replay argument becomes replay_count, and isInAskView is kept exactly as given. No value
     * is checked, so nulls and negative counts pass straight through.
     */
    public ModelAsk(int id, String title, String content, String link_media, String author, String time, int book, int replay, int isInAskView) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.link_media = link_media;
        this.author = author;
        this.time = time;
        this.replay_count = replay;
        this.isInAskView = isInAskView;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink_media() {
        return link_media;
    }

    public String getAuthor() {
        return author;
    }

    public String getTime() {
        return time;
    }

    public int getReplay_count() {
        return replay_count;
    }

    public int getIsInAskView() {
        return isInAskView;
    }
}
