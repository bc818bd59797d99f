/*
 * Title-less dialog with a message and a retry button. Retry does nothing while no network is
 * found; once there is one, it dismisses itself, calls Activity_splash.install_server_again and
 * shows a DialogRegister on the same activity.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * First run without internet. Retry online installs again and opens the register dialog.
 */
public class DialogInternet extends Dialog {

    public Activity c;

    public DialogInternet(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_internet);
        TextView txtInternetText = findViewById(R.id.txtInternetText);
        Button btnInternetRetry = findViewById(R.id.btnInternetRetry);
        txtInternetText.setTypeface(G.iranSansXMedium);
        btnInternetRetry.setTypeface(G.iranSansXMedium);
        btnInternetRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early while offline, leaving this dialog up so the user can try again.
                if (!G.isNetworkAvailableWithToast(G.context))
                    return;
                dismiss();
                Activity_splash.install_server_again();
                DialogRegister register = new DialogRegister(c);
                // The register dialog cannot be closed with back or an outside tap; it is sized to
                // 90% of the screen after show().
                register.setCancelable(false);
                register.show();
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * .9);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * .9);
                register.getWindow().setLayout(width, height);
            }
        });
    }
}
