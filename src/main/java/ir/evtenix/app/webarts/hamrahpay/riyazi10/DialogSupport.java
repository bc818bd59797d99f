/*
 * Shows the support text, the device code, and buttons that open two channel links. The type given
 * at construction changes only the text. Telegram and Bale taps leave the dialog open, while any
 * other button wired here closes it.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Support contacts and the device code. Type 3 is shown after a failed payment.
 */
public class DialogSupport extends Dialog implements View.OnClickListener {

    public Activity c;
    int type;

    public DialogSupport(Activity a) {
        // Type 0 leaves the text unchanged, and only type 3 alters it.
        this(a, 0);
    }

    public DialogSupport(Activity a, int type) {
        super(a);
        this.c = a;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_support);
        TextView txtSupportText = findViewById(R.id.txtSupportText);
        TextView txtSupportDevice = findViewById(R.id.txtSupportDevice);
        txtSupportText.setTypeface(G.iranSansXMedium);
        txtSupportDevice.setTypeface(G.iranSansXMedium);
        // Prepends a line to the layout's own text instead of replacing it, so the usual support
        // text still follows.
        if (type == 3)
            txtSupportText.setText("پرداخت شما انجام نشد.\n" + txtSupportText.getText());
        txtSupportDevice.setText("کد دستگاه: " + G.getDeviceIDTelephony(G.context));
        int[] ids = {R.id.btnSupportTelegram, R.id.btnSupportBale, R.id.btnSupportClose};
        for (int id : ids) {
            Button button = findViewById(id);
            button.setTypeface(G.iranSansXMedium);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Channel links open through ACTION_VIEW without dismissing the dialog. btnSupportClose,
        // and any other view given this listener, reaches the else branch and dismisses.
        if (v.getId() == R.id.btnSupportTelegram)
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(G.TELEGRAM_CHANNEL_URL)));
        else if (v.getId() == R.id.btnSupportBale)
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(G.BALE_CHANNEL_URL)));
        else
            dismiss();
    }
}
