/*
 * Shows a titleless dialog with a single button. Pressing it starts an animation on the button
 * box, and 1.5 seconds later it calls a static task on one of three activities, chosen by the type
 * given to the two-argument constructor. Types 1 and 3 call the storage-and-phone task on two
 * different activities, and type 2 calls the phone task. Any other type runs nothing.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

public class DialogPermistion extends Dialog implements
        View.OnClickListener {

    public Activity c;
    /**
     * Read only when the delayed runnable fires, not when the dialog is built.
     */
    int _type = 0;
    ImageView imgLayout;
    Button btnGroundP;
    Animation myAnim;
    ViewGroup lytBtnBox;

    public DialogPermistion() {
        super(null);
    }

    public DialogPermistion(Activity context, int type) {
        super(context);
        this.c = context;
        _type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permistion);
        // Loaded once per onCreate and reused on every press of the button.
        myAnim = AnimationUtils.loadAnimation(G.context, R.anim.translate);
        lytBtnBox = findViewById(R.id.lytBtnBox);
        btnGroundP = findViewById(R.id.btnGroundP);

        btnGroundP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                lytBtnBox.startAnimation(myAnim);
                // The task runs 1500 ms after the press, while or after the animation plays. This
                // handler is created inside a click listener, so it posts to the main thread's
                // looper.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        // These are separate ifs, but the types are distinct values, so at most
                        // one task runs per press.
                        if (_type == 1)
                            ActivityOldActive.StorageandPhoneTask();
                        if (_type == 2)
                            ActivityProduct.PhoneTask();
                        if (_type == 3)
                            ActivitySetting.StorageandPhoneTask();
                    }
                }, 1500);
            }
        });


    }

    @Override
    public void onClick(View v) {

    }


}
