/*
 * Base adapter that handles view recycling for the simple title-and-label rows: getView inflates
 * adapter_row only when no recycled view is offered, caches its three views in a ViewHolder stored
 * as the view's tag, and then calls the subclass's fill on every bind.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of R.layout.adapter_row (a title, a side text and a tap on the whole row); each subclass fills them.
 */
abstract class AdapterRow<T> extends ArrayAdapter<T> {

    AdapterRow(ArrayList<T> arrayList) {
        super(G.context, R.layout.adapter_row, arrayList);
    }

    abstract void fill(ViewGroup lytRow, TextView txtRowTitle, TextView txtRowSub, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_row, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // fill runs on every bind, recycled or new, so a subclass must set both texts and the
        // click listener each time or a reused row keeps the previous item's values.
        fill(viewHolder.lytRow, viewHolder.txtRowTitle, viewHolder.txtRowSub, item);

        return convertView;
    }

    /**
     * Looks the views up and sets their fonts once per inflated row, not once per bind.
     */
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
    }
}
