/*
 * Shows a titleless dialog saying that no earlier purchase was found. The text and layout are
 * picked once in onCreate from the flag given to the two-argument constructor. When the flag is 1,
 * the longer message is shown and the view group holding the buy area is made visible. Any other
 * value shows the shorter message and removes that group from the layout. The close image and the
 * buy button only dismiss the dialog, while the guide button dismisses it and then starts a view
 * intent through the stored activity.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogOld extends Dialog implements
        View.OnClickListener {

    /**
     * Activity the dialog was built with; the guide button starts its intent through it, and only
     * the two-argument constructor sets it.
     */
    public Activity c;
    Button btnBuyBuy;
    Button btnBuyGuide;
    Button btnShowAd;
    TextView txtBuyName;
    TextView txtBuyText;
    ImageView imgPopupClose;
    ViewGroup ryt_buy_aria;
    /**
     * Mode flag read once in onCreate: 1 selects the buy variant, and every other value selects
     * the contact-only variant.
     */
    int _can_buy = 0;

    public DialogOld() {
        super(null);
    }

    public DialogOld(Activity context, int cand_buy) {
        super(context);
        this.c = context;
        _can_buy = cand_buy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature request has to come before setContentView, or the framework throws, so
        // this line must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_old);
        txtBuyName = findViewById(R.id.txtBuyName);
        txtBuyText = findViewById(R.id.txtBuyText);
        btnBuyBuy = findViewById(R.id.btnBuyBuy);
        ryt_buy_aria = findViewById(R.id.rytBuyAria);

        btnBuyBuy.setTypeface(G.iranSansXMedium);
        txtBuyText.setTypeface(G.iranSansXMedium);
        txtBuyName.setTypeface(G.iranSansXMedium);

        imgPopupClose = findViewById(R.id.imgPopupClose);
        // Routes the close image to this class's onClick, which compares view ids; the other two
        // buttons get their own listeners below.
        imgPopupClose.setOnClickListener(this);

        if (_can_buy == 1) {
            txtBuyText.setText("متاسفانه خرید موفقی برای شما از قبل پیدا نشد\n" +
                    "اگر اطمینان دارید که قبلا این پایه تحصیلی را خرید کردید و الان در فعال سازی ان مشکل دارید" +
                    " لطفا روی دکمه پیام به پشتیبان در تلگرام بزنید تا راهنمایی لازم خدمتتان انجام شد\n " +
                    "اگر هم به محتوای سال های گذشته نیازمند هستید می توانید با انتخاب دکمه خرید و تبدیل به نسخه کامل ،سال تحصیلی انتخاب شده را خرید و فعال کنید.\n");
            ryt_buy_aria.setVisibility(View.VISIBLE);
        }else{
            txtBuyText.setText("متاسفانه خرید موفقی برای شما از قبل پیدا نشد\n" +
                    "اگر اطمینان دارید که قبلا این پایه تحصیلی را خرید کردید و الان در فعال سازی ان مشکل دارید" +
                    " یا بنا به دلایلی نیاز به خرید سال های گذشته دارید لطفا روی دکمه پیام به پشتیبان در تلگرام بزنید تا راهنمایی لازم خدمتتان انجام شد.\n");
            // GONE rather than INVISIBLE, so the hidden buy area takes no space and the dialog
            // wraps only the text.
            ryt_buy_aria.setVisibility(View.GONE);
        }


        btnBuyGuide = findViewById(R.id.btnBuyGuide);
        btnBuyGuide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismiss runs before startActivity, so the dialog is already closing when the
                // viewer for the link opens.
                dismiss();
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_group"));
                c.startActivity(myIntent);
            }
        });

        btnBuyBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgPopupClose) {
            dismiss();
        }

    }


}
