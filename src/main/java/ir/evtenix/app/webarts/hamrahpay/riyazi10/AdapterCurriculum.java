/*
 * Lists curriculum entries with a name, a bell label and an edit button. Only the edit button gets
 * a listener. It opens a DialogEditValue for that entry's id and name, keeps it in the static
 * Dialog_EditValue, and sizes it to 90% of the screen in both directions. The bell icon is the
 * same for every row.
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

public class AdapterCurriculum extends ArrayAdapter<ModelCurriculum> {


    public AdapterCurriculum(ArrayList<ModelCurriculum> arrayList) {
        super(G.context, R.layout.adapter_curriculum,arrayList);



    }

    /**
     * Package-private and static, it holds the last dialog opened by an edit tap, and each tap
     * replaces it.
     */
    static DialogEditValue Dialog_EditValue ;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ModelCurriculum item = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {


            // The view is inflated only when none is recycled. Otherwise the holder comes from the
            // view's tag.
            convertView = G.inflater.inflate(R.layout.adapter_curriculum, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(this,item,position);

        return convertView;
    }


    private static class ViewHolder {


        TextView
                txtCurriculumName,
                txtBellNumber,
                btnEditBell;
        ImageView
                imgBell;

        /**
         * Looks up the views once and sets their fonts, which recycled rows keep.
         */
        public ViewHolder(View convertView) {

            txtCurriculumName   = convertView.findViewById(R.id.txtCurriculumName);
            txtBellNumber       = convertView.findViewById(R.id.txtBellNumber);
            btnEditBell         = convertView.findViewById(R.id.btnEditBell);
            imgBell             = convertView.findViewById(R.id.imgBell);

            txtCurriculumName.setTypeface(G.iranSansXMedium);
            txtBellNumber.setTypeface(G.iranSansXMedium);
            btnEditBell.setTypeface(G.iranSansXMedium);
        }

        public void fill(ArrayAdapter<ModelCurriculum> adapter, final ModelCurriculum item, int position) {


            // Every row loads the same bell drawable.
            Picasso.with(G.currentActivity).load(R.drawable.n_bell).into(imgBell);


            // currID is final so that the listener can capture it and edit the entry this row was
            // bound to.
            final int currID =  item.get_id();
            final int bell   =  item.getBell();

            // Example: an entry with bell 3 shows its name and the third label below, while bell 0
            // or 7 shows an empty label.
            txtCurriculumName.setText(item.getName());

            // Only bells 1 to 6 have a label. Other values clear the text a recycled row held.
            switch (bell){
                case 1:
                    txtBellNumber.setText("زنگ اول");
                    break;
                case 2:
                    txtBellNumber.setText("زنگ دوم");
                    break;
                case 3:
                    txtBellNumber.setText("زنگ سوم");
                    break;
                case 4:
                    txtBellNumber.setText("زنگ چهارم");
                    break;
                case 5:
                    txtBellNumber.setText("زنگ پنجم");
                    break;
                case 6:
                    txtBellNumber.setText("زنگ ششم");
                    break;
                default:
                    txtBellNumber.setText("");
                    break;
            }


            View.OnClickListener itemListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap builds a new dialog from the row's id and name and replaces the one
                    // stored in the static field.
                    Dialog_EditValue = new DialogEditValue(G.currentActivity, currID, item.getName());

                    Dialog_EditValue.show();

                    // Example: a 1080 x 2340 screen gives a 972 x 2106 pixel dialog, and the int
                    // cast drops any fraction.
                    int   width = (int) (G.context.getResources().getDisplayMetrics().widthPixels*0.9);
                    int   height = (int) (G.context.getResources().getDisplayMetrics().heightPixels*0.9);

                    // The background and size are applied after show(), on the dialog's own
                    // window.
                    Dialog_EditValue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Dialog_EditValue.getWindow().setLayout(width,height);

                }
            };

            // The listener goes on btnEditBell, and no listener is set on the rest of the row
            // here.
            btnEditBell.setOnClickListener(itemListener);




        }

    }

}
