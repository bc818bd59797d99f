/*
 * Shows a title-less dialog with settings, support and close buttons. All three buttons share one
 * onClick, which dismisses the dialog first and then either starts the settings screen or asks the
 * hosting activity to open support.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Offline purchase: a code from support is entered in ActivitySetting. Only ActivityProduct opens it.
 */
public class DialogOffline extends Dialog implements View.OnClickListener {

    public Activity c;

    public DialogOffline(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_offline);
        TextView txtOfflineText = findViewById(R.id.txtOfflineText);
        txtOfflineText.setTypeface(G.iranSansXMedium);
        // Every id in this array gets the same font and this dialog as its listener, so a button
        // added here also needs its own branch in onClick.
        int[] ids = {R.id.btnOfflineSetting, R.id.btnOfflineSupport, R.id.btnOfflineClose};
        for (int id : ids) {
            Button button = findViewById(id);
            button.setTypeface(G.iranSansXMedium);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // dismiss runs before either action, and btnOfflineClose matches neither branch, so it
        // only closes. The support branch casts c, so it works only when the dialog was built with
        // an ActivityProduct.
        if (v.getId() == R.id.btnOfflineSetting)
            c.startActivity(new Intent(c, ActivitySetting.class));
        else if (v.getId() == R.id.btnOfflineSupport)
            ((ActivityProduct) c).openSupport();
    }
}
