package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Sample-question and pamphlet rows: a tap downloads the PDF in list_url (or reopens the copy
 * already saved under the item id) and shows it.
 */
public class AdapterQuestion extends ArrayAdapter<ModelList> {

    public AdapterQuestion(ArrayList<ModelList> arrayList) {
        super(G.context, R.layout.adapter_row, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelList item = getItem(position);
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

        public void fill(final ModelList item) {
            txtRowTitle.setText(item.getList_name());
            txtRowSub.setText("دانلود");

            lytRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (G.isNetworkAvailableWithToast(G.currentActivity)) {
                        G.goDownloadNew(item.getList_url(), "" + item.getList_id(), item.getList_name());
                    }
                }
            });
        }
    }
}
