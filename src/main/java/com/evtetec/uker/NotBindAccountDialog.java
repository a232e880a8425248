/*
 * A borderless, title-less dialog with two labels: confirm reports to an optional
 * DialogCallbackImpl and then closes, while cancel only closes.
 */
package com.evtetec.uker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class NotBindAccountDialog extends Dialog implements View.OnClickListener {
	
	private DialogCallbackImpl mDialogCallbackImpl;
	private TextView mTextViewConfirm;
	private TextView mTextViewCancel;
	private Context context;
	
	public NotBindAccountDialog(Context context) {
		super(context, R.style.dialognowhiteframe);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window theWindow = getWindow();
		theWindow.setGravity(Gravity.CENTER);
		// requestFeature must run before setContentView, since the platform rejects window
		// features once content is added.
		theWindow.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.not_bind_account_dialog);
		initViews();
	}
	
	private void initViews() {
		mTextViewConfirm = (TextView) findViewById(R.id.textview_confirm);
		mTextViewCancel = (TextView) findViewById(R.id.textview_cancel);
		mTextViewConfirm.setOnClickListener(this);
		mTextViewCancel.setOnClickListener(this);
	}
	
	/**
	 * onStop, dismiss and show only delegate to Dialog and add no behaviour.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	public void setDialogCallback(DialogCallbackImpl mDialogCallbackImpl) {
		this.mDialogCallbackImpl = mDialogCallbackImpl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The callback receives a one-element array holding "no"; with no callback set, confirm
		// only dismisses.
		case R.id.textview_confirm:
			if (mDialogCallbackImpl != null) {
				mDialogCallbackImpl.confirm(new String[]{"no"});
			}
			this.dismiss();
			break;
		case R.id.textview_cancel:
			this.dismiss();
			break;
		}
	}
}
