/*
 * Binds chapter rows for the learning list. It reuses the adapter_chapter layout that
 * AdapterChapter also uses, but fills the imgBtnD image instead of the icon and link text. A tap
 * opens ActivityList with the chapter id and the LEARN type as intent extras. Unlike
 * AdapterChapter, it sets no G fields and opens no dialog.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterChapterLearn extends ArrayAdapter<ModelChapter> {

    public AdapterChapterLearn(ArrayList<ModelChapter> arrayList) {
        super(G.context, R.layout.adapter_chapter, arrayList);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelChapter item = getItem(position);
        ViewHolder viewHolder;

        // The view is inflated only when there is nothing to recycle. Otherwise the holder is read
        // back from the tag.
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_chapter, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(this, item, position);

        return convertView;
    }


    private static class ViewHolder {

        ViewGroup lytChapterList;

        TextView
                txtChapterNickname ,
                txtChapterName;
        ImageView
                imgBtnD;

        /**
         * Looks up the views once per inflated row and sets the two text fonts, which recycling
         * keeps.
         */
        public ViewHolder(View convertView) {

            lytChapterList      = convertView.findViewById(R.id.lytChapterList);
            txtChapterNickname  = convertView.findViewById(R.id.txtChapterNickname);
            txtChapterName      = convertView.findViewById(R.id.txtChapterName);
            imgBtnD             = convertView.findViewById(R.id.imgBtnD);

            txtChapterNickname.setTypeface(G.iranSansXMedium);
            txtChapterName.setTypeface(G.iranSansXMedium);


        }

        /**
         * Rebinds the texts, the listener and the button image on every call, so a recycled row
         * keeps nothing from the item it showed before.
         */
        public void fill(ArrayAdapter<ModelChapter> adapter, ModelChapter item, int position) {


            txtChapterNickname.setText(item.getChapter_nickname());
            txtChapterName.setText(item.getChapter_name());

            final int chapter_id = item.getChapter_id();

            View.OnClickListener itemListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(G.currentActivity, ActivityList.class);
                    // chapter_id is captured at bind time. Because the listener is replaced on
                    // each fill, a tap always opens the row's current chapter.
                    intent.putExtra("CHAPTER_ID", chapter_id);
                    intent.putExtra("TYPE","LEARN");
                    G.currentActivity.startActivity(intent);

                }
            };

            lytChapterList.setOnClickListener(itemListener);

            Picasso.with(G.currentActivity).load(R.drawable.btn_blue).into(imgBtnD);

        }
    }
}
