/*
 * Holds one comment's id, text, number and reply value, all fixed at construction. Only getters
 * are exposed.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelComment {

    private int comment_id;
    private String comment_text;
    /**
     * This value is a String, so leading zeros or non-digit text pass through unchanged and are
     * never parsed.
     */
    private String comment_number;
    private int reply;

    public ModelComment(int comment_id, String comment_text, String comment_number, int reply) {
        this.comment_id = comment_id;

        this.comment_text = comment_text;

        this.comment_number = comment_number;

        this.reply = reply;

    }

    public int getComment_id() {
        return comment_id;
    }

    public String getComment_text() {
        return comment_text;
    }

    public String getComment_number() {
        return comment_number;
    }

    public int getReply() {
        return reply;
    }

}
