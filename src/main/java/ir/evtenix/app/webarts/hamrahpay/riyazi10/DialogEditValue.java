/*
 * Edit dialog seeded with the current name; save trims the text, rejects an empty result with a
 * toast, writes it for the given id through DatabaseAccess, then refreshes whichever view is
 * showing the timetable.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Renames one timetable entry, then refreshes the list that showed it.
 */
public class DialogEditValue extends Dialog {

    public Activity c;
    /**
     * Row id of the timetable entry to update.
     */
    int id;
    String name;

    public DialogEditValue(Activity a, int id, String name) {
        super(a);
        this.c = a;
        this.id = id;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_value);
        final EditText edtEditValue = findViewById(R.id.edtEditValue);
        Button btnEditValueSave = findViewById(R.id.btnEditValueSave);
        Button btnEditValueClose = findViewById(R.id.btnEditValueClose);
        edtEditValue.setTypeface(G.iranSansXMedium);
        btnEditValueSave.setTypeface(G.iranSansXMedium);
        btnEditValueClose.setTypeface(G.iranSansXMedium);
        edtEditValue.setText(name);
        btnEditValueSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty; "  Algebra " is saved as
                // "Algebra".
                String text = edtEditValue.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(G.context, "نام درس نمی تواند خالی باشد", Toast.LENGTH_LONG).show();
                    return;
                }
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
                databaseAccess.open();
                databaseAccess.editCurriculum(id, text);
                databaseAccess.close();
                // An ActivityEditCurr host refreshes through its static refreshList; otherwise the
                // open DialogCurriculum kept by ActivityBookList is refilled, and if there is
                // none, nothing is refreshed.
                if (c instanceof ActivityEditCurr)
                    ActivityEditCurr.refreshList();
                else if (ActivityBookList.Dialog_Curriculum != null)
                    ActivityBookList.Dialog_Curriculum.fill();
                // Reached only after a save; on empty input the dialog stays open.
                dismiss();
            }
        });
        btnEditValueClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
