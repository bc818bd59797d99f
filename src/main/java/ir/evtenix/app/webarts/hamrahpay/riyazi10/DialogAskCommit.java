/*
 * Shows a dialog for posting either a new question or a reply, chosen by isReplay, and sends it as
 * a multipart request to a remote endpoint. The image button starts a document picker from
 * G.currentActivity. When sending, the image is read back from ActivityList.imageUri or
 * ActivityListReplay.imageUri. On a valid send click, send_comment collects the form fields and
 * global user and book values, re-encodes any image as JPEG and queues the request. The dialog
 * closes right away, and toasts report the outcome later.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DialogAskCommit extends Dialog implements
		View.OnClickListener {

	public Activity c;
	EditText edtTitle, edtContent;
	TextView txtTitle, txtBtnImage, txtTitleAsk, txtDecAsk;
	/**
	 * Static, so it refers to the label of whichever dialog ran onCreate last.
	 */
	public static TextView txtUploadValidtion;
	Button btnSend;
	ImageView imgCloseDialog;
	/**
	 * "0" means a new question; any other value switches the dialog to reply mode and is sent as
	 * the parent field.
	 */
	public String isReplay;

	public DialogAskCommit(Activity a, String isReplay) {
		super(a);
		this.c = a;
		this.isReplay = isReplay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_ask);
		txtUploadValidtion = findViewById(R.id.txtUploadValidtion);
		txtUploadValidtion.setTypeface(G.iranSansXRegular);
		txtUploadValidtion.setText("فقط از گالری تصویر انتخاب کنید");
		txtTitleAsk = findViewById(R.id.txtTitleAsk);
		txtDecAsk = findViewById(R.id.txtDecAsk);
		txtTitleAsk.setTypeface(G.iranSansXMedium);
		txtDecAsk.setTypeface(G.iranSansXMedium);
		txtTitle = findViewById(R.id.txtTitle);
		txtBtnImage = findViewById(R.id.txtBtnImage);
		txtTitle.setTypeface(G.iranSansXMedium);
		txtBtnImage.setTypeface(G.iranSansXMedium);
		edtTitle = findViewById(R.id.edtTitle);
		edtContent = findViewById(R.id.edtContent);
		edtTitle.setTypeface(G.iranSansXMedium);
		edtContent.setTypeface(G.iranSansXMedium);
		btnSend = findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		imgCloseDialog = findViewById(R.id.imgCloseDialog);
		imgCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal waits 200 ms after the tap instead of happening inside the click
				// callback.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						dismiss();
					}
				}, 200);
			}
		});
		if (isReplay.equals("0")) {
			txtTitleAsk.setVisibility(View.VISIBLE);
			edtTitle.setVisibility(View.VISIBLE);
			txtDecAsk.setText("توضیحات کامل سوالت رو وارد کن");
			txtBtnImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogAskCommit.txtUploadValidtion.setText("");
					// Clearing the earlier pick first means send_comment finds no image unless a
					// new one is set after this picker returns.
					ActivityList.imageUri = null;
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					G.currentActivity.startActivityForResult(intent, ActivityList.PICK_IMAGE_REQUEST);
				}
			});
			txtTitle.setText("ارسال سوال");
		} else {
			txtTitleAsk.setVisibility(View.GONE);
			edtTitle.setVisibility(View.GONE);
			txtDecAsk.setText("پاسخ شما به این پرسش");
			txtBtnImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					DialogAskCommit.txtUploadValidtion.setText("");
					ActivityListReplay.imageUri = null;

					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// Reply mode reuses ActivityList's request code, so the same code comes back
					// in both modes.
					G.currentActivity.startActivityForResult(intent, ActivityList.PICK_IMAGE_REQUEST);
				}
			});
			txtTitle.setText("ارسال پاسخ");
		}
	}

	private void send_comment() {
		Toast.makeText(G.currentActivity, "در حال ثبت", Toast.LENGTH_SHORT).show();

		Map<String, String> parameters = new HashMap<>();
		// Prefixing with "" makes a null global such as G.userToken arrive as the text "null"
		// rather than failing. In reply mode the hidden title field is still sent.
		parameters.put("ask_title", "" + edtTitle.getText().toString());
		parameters.put("ask_content", "" + edtContent.getText().toString());
		parameters.put("userToken", "" + G.userToken);
		parameters.put("book_id", "" + G.book_id);
		parameters.put("degree_id", "" + G.degree_in_WP);
		parameters.put("nicname", "" + G.niceName);
		parameters.put("parent", isReplay);

		Map<String, byte[]> mapfile_user = new HashMap<>();
		Uri uri;
		// The same mode check as in onCreate picks which activity's field holds the image.
		if (isReplay.equals("0")) {
			uri = ActivityList.imageUri;
		} else {
			uri = ActivityListReplay.imageUri;
		}

		if (uri != null) {
			Toast.makeText(G.currentActivity, "صبر کنید در حال ارسال...", Toast.LENGTH_LONG).show();
			// If the stream cannot be opened or read, or the bitmap fails to decode, no image
			// entry is added and the text is still sent.
			try {
				InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
				if (inputStream != null) {
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					if (bitmap != null) {
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						// Any picked format is decoded and re-encoded as JPEG at quality 80, so a
						// PNG is sent as JPEG under the key "image".
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
						byte[] imageBytes = byteArrayOutputStream.toByteArray();
						byteArrayOutputStream.close();
						bitmap.recycle();
						mapfile_user.put("image", imageBytes);
					}
				}
			} catch (IOException e) {
			}
		}

		// Both URIs are cleared once read, so the next dialog in either mode starts with no
		// attachment.
		ActivityList.imageUri =null;ActivityListReplay.imageUri = null;

		MultipartRequest multipartRequest = new MultipartRequest("https://bookhelper.example/wp-json/custom/v2/add_ask",
				null, mapfile_user, parameters, new Response.Listener<NetworkResponse>() {
					@Override
					public void onResponse(NetworkResponse response) {
						Toast.makeText(G.currentActivity, "با موفقیت ثبت شد، پس از تایید مدیر سایت نمایش داده می شود.", Toast.LENGTH_LONG).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(G.currentActivity, "متاسفانه سوال شما ثبت نشد", Toast.LENGTH_SHORT).show();
					}
				});
		// A 15 second timeout with zero retries, so Volley does not resend a slow upload.
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Sent through the app's one request queue.
		G.requestQueue.add(multipartRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSend:
				if (isReplay.equals("0")) {
					// A new question needs a title of at least five characters; "abcd" is rejected
					// with a toast and the dialog stays open.
					if (edtTitle.getText().toString().matches("") || edtTitle.getText().length() < 5) {
						Toast.makeText(G.currentActivity, "متن بهتری برای عنوان وارد کنید", Toast.LENGTH_LONG).show();
					} else {
						// send_comment reads the fields and queues the request before dismiss; the
						// response arrives later and is shown as a toast on G.currentActivity.
						send_comment();
						dismiss();
					}
				} else {
					// Replies only need non-empty content; no length minimum applies.
					if (edtContent.getText().toString().matches("")) {
						Toast.makeText(G.currentActivity, "پاسخ خود را وارد کنید", Toast.LENGTH_LONG).show();
					} else {
						send_comment();
						dismiss();
					}
				}
				break;

			default:
				break;
		}
	}
}
