/*
 * Title-less dialog listing the timetable. fill loads curriculum rows through DatabaseAccess and
 * binds ActivityEditCurr.curriculum to the list; it is public so DialogEditValue can call it again
 * through ActivityBookList.Dialog_Curriculum after a rename.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The week's timetable; its edit button dismisses it and opens ActivityEditCurr.
 */
public class DialogCurriculum extends Dialog {

    public Activity c;
    /**
     * Kept as a field because fill is called again after onCreate.
     */
    ListView lstCurriculum;

    public DialogCurriculum(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_curriculum);
        TextView txtCurriculumTitle = findViewById(R.id.txtCurriculumTitle);
        Button btnCurriculumEdit = findViewById(R.id.btnCurriculumEdit);
        Button btnCurriculumClose = findViewById(R.id.btnCurriculumClose);
        lstCurriculum = findViewById(R.id.lstCurriculum);
        txtCurriculumTitle.setTypeface(G.iranSansXMedium);
        btnCurriculumEdit.setTypeface(G.iranSansXMedium);
        btnCurriculumClose.setTypeface(G.iranSansXMedium);
        // Called after lstCurriculum is found, since fill sets its adapter.
        fill();
        btnCurriculumEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                G.goEditCurr();
            }
        });
        btnCurriculumClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void fill() {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();
        // The return value is not used; the adapter below reads the static
        // ActivityEditCurr.curriculum list, so that list must hold the rows by now.
        databaseAccess.getAllCurriculum();
        databaseAccess.close();
        // A new adapter is set on each call, so a refill shows the list as it is now.
        lstCurriculum.setAdapter(new AdapterCurriculum(ActivityEditCurr.curriculum));
    }
}
