/*
 * Lists products by name and price, the price in Persian digits followed by a currency word; a tap
 * passes SKU, type, id and price to ActivityOldActivePage.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Previous-year products; a tap opens ActivityOldActivePage for that product.
 */
public class AdapterProduct extends AdapterRow<ModelProduct> {

    public AdapterProduct(ArrayList<ModelProduct> arrayList) {
        super(arrayList);
    }

    @Override
    void fill(ViewGroup lytRow, TextView txtRowTitle, TextView txtRowSub, final ModelProduct item) {
        txtRowTitle.setText(item.getProduct_name());
        txtRowSub.setText(G.toPersianDigits(item.getProduct_price()) + " تومان");

        lytRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.currentActivity, ActivityOldActivePage.class);
                intent.putExtra("P_SKU", item.getProduct_sku());
                // The type is turned into a string by concatenation, so the extra must be read
                // back as a String.
                intent.putExtra("P_ACTION", "" + item.getType());
                intent.putExtra("P_PRODUCT_ID", item.getProduct_id());
                intent.putExtra("P_AMOUNT", item.getProduct_price());
                // CAN_BUY is true only when G.active_buy_old equals 1; any other value sends
                // false.
                intent.putExtra("CAN_BUY", G.active_buy_old == 1);
                G.currentActivity.startActivity(intent);
            }
        });
    }
}
