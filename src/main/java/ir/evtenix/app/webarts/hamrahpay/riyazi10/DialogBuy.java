/*
 * Shows an upgrade dialog that tells the user how many free items remain, sends them to
 * ActivityProduct to activate the full version, and offers two channel links that open in an
 * external viewer. The message depends on the _count and _is_practice values passed to the
 * constructor. A pointer image bounces while the dialog is shown, and dismissal cancels that
 * animation.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogBuy extends Dialog implements
		View.OnClickListener {

	public Activity c;
	TextView txtBuyName, txtBuyText, txtNameapp;
	Button btnBuyBuy;
    ImageView imgFinger;
    RelativeLayout btnBaleChannel,btnTelegramChannel;
	/**
	 * _count is the number of free items left; a positive _is_practice selects the practice
	 * wording instead of the lesson wording.
	 */
	int _count, _is_practice;

	public DialogBuy() {
		super(null);
		this._is_practice = 0;
		this._count = 0;
	}

	public DialogBuy(Activity a, int data, int is_practice) {
		super(a);
		this.c = a;
		this._count = data;
		this._is_practice = is_practice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_buy);
		txtBuyName = findViewById(R.id.txtBuyName);
		txtBuyText = findViewById(R.id.txtBuyText);
		txtNameapp = findViewById(R.id.txtNameapp);
		txtNameapp.setText("کانال های تخصصی " + G.APP_NAME_FA_MINI);
		btnBuyBuy = findViewById(R.id.btnBuyBuy);
		btnBuyBuy.setTypeface(G.iranSansXMedium);
		txtBuyText.setTypeface(G.iranSansXMedium);
		txtBuyName.setTypeface(G.iranSansXMedium);

		btnBuyBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(G.currentActivity, ActivityProduct.class);
				G.currentActivity.startActivity(intent);
				// Finishing the current activity means Back from the product screen does not
				// return to it.
				G.currentActivity.finish();
			}
		});
        imgFinger = findViewById(R.id.finger);
        // Bounce the pointer image up and down endlessly
        float distance = 12 * c.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(imgFinger, "translationY", 0, distance);
        animator.setDuration(650);
        // With REVERSE and infinite repeats, each 650 ms leg moves down and then back up, so a
        // full bounce takes 1300 ms.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        // Cancelling on dismiss stops the endless animator, which would otherwise keep running
        // against the view after the dialog closes.
        setOnDismissListener(dialog -> animator.cancel());
		btnBaleChannel=findViewById(R.id.btnBaleChannel);
		btnBaleChannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open_url("http://ble.ir/example_channel");
			}
		});
		btnTelegramChannel=findViewById(R.id.btnTelegramChannel);
		btnTelegramChannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open_url("https://t.me/example_channel");
			}
		});
		TextView txtBaleGrade=findViewById(R.id.txtBaleGrade);
		TextView txtTelegramGrade=findViewById(R.id.txtTelegramGrade);
		txtBaleGrade.setText(G.APP_NAME_FA);
		txtTelegramGrade.setText(G.APP_NAME_FA);
		// For example, _count 3 with _is_practice 1 shows a message saying three more practices
		// can be viewed free. Zero or a negative count shows the access-ended text instead.
		if (_count > 0) {
			String type = "آموزش";
			if (_is_practice > 0)
				type = "تمرین";
			txtBuyText.setText("می‌تونی " + _count + " " + type + " دیگه رو رایگان ببینی؛ برای دسترسی کامل و نامحدود، نسخه کامل رو فعال کن.");
		} else {
			txtBuyText.setText("دسترسی رایگانت تموم شد؛ با فعال‌سازی نسخه کامل، به همه‌ی گام‌به‌گام‌ها و نمونه سوال‌ها دسترسی کامل داشته باش.");
		}
	}

    private void open_url(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Started from G.currentActivity rather than the dialog's own context.
        G.currentActivity.startActivity(intent);
    }

    @Override
	public void onClick(View v) {
	}
}
