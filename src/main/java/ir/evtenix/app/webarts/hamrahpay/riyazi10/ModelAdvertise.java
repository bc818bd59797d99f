/*
 * Holds one advertisement's id, title, content, url and price. The constructor sets all five
 * values and there are no setters, so every getter returns the constructor argument unchanged for
 * the life of the instance.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelAdvertise {

    public ModelAdvertise(int advertise_id, String advertise_title, String advertise_content, String advertise_url, String advertise_price) {
        this.advertise_id = advertise_id;

        this.advertise_title = advertise_title;

        this.advertise_content = advertise_content;

        this.advertise_url = advertise_url;

        this.advertise_price = advertise_price;

    }


    private int advertise_id;
    private String advertise_title;
    private String advertise_content;
    private String advertise_url;
    /**
     * The price is a String, so no number parsing or formatting happens here and callers get back
     * exactly the text that was passed in.
     */
    private String advertise_price;

    public int getAdvertise_id() {
        return advertise_id;
    }

    public String getAdvertise_title() {
        return advertise_title;
    }

    public String getAdvertise_content() {
        return advertise_content;
    }

    public String getAdvertise_url() {
        return advertise_url;
    }

    public String getAdvertise_price() {
        return advertise_price;
    }


}
