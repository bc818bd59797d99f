/*
 * Title-less dialog that loads an image address into its view with Picasso and closes on its
 * button; the image click hands a fixed G address to an ACTION_VIEW intent.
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
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Ad image from the URL content; a tap on it opens G.ad_1_url.
 */
public class DialogAd extends Dialog {

    /**
     * The host activity, used as the Picasso context and to start the view intent.
     */
    public Activity c;
    /**
     * Image address passed straight to Picasso.load.
     */
    String content;

    public DialogAd(Activity a, String content) {
        super(a);
        this.c = a;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the platform refuses window features once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad);
        ImageView imgAd = findViewById(R.id.imgAd);
        Button btnAdClose = findViewById(R.id.btnAdClose);
        btnAdClose.setTypeface(G.iranSansXMedium);
        Picasso.with(c).load(content).into(imgAd);
        imgAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(G.ad_1_url)));
            }
        });
        btnAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
