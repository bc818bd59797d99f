/*
 * Builds the facility tiles, each with an icon, a name and a counter line, and launches the
 * matching screen on a tap. The icon comes from a URL when list_page is 1, and otherwise from a
 * fixed table keyed by the list id. The counter shows a styled count, or a status label for -2 and
 * for other negative values. Taps start ActivityList with a TYPE extra, start
 * ActivityBookDownload, or show a toast. After starting an activity, a tap dismisses the dialog
 * that AdapterChapter stored in its static field.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterFacilitiesList extends ArrayAdapter<ModelList> {


    public AdapterFacilitiesList(ArrayList<ModelList> arrayList) {
        super(G.context, R.layout.adapter_list,arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelList item = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Rows are inflated only when none is recycled, and the tag caches the holder.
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

        ViewGroup lytItemSquare;

        ImageView imgFacilitieAdapterList ;
        TextView
                txtFacilitieAdapterList,
                txtMyCounter;

        public ViewHolder(View convertView) {

            lytItemSquare               = convertView.findViewById(R.id.lytItemSquare);
            imgFacilitieAdapterList     = convertView.findViewById(R.id.imgSquareAdapterList);
            txtFacilitieAdapterList     = convertView.findViewById(R.id.txtSquareAdapterList);

            // The tile is made visible once here, and fill sets the counter visible on each bind.
            lytItemSquare.setVisibility(View.VISIBLE);

            txtFacilitieAdapterList.setTypeface(G.iranSansXMedium);

            txtMyCounter                = convertView.findViewById(R.id.txtMyCounter);

            txtMyCounter.setTypeface(G.iranSansXMedium);


        }

        public void fill(ArrayAdapter<ModelList> adapter, final ModelList item, int position) {


            // toolsID drives both the fallback icon and the click action, so the two switches must
            // stay in step when an id is added.
            final int toolsID = item.getList_id();


            int list_page = item.getList_page();
            String list_url = item.getList_url();


            int iconRes;
            // Ids 0 to 6 each have their own icon, and any other id, negative ids included, gets
            // ic_old.
            switch (toolsID){
                case 0:
                    iconRes = R.drawable.icon_05_min;
                    break;
                case 1:
                    iconRes = R.drawable.icon_06_min;
                    break;
                case 2:
                    iconRes = R.drawable.icon_03_min;
                    break;
                case 3:
                    iconRes = R.drawable.icon_07_min;
                    break;
                case 4:
                    iconRes = R.drawable.icon_02_min;
                    break;
                case 5:
                    iconRes = R.drawable.icon_04_min;
                    break;
                case 6:
                    iconRes = R.drawable.icon_10_min;
                    break;
                default:
                    iconRes = R.drawable.ic_old;
            }

            // A list_page of 1 means a remote icon. A null or blank URL falls back to icon_05_min,
            // and any other URL is loaded. Other page values use iconRes.
            if (list_page==1) {

                if (list_url == null || list_url.trim().isEmpty()) {
                    Picasso.with(G.currentActivity)
                            .load(R.drawable.icon_05_min)
                            .into(imgFacilitieAdapterList);
                } else {

                    Picasso.with(G.currentActivity)
                            .load(list_url)
                            .into(imgFacilitieAdapterList);

                }

            }else {

                Picasso.with(G.currentActivity)
                            .load(iconRes)
                            .into(imgFacilitieAdapterList);

            }

            txtFacilitieAdapterList.setText(item.getList_name());

            int list_Count = item.getListCount();
            String MyCounterString;

            // The sizes in sp are converted to pixels with the display metrics, so they follow the
            // font scale. Example: at a scale of 2, 8sp gives 16px and 10sp gives 20px.
            float sp_Big = 10f;
            float sp_Small = 8f;

            float px_Small =
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, sp_Small, G.context.getResources().getDisplayMetrics());


            // Zero is a real count and is shown as one, unlike the negative values below.
            if(list_Count>=0) {

                // Id 1 gets the shorter prefix, and every other id gets the longer one.
                if (toolsID==1){
                    MyCounterString = "تعداد: ";
                }else {
                    MyCounterString = "تعداد کل: ";
                }
                // The length is taken before the digits are appended, so it marks where the prefix
                // ends and the count begins.
                int prefixLength = MyCounterString.length();
                MyCounterString = MyCounterString + G.toPersianDigits(String.valueOf(list_Count));

                int px_Big =
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP, sp_Big, G.context.getResources().getDisplayMetrics());

                SpannableString ss = new SpannableString(MyCounterString);

                // The prefix gets the small size, and the count gets bold plus the big size.
                // Example: a count of 12 becomes the prefix followed by G.toPersianDigits("12"),
                // and both count spans run from prefixLength to the end.
                ss.setSpan(new AbsoluteSizeSpan((int) px_Small), 0, prefixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), prefixLength, MyCounterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(px_Big), prefixLength, MyCounterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                txtMyCounter.setText(ss);

            } else if (list_Count==-2) {

                MyCounterString = "نیازمند اینترنت";
                SpannableString ss = new SpannableString(MyCounterString);

                // 15 is the full length of this label, so the whole text gets the small size. If
                // the label changes, this end index must change too, because setSpan throws when
                // the end goes past the text.
                ss.setSpan(new AbsoluteSizeSpan((int) px_Small), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                txtMyCounter.setText(ss);
            }else {

                // Any negative count other than -2, such as -1, shows this label, and 13 is its
                // full length.
                MyCounterString = "در حال دریافت";
                SpannableString ss = new SpannableString(MyCounterString);

                ss.setSpan(new AbsoluteSizeSpan((int) px_Small), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                txtMyCounter.setText(ss);

            }

            // The counter is made visible on every bind.
            txtMyCounter.setVisibility(View.VISIBLE);

            View.OnClickListener itemListener = new View.OnClickListener() {
                @Override
                public void onClick(View v){


                    // One intent is built up front, and the cases that open ActivityList only add
                    // their TYPE extra to it.
                    Intent intent = new Intent(G.currentActivity, ActivityList.class);

                    switch (toolsID){
                        case 0:
                            intent.putExtra("TYPE", "GAMBEGAM_PRACTICE");
                            G.currentActivity.startActivity(intent);
                            // Dismisses the dialog that AdapterChapter stored last, after the
                            // activity has been started.
                            AdapterChapter.dialogFacilities.dismiss();
                            break;
                        case 1:
                            // Id 1 opens the book download screen instead, passing the name and
                            // the id as a string, here "1".
                            Intent intent_bookDown = new Intent(G.currentActivity, ActivityBookDownload.class);
                            intent_bookDown.putExtra("NAME", item.getList_name());
                            intent_bookDown.putExtra("ID", "" +toolsID);
                            G.currentActivity.startActivity(intent_bookDown);
                            AdapterChapter.dialogFacilities.dismiss();
                            break;
                        case 2:

                            // Ids 2 to 4 depend on this network check. When it returns false,
                            // nothing starts and the dialog stays open.
                            if (G.isNetworkAvailableWithToast(G.currentActivity)){
                                intent.putExtra("TYPE", "QUESTION");
                                G.currentActivity.startActivity(intent);
                                AdapterChapter.dialogFacilities.dismiss();
                            }

                            break;
                        case 3:
                            if (G.isNetworkAvailableWithToast(G.currentActivity)){
                                intent.putExtra("TYPE", "PAMPHLET");
                                G.currentActivity.startActivity(intent);
                                AdapterChapter.dialogFacilities.dismiss();
                            }
                            break;
                        case 4:
                            if (G.isNetworkAvailableWithToast(G.currentActivity)){
                                intent.putExtra("TYPE", "VIDEO");
                                G.currentActivity.startActivity(intent);
                                AdapterChapter.dialogFacilities.dismiss();
                            }
                            break;
                        case 5:

                            // Id 5 also depends on the G.ASK_VIEW_ACTIVE flag. When the flag is
                            // off, a toast is shown and the dialog stays open.
                            if (G.ASK_VIEW_ACTIVE ) {

                                if (G.isNetworkAvailableWithToast(G.currentActivity)) {
                                    intent.putExtra("TYPE", "ASK");
                                    G.currentActivity.startActivity(intent);
                                    AdapterChapter.dialogFacilities.dismiss();
                                }

                            }else {
                                Toast.makeText(G.currentActivity, "فعلا امکان مشاهده نیست", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case 6:
                            // Id 6 only shows a toast and leaves the dialog open.
                            Toast.makeText(G.currentActivity, "این قسمت به زودی فعال می شود", Toast.LENGTH_SHORT).show();
                            break;
                        default:

                            // Any other id, including ids above 6, opens ActivityList as online
                            // content with the item name and the id as a string. This path has no
                            // network check.
                            intent.putExtra("TYPE", "ONLINE_CONTENT");
                            intent.putExtra("NAME", item.getList_name());
                            intent.putExtra("ID", "" +toolsID);
                            G.currentActivity.startActivity(intent);

                            AdapterChapter.dialogFacilities.dismiss();

                    }

                }
            };


            // The whole tile takes the click, and its listener is replaced on every bind.
            lytItemSquare.setOnClickListener(itemListener);
        }
    }

}
