/*
 * Title-less dialog with a text and one button, which closes it and returns to the main page
 * through G.goMainPageFromG.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DialogBuySucceed extends Dialog {

    public Activity c;

    public DialogBuySucceed(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_succeed);
        TextView txtBuySucceedText = findViewById(R.id.txtBuySucceedText);
        Button btnBuySucceedHome = findViewById(R.id.btnBuySucceedHome);
        txtBuySucceedText.setTypeface(G.iranSansXMedium);
        btnBuySucceedHome.setTypeface(G.iranSansXMedium);
        btnBuySucceedHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before navigating so the dialog does not stay on screen over the main
                // page.
                dismiss();
                G.goMainPageFromG();
            }
        });
    }
}
