/*
 * Holds a chapter's id, name and nickname. All three are fixed by the constructor because there
 * are no setters, and the getters return the stored values unchanged.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelChapter {
    public ModelChapter(int chapter_id, String chapter_name, String chapter_nickname) {
        this.chapter_id = chapter_id;
        this.chapter_name = chapter_name;
        this.chapter_nickname = chapter_nickname;
    }

    private int chapter_id;
    private String chapter_name;
    private String chapter_nickname;

    public int getChapter_id() {
        return chapter_id;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public String getChapter_nickname() {
        return chapter_nickname;
    }
}
