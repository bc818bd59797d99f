package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Previous-year products; a tap opens ActivityOldActivePage for that product.
 */
public class AdapterProduct extends ArrayAdapter<ModelProduct> {

    public AdapterProduct(ArrayList<ModelProduct> arrayList) {
        super(G.context, R.layout.adapter_row, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelProduct item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_row, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(item);

        return convertView;
    }

    private static class ViewHolder {

        ViewGroup lytRow;
        TextView txtRowTitle, txtRowSub;

        public ViewHolder(View view) {
            lytRow = view.findViewById(R.id.lytRow);
            txtRowTitle = view.findViewById(R.id.txtRowTitle);
            txtRowSub = view.findViewById(R.id.txtRowSub);

            txtRowTitle.setTypeface(G.iranSansXMedium);
            txtRowSub.setTypeface(G.iranSansXMedium);
        }

        public void fill(final ModelProduct item) {
            txtRowTitle.setText(item.getProduct_name());
            txtRowSub.setText(G.toPersianDigits(item.getProduct_price()) + " تومان");

            lytRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.currentActivity, ActivityOldActivePage.class);
                    intent.putExtra("P_SKU", item.getProduct_sku());
                    intent.putExtra("P_ACTION", "" + item.getType());
                    intent.putExtra("P_PRODUCT_ID", item.getProduct_id());
                    intent.putExtra("P_AMOUNT", item.getProduct_price());
                    intent.putExtra("CAN_BUY", G.active_buy_old == 1);
                    G.currentActivity.startActivity(intent);
                }
            });
        }
    }
}
