/*
 * Binds a list of ModelAsk items into rows of the adapter_list layout. getView reuses recycled row
 * views; their ViewHolder is kept in the view tag, so the lookups and typeface setup run only once
 * per view. fill then binds each item: a fixed avatar, an optional zoomable remote image, the text
 * fields, and, when getIsInAskView() returns 0, a reply count plus a click that opens
 * ActivityListReplay for that ask.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AdapterAsksList extends ArrayAdapter<ModelAsk> {

    /**
     * The given list is the adapter's backing data, and rows use G.context.
     */
    public AdapterAsksList(ArrayList<ModelAsk> asks) {
        super(G.context, R.layout.adapter_list, asks);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ModelAsk item = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means a new row: it is inflated and its holder stored as the tag. A
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(this, item, position);

        return convertView;
    }

    /**
     * One holder per row view. It also owns the PhotoViewAttacher that gives the media image
     * pinch-zoom.
     */
    private static class ViewHolder {

        ImageView imgIconListAvatar, imgFileAsk;
        TextView txtAskTitle, txtAskTime, txtAskName, txtDecAsk, txtAskReplay, txtReplayCount;
        PhotoViewAttacher mAttacher;
        ViewGroup lytAsksList, lytDetailAsk;

        public ViewHolder(View view) {

            lytAsksList = view.findViewById(R.id.lytAsksList);
            lytDetailAsk = view.findViewById(R.id.lytDetailAsk);
            lytAsksList.setVisibility(View.VISIBLE);

            txtAskTitle = view.findViewById(R.id.txtAskTitle);
            txtAskTime = view.findViewById(R.id.txtAskTime);
            txtAskName = view.findViewById(R.id.txtAskName);
            txtDecAsk = view.findViewById(R.id.txtDecAsk);
            txtAskReplay = view.findViewById(R.id.txtAskReplay);
            txtReplayCount = view.findViewById(R.id.txtReplayCount);

            txtAskTitle.setTypeface(G.iranSansXMedium);
            txtAskTime.setTypeface(G.iranSansXRegular);
            txtAskName.setTypeface(G.iranSansXRegular);
            txtDecAsk.setTypeface(G.iranSansXRegular);
            txtAskReplay.setTypeface(G.iranSansXRegular);
            txtReplayCount.setTypeface(G.iranSansXRegular);

            imgIconListAvatar = view.findViewById(R.id.imgIconListAvatar);
            imgFileAsk = view.findViewById(R.id.imgFileAsk);
            // Created once per row view, not per bind; after each successful image load it is
            // refreshed with update.
            mAttacher = new PhotoViewAttacher(imgFileAsk);
        }

        public void fill(ArrayAdapter<ModelAsk> adapterAsksList, ModelAsk modelAsk, int pos) {

            String url = modelAsk.getLink_media();
            final String ownerName = modelAsk.getAuthor();
            final int askID = modelAsk.getId();

            // The avatar is always the bundled drawable, not an image from the item.
            Picasso.with(G.currentActivity).load(R.drawable.avatar)
                    .into(imgIconListAvatar);

            // A null or empty media link hides the image view after loading the internet drawable
            // into it.
            if (url == null || url.isEmpty()) {

                Picasso.with(G.currentActivity).load(R.drawable.internet)
                        .placeholder(R.drawable.internet)
                        .error(R.drawable.internet)
                        .into(imgFileAsk);

                imgFileAsk.setVisibility(View.GONE);

            } else {
                // The remote image is rotated by -90 degrees before display. The internet drawable
                // shows while loading and on error; once loaded, the zoom attacher is refitted to it.
                Picasso.with(G.currentActivity).load(url)
                        .placeholder(R.drawable.internet)
                        .error(R.drawable.internet)
                        .rotate(-90)
                        .into(imgFileAsk, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {
                                mAttacher.update();
                            }
                        });
                imgFileAsk.setVisibility(View.VISIBLE);
            }

            txtAskTitle.setText(modelAsk.getTitle());
            txtAskTime.setText(modelAsk.getTime());
            txtAskName.setText(modelAsk.getAuthor());
            txtDecAsk.setText(modelAsk.getContent());

            // The description is made visible only when content is non-empty.
            if (!modelAsk.getContent().isEmpty()) {
                txtDecAsk.setVisibility(View.VISIBLE);
            }

            // The reply section shows only when getIsInAskView() returns 0. A count of 0 shows
            // "بدون پاسخ"; 3 shows "3 پاسخ ".
            if (modelAsk.getIsInAskView() == 0) {
                lytDetailAsk.setVisibility(View.VISIBLE);
                if (modelAsk.getReplay_count() == 0) {
                    txtReplayCount.setText("بدون پاسخ");
                } else {
                    txtReplayCount.setText(modelAsk.getReplay_count() + " پاسخ ");
                }

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(G.currentActivity, ActivityListReplay.class);
                        // The ask id goes as a String extra "ASK", next to the author name as
                        // "ASKOWNER".
                        intent.putExtra("ASK", "" + askID);
                        intent.putExtra("ASKOWNER", ownerName);
                        G.currentActivity.startActivity(intent);
                    }
                };

                // Only the reply text view opens the reply list, not the whole row.
                txtAskReplay.setOnClickListener(onClickListener);

            } else {
                lytDetailAsk.setVisibility(View.GONE);
            }
        }
    }
}
