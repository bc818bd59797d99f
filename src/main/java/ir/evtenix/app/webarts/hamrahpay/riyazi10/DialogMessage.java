/*
 * Shows a caller-supplied title and message in a title-less dialog that uses the shared font, and
 * its single button only dismisses it.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DialogMessage extends Dialog {

    public Activity c;
    String title, message;

    /**
     * Only stores the texts. They are read once in onCreate, so changing these fields after the
     * dialog has first been shown does not reach the screen.
     */
    public DialogMessage(Activity a, String title, String message) {
        super(a);
        this.c = a;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        TextView txtMessageTitle = findViewById(R.id.txtMessageTitle);
        TextView txtMessageText = findViewById(R.id.txtMessageText);
        Button btnMessageClose = findViewById(R.id.btnMessageClose);
        txtMessageTitle.setTypeface(G.iranSansXMedium);
        txtMessageText.setTypeface(G.iranSansXMedium);
        btnMessageClose.setTypeface(G.iranSansXMedium);
        txtMessageTitle.setText(title);
        txtMessageText.setText(message);
        btnMessageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
