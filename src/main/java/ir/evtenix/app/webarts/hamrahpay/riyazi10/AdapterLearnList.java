package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Video and online-content rows. Without a purchase, each video spends one of the trial views in
 * the demo_counter_video preference; with none left, DialogBuy opens instead.
 */
public class AdapterLearnList extends ArrayAdapter<ModelList> {

    public AdapterLearnList(ArrayList<ModelList> arrayList) {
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
            txtRowSub.setText("مشاهده");

            lytRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getList_page() == 1) {
                        Intent intent = new Intent(G.currentActivity, ActivityOnlineContentShow.class);
                        intent.putExtra("ID_CONTENT", item.getList_id());
                        G.currentActivity.startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(G.currentActivity, PlayActivity.class);
                    intent.putExtra("URL", item.getList_url());
                    if (!G.x) {
                        int left = G.sharedPreferences.getInt("demo_counter_video", 0) - 1;
                        if (left < 0) {
                            DialogBuy dialogBuy = new DialogBuy(G.currentActivity, 0, 0);
                            dialogBuy.show();
                            int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                            int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                            dialogBuy.getWindow().setLayout(width, height);
                            return;
                        }
                        SharedPreferences.Editor editor = G.sharedPreferences.edit();
                        editor.putInt("demo_counter_video", left);
                        editor.commit();
                        intent.putExtra("NUMBER_SHOW", left);
                    }
                    G.currentActivity.startActivity(intent);
                }
            });
        }
    }
}
