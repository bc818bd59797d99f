/*
 * Shows a dialog with one update button. Tapping it plays the translate animation on the button
 * box; after 1500 ms the dialog is dismissed and ActivitySetting is opened from G.currentActivity,
 * with the ON_FORCE extra set to true.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

public class DialogUpdater extends Dialog implements View.OnClickListener {
    public Activity c;
    Button btnUpdate;
    ViewGroup lytBtnBox;
    Animation myAnim;
    ImageView imgLayout;

    public DialogUpdater(Activity c) {
        super(c);
        this.c = c;

    }

    public DialogUpdater() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        myAnim = AnimationUtils.loadAnimation(G.context, R.anim.translate);
        lytBtnBox = findViewById(R.id.lytBtnBox);
        btnUpdate = findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lytBtnBox.startAnimation(myAnim);
                // The 1500 ms delay lets the animation run before the dialog closes. The activity
                // is started from G.currentActivity, not from the field c.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                        Intent intent = new Intent(G.currentActivity, ActivitySetting.class);
                        intent.putExtra("ON_FORCE", true);
                        G.currentActivity.startActivity(intent);
                    }
                }, 1500);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

}
