/*
 * Holds a book's id, name, image and url. The constructor picks the values, and there are no
 * setters to change them later.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelBooks {
    public ModelBooks(int book_id, String book_name, String book_image, String book_url) {
        this.book_id = book_id;
        this.book_name = book_name;
        this.book_image = book_image;
        this.book_url = book_url;
    }

    /**
     * Books built this way get an empty url, not null. OnboardingManager's book step picks the
     * first book with a non-zero id and a null or empty url, so these books can qualify.
     */
    public ModelBooks(int book_id, String book_name, String book_image) {
        this.book_id = book_id;
        this.book_name = book_name;
        this.book_image = book_image;
        this.book_url = "";
    }

    private int book_id;
    private String book_name;
    private String book_image;
    private String book_url;


    public String getBook_Url() {
        return book_url;
    }

    public int getBook_id() {
        return book_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public String getBook_image() {
        return book_image;
    }
}
