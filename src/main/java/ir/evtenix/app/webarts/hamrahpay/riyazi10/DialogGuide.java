/*
 * Title-less dialog with a fixed guide text and a close button; it only sets fonts and dismisses
 * itself.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DialogGuide extends Dialog {

    public Activity c;

    public DialogGuide(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guide);
        TextView txtGuideText = findViewById(R.id.txtGuideText);
        Button btnGuideClose = findViewById(R.id.btnGuideClose);
        txtGuideText.setTypeface(G.iranSansXMedium);
        btnGuideClose.setTypeface(G.iranSansXMedium);
        btnGuideClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
