/*
 * Binds chapter rows and, on a tap, opens a DialogTools dialog for the chosen chapter, sized to
 * most of the screen. The tap first records the chapter id and nickname in G. It then stores the
 * new dialog in the static dialogFacilities, where AdapterFacilitiesList reaches it to dismiss it
 * after starting an activity.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterChapter extends ArrayAdapter<ModelChapter> {

    public AdapterChapter(ArrayList<ModelChapter> arrayList) {
        super(G.context, R.layout.adapter_chapter,arrayList);
    }

    /**
     * Public and static so that other adapters can dismiss the open dialog. Each tap replaces it
     * with a new dialog, so it holds only the latest one.
     */
    public static DialogTools dialogFacilities;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelChapter item = getItem(position);
        ViewHolder viewHolder;

        // The view is inflated only when there is nothing to recycle. A recycled view already
        // carries its ViewHolder in the tag.
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_chapter, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(this,item,position);

        return convertView;
    }


    private static class ViewHolder {
        ViewGroup lytChapterList;
        TextView txtChapterNickname,txtChapterName,txtgopage;
        ImageView imgIconChapter;

        public ViewHolder(View view) {

            lytChapterList      = view.findViewById(R.id.lytChapterList);
            txtChapterNickname  = view.findViewById(R.id.txtChapterNickname);
            txtChapterName      = view.findViewById(R.id.txtChapterName);
            txtgopage           = view.findViewById(R.id.txtgopage);
            imgIconChapter      = view.findViewById(R.id.imgIconChapter);


            txtChapterName.setTypeface(G.iranSansXMedium);
            txtChapterNickname.setTypeface(G.iranSansXMedium);
            txtgopage.setTypeface(G.iranSansXMedium);
        }

        public void fill(ArrayAdapter<ModelChapter> adapter, final ModelChapter item, int position) {

            txtChapterNickname.setText(item.getChapter_nickname());
            txtChapterName.setText(item.getChapter_name());

            // Captured as final for the listener. The nickname, not the chapter name, is stored as
            // G.chapter_name and passed to DialogTools.
            final int chapter_id = item.getChapter_id();

            final String chapterName =  item.getChapter_nickname();

            View.OnClickListener itemListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // G is written before the dialog is created.
                    G.chapter_id = chapter_id ;
                    G.chapter_name = chapterName;

                    dialogFacilities = new DialogTools(G.currentActivity,1,item.getChapter_nickname());

                    dialogFacilities.show();

                    // Example: on a 1080 x 1920 screen the dialog gets 1026 x 1728 pixels, and the
                    // int cast drops any fraction.
                    int   width = (int) (G.context.getResources().getDisplayMetrics().widthPixels*0.95);
                    int   height = (int) (G.context.getResources().getDisplayMetrics().heightPixels*0.9);

                    // The window is set up after show(), with a transparent background and the
                    // size computed above.
                    dialogFacilities.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogFacilities.getWindow().setLayout(width,height);

                }
            };

            lytChapterList.setOnClickListener(itemListener);

            // Every row gets the same icon and the same link text. Only the two chapter texts and
            // the captured chapter id differ between rows.
            Picasso
                    .with(G.currentActivity)
                    .load(R.drawable.icon_05_min)
                    .into(imgIconChapter);

            txtgopage.setText("مشاهده");

        }
    }
}
