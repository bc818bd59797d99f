/*
 * Shows teacher cards with avatar image, name, city and a short text, using the same inflate-once,
 * holder-in-tag recycling as the row adapters.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterTeachers extends ArrayAdapter<ModelTeachers> {

    public AdapterTeachers(ArrayList<ModelTeachers> arrayList) {
        super(G.context, R.layout.adapter_teacher, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelTeachers item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_teacher, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(item);

        return convertView;
    }

    private static class ViewHolder {

        ImageView imgTeacherAvatar;
        TextView txtTeacherName, txtTeacherCity, txtTeacherBook;

        public ViewHolder(View view) {
            imgTeacherAvatar = view.findViewById(R.id.imgTeacherAvatar);
            txtTeacherName = view.findViewById(R.id.txtTeacherName);
            txtTeacherCity = view.findViewById(R.id.txtTeacherCity);
            txtTeacherBook = view.findViewById(R.id.txtTeacherBook);

            // Fonts are set once here because the holder lives as long as its inflated view.
            txtTeacherName.setTypeface(G.iranSansXMedium);
            txtTeacherCity.setTypeface(G.iranSansXRegular);
            txtTeacherBook.setTypeface(G.iranSansXRegular);
        }

        /**
         * Picasso shows the avatar drawable while loading and when the load fails; a new into() on
         * a recycled ImageView replaces the request made for the row's earlier item, so an old
         * image does not land on the new row.
         */
        public void fill(ModelTeachers item) {
            Picasso.with(G.currentActivity)
                    .load(item.getTeacher_image())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(imgTeacherAvatar);
            txtTeacherName.setText(item.getTeacher_name());
            txtTeacherCity.setText(item.getTeacher_city());
            txtTeacherBook.setText(item.getTeacher_mini_txt());
        }
    }
}
