/*
 * Shows comment rows in the adapter_list layout, reusing views through a ViewHolder kept in the
 * tag. Each row gets its number, its text and a fixed avatar. Rows with a non-zero reply value
 * also get a light tint so they look different from the others.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterComments extends ArrayAdapter<ModelComment> {


    public AdapterComments(ArrayList<ModelComment> arrayList) {
        super(G.context, R.layout.adapter_list,arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelComment item = getItem(position);
        ViewHolder viewHolder;

        // A new row is inflated only when there is no recycled view. Otherwise the cached holder
        // is taken from the tag.
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(this,item,position);

        return convertView;
    }

    private static class ViewHolder {

        ViewGroup   lytCommentList;
        ImageView
                imgCommentAvatar ;

        TextView
                txtCommentNumber,
                txtCommentText;

        public ViewHolder(View convertView) {

            lytCommentList         = convertView.findViewById(R.id.lytCommentList);
            imgCommentAvatar       = convertView.findViewById(R.id.imgCommentAvatar);
            txtCommentNumber       = convertView.findViewById(R.id.txtCommentNumber);
            txtCommentText         = convertView.findViewById(R.id.txtCommentText);

            // The layout is made visible once here, and fill never hides it.
            lytCommentList.setVisibility(View.VISIBLE);

            txtCommentText.setTypeface(G.iranSansXMedium);

            txtCommentNumber.setTypeface(G.iranSansXMedium);

        }

        public void fill(ArrayAdapter<ModelComment> adapter, ModelComment item, int position) {

            // Any non-zero reply value, negative values included, counts as a reply.
            int reply = item.getReply();

            txtCommentNumber.setText(item.getComment_number());

            txtCommentText.setText(item.getComment_text());

            // Every row loads the same avatar drawable.
            Picasso.with(G.currentActivity).load(R.drawable.avatar).into(imgCommentAvatar);

            if(reply!=0) {
                // The tint is parsed from its hex string on each bind.
                lytCommentList.setBackgroundColor(Color.parseColor("#e0e4f7"));
            } else {
                lytCommentList.setBackground(null); // a recycled reply row loses its tint
            }
        }

    }

}
