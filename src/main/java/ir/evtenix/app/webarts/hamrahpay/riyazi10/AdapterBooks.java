/*
 * Fills each row of a book list from a ModelBooks item, reusing inflated rows through a ViewHolder
 * kept in the view's tag. getView inflates adapter_book only when no recycled view is given, then
 * ViewHolder.fill binds the cover, the name and the click action. A book with a non-empty URL is
 * shown as an ad, and its click opens that URL. Other books load their cover from the app assets
 * and open ActivityChapterList. A book with id 0 shows a fixed placeholder.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class AdapterBooks extends ArrayAdapter<ModelBooks> {


    /**
     * The list passed in becomes the adapter's backing data, and G.context serves as the adapter's
     * context.
     */
    public AdapterBooks(ArrayList<ModelBooks> arrayList) {
        super(G.context, R.layout.adapter_book,arrayList);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ModelBooks item = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so a new row is inflated with its
        // holder attached as the tag. Otherwise the tag set here earlier holds the holder, so
        // findViewById runs once per row view, not once per bind.
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_book, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(this,item,position);

        return convertView;
    }


    private static class ViewHolder {

        ViewGroup lytBookList;
        ImageView
                imgBookImage;
        TextView
                txtBookName,
                txtAdShow;

        /**
         * Looks up the row's views once and sets their fonts. Because fill only changes content,
         * the fonts stay in place when the row is recycled.
         */
        public ViewHolder(View convertView) {

            lytBookList     = convertView.findViewById(R.id.lytBookList);
            imgBookImage    = convertView.findViewById(R.id.imgBookImage);
            txtBookName     = convertView.findViewById(R.id.txtBookName);
            txtAdShow       = convertView.findViewById(R.id.txtAdShow);

            txtBookName.setTypeface(G.iranSansXMedium);
            txtAdShow.setTypeface(G.iran);


        }

        public void fill(ArrayAdapter<ModelBooks> adapter, final ModelBooks item, int position) {

            txtBookName.setText(item.getBook_name());

            // book_id and book_name are final copies so that the click listener below can capture
            // them.
            final int book_id       =  item.getBook_id();
            final String book_name  =  item.getBook_name();

            int temp_ad =0;
            String book_imagePath=null;
            final String finalImageFilePath;

            // Book id 0 takes the placeholder branch, which clears the click listener.
            if(book_id!=0){

                // Gives rounded 3dp corners, not an oval, and is used for both cover sources
                // below.
                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(3)
                        .oval(false)
                        .build();


                // A null URL and an empty URL both count as no URL. Any other value marks the book
                // as an ad.
                if(!(item.getBook_Url() == null || item.getBook_Url().isEmpty())) {



                    txtAdShow.setVisibility(View.VISIBLE);

                    // temp_ad records the ad case for the listener. book_imagePath stays null
                    // here, and only the non-ad click reads it.
                    temp_ad = 1;

                    // The ad cover loads from getBook_image as given, without the asset prefix
                    // used in the other branch.
                    Picasso
                            .with(G.currentActivity)
                            .load(item.getBook_image())
                            .transform(transformation)
                            .into(imgBookImage);


                } else {

                    book_imagePath  = "file:///android_asset/imagebook/" +  item.getBook_image() ;

                    Picasso
                            .with(G.currentActivity)
                            .load(book_imagePath)
                            .transform(transformation)
                            .into(imgBookImage);

                    txtAdShow.setVisibility(View.GONE);

                }

                // book_imagePath is assigned more than once, so it is copied into a final local
                // that the anonymous listener can capture.
                finalImageFilePath = book_imagePath;

                final int final_temp_ad = temp_ad;

                View.OnClickListener itemListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(final_temp_ad == 1 ){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(item.getBook_Url()));
                            G.currentActivity.startActivity(intent);

                        }else {


                            // The id is stored both in the field and through setBook_id before the
                            // chapter list activity is started.
                            G.book_id = book_id;
                            G.setBook_id(book_id);

                            Intent intent = new Intent(G.currentActivity, ActivityChapterList.class);
                            intent.putExtra("BOOK_ADDRESS",finalImageFilePath);
                            intent.putExtra("BOOK_NAME",book_name);

                            G.currentActivity.startActivity(intent);

                        }
                    }
                };

                lytBookList.setOnClickListener(itemListener);
                lytBookList.setBackground(null); // clears the placeholder background a recycled row held

            }else {

                // Placeholder rows skip the rounded transformation and get the radius_white
                // background instead.
                Picasso
                        .with(G.currentActivity)
                        .load(R.drawable.sample_book_w)
                        .into(imgBookImage);

                txtAdShow.setVisibility(View.GONE);

                lytBookList.setBackground(ContextCompat.getDrawable(G.context, R.drawable.radius_white));
                lytBookList.setOnClickListener(null); // a recycled row must not open the book it showed

            }


        }

    }

}
