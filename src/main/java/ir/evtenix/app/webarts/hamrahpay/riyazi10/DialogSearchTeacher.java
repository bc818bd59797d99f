/*
 * Lets the user pick a lesson and type a city. It then writes both into static fields of
 * ActivityTeacher and calls its static getTeacherList, so the filter travels as shared state
 * rather than through an intent. The lesson names come from the local database, which is opened
 * and closed around each read.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Filters the teacher list by book (index 0 = any) and city.
 */
public class DialogSearchTeacher extends Dialog {

    public Activity c;

    public DialogSearchTeacher(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search_teacher);
        TextView txtSearchTeacherTitle = findViewById(R.id.txtSearchTeacherTitle);
        final Spinner spnSearchTeacherBook = findViewById(R.id.spnSearchTeacherBook);
        final EditText edtSearchTeacherCity = findViewById(R.id.edtSearchTeacherCity);
        Button btnSearchTeacher = findViewById(R.id.btnSearchTeacher);
        txtSearchTeacherTitle.setTypeface(G.iranSansXMedium);
        edtSearchTeacherCity.setTypeface(G.iranSansXMedium);
        btnSearchTeacher.setTypeface(G.iranSansXMedium);
        final DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        // The spinner lists getLesson's results in order, and position 0 is treated as any book,
        // so getLesson's first element must stay that placeholder.
        spnSearchTeacherBook.setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_spinner_dropdown_item, databaseAccess.getLesson()));
        databaseAccess.close();
        btnSearchTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on every tap, so a book chosen in an earlier search does not linger when
                // position 0 is picked now.
                ActivityTeacher.book_id = "";
                if (spnSearchTeacherBook.getSelectedItemPosition() > 0) {
                    databaseAccess.open();
                    ActivityTeacher.book_id = databaseAccess.getBook_id((String) spnSearchTeacherBook.getSelectedItem());
                    databaseAccess.close();
                }
                // An empty field leaves city_id as an empty string. Both fields are assigned
                // before getTeacherList is called.
                ActivityTeacher.city_id = edtSearchTeacherCity.getText().toString().trim();
                ActivityTeacher.getTeacherList();
                dismiss();
            }
        });
    }
}
