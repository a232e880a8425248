/*
 * Shows an about screen with three tappable views. Back closes the activity, the website text
 * opens a browser through Utils.startBrowser, and the telephone text asks for confirmation before
 * placing a call.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutUSActivity extends Activity implements View.OnClickListener {

	private TextView mTextViewUsWebsite;
	private TextView mTextViewUsTel;
	private ImageView mImageViewBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		initViews();
	}
	
	private void initViews() {
		mTextViewUsWebsite = (TextView)findViewById(R.id.textview_us_website);
		mTextViewUsTel = (TextView) findViewById(R.id.textview_us_tel);
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		
		mTextViewUsWebsite.setOnClickListener(this);
		mTextViewUsTel.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageview_back:
				finish();
				break;
			case R.id.textview_us_website:
				// The address comes from a string resource, so changing the site needs only a
				// resource edit.
				Utils.startBrowser(this, this.getString(R.string.about_us_website));
				break;
			case R.id.textview_us_tel:
				// No call is made until the positive button is tapped; dismissing the dialog any
				// other way does nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dial_info);
				builder.setPositiveButton(R.string.about_us_tel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials straight away instead of opening the dialer, so the
						// app needs the CALL_PHONE permission for this to work.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + AboutUSActivity.this.getString(R.string.about_us_tel)));
						startActivity(intent);
					}
				});
				builder.show();
				break;
			default:break;
		}
	}
}
