/*
 * Holds a product's id, name, SKU, price and type. The constructor's parameters _id, name, sku and
 * price are stored in the matching Product_ fields, and there are no setters.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelProduct {

    public ModelProduct(int _id, String name, String sku, String price, int type) {
        this.Product_id = _id;
        this.Product_name = name;
        this.Product_sku = sku;
        this.Product_price = price;
        this.type = type;
    }

    private int Product_id;
    private String Product_name;
    private String Product_sku;
    /**
     * The price is a String and is returned exactly as given, with no numeric parsing.
     */
    private String Product_price;
    private int type;


    public int getProduct_id() {
        return Product_id;
    }

    public String getProduct_name() {
        return Product_name;
    }

    public String getProduct_sku() {
        return Product_sku;
    }

    public String getProduct_price() {
        return Product_price;
    }
    public int getType() {
        return type;
    }
}
