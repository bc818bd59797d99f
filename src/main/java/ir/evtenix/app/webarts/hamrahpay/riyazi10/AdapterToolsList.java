/*
 * Builds the tool grid with holder-in-tag recycling: each cell shows a bundled drawable found by
 * the name in list_url, plus the item's name. A tap switches on the list id: ids 1, 2 and 5 open a
 * web address in a viewer, 3 shares G.share_message as plain text, 4 opens the support dialog, and
 * any other id shows a short notice.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Tool grid of DialogTools type 0: the icon is the drawable named by list_url, and the id picks
 * what a tap opens.
 */
public class AdapterToolsList extends ArrayAdapter<ModelList> {

    public AdapterToolsList(ArrayList<ModelList> arrayList) {
        super(G.context, R.layout.adapter_list, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelList item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(item);

        return convertView;
    }


    private static class ViewHolder {

        ViewGroup lytItemSquare;
        ImageView imgSquareAdapterList;
        TextView txtSquareAdapterList;

        public ViewHolder(View convertView) {
            lytItemSquare = convertView.findViewById(R.id.lytItemSquare);
            imgSquareAdapterList = convertView.findViewById(R.id.imgSquareAdapterList);
            txtSquareAdapterList = convertView.findViewById(R.id.txtSquareAdapterList);

            // The cell is forced visible each time a holder is made, whatever the layout's default
            // visibility.
            lytItemSquare.setVisibility(View.VISIBLE);
            txtSquareAdapterList.setTypeface(G.iranSansXMedium);
        }

        public void fill(final ModelList item) {
            Picasso.with(G.currentActivity)
                    .load(G.context.getResources().getIdentifier(item.getList_url(), "drawable", G.context.getPackageName()))
                    .into(imgSquareAdapterList);
            txtSquareAdapterList.setText(item.getList_name());

            // The listener is replaced on every bind, so a recycled cell acts on its current item.
            lytItemSquare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item.getList_id()) {
                        case 1:
                            open_url(G.TELEGRAM_CHANNEL_URL);
                            break;
                        case 2:
                            open_url(G.BALE_CHANNEL_URL);
                            break;
                        case 3:
                            // The share intent is started directly, without a chooser wrapper.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, G.share_message);
                            sendIntent.setType("text/plain");
                            G.currentActivity.startActivity(sendIntent);
                            break;
                        case 4:
                            DialogSupport dialogSupport = new DialogSupport(G.currentActivity);
                            // Cancelable, so back or an outside tap closes it; it is sized to 90%
                            // of the screen after show().
                            dialogSupport.setCancelable(true);
                            dialogSupport.show();
                            int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                            int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                            dialogSupport.getWindow().setLayout(width, height);
                            break;
                        case 5:
                            open_url("http://study-portal.example/guide/");
                            break;
                        default:
                            // Ids outside 1 to 5 only show a short toast.
                            Toast.makeText(G.currentActivity, "این قسمت به زودی فعال می شود", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Static because it needs only G.currentActivity; ACTION_VIEW lets the system pick the app
         * that opens the URL.
         */
        private static void open_url(String url) {
            G.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
