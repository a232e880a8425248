/*
 * Shows a web page inside the app. The caller passes a URL and a title as intent extras; onCreate
 * shows the title and loads the URL. The progress spinner is hidden once a page finishes loading,
 * and the back image finishes the activity.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 功能说明：在本程序内打开网页（免费申请、消息详情），标题由启动方传入
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	/**
	 * Both extras are read only once, in onCreate.
	 */
	public static final String INTENT_KEY_URL = "intent_key_url";
	public static final String INTENT_KEY_TITLE = "intent_key_title";

	private ImageView mImageViewBack;
	private TextView mTextViewTitle;
	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initViews();
		mTextViewTitle.setText(getIntent().getStringExtra(INTENT_KEY_TITLE));
		mWebView.loadUrl(getIntent().getStringExtra(INTENT_KEY_URL));
	}

	private void initViews() {
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mTextViewTitle = (TextView) findViewById(R.id.textview_title);
		mWebView = (WebView) findViewById(R.id.JomeBrowser);
		mProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);

		mImageViewBack.setOnClickListener(this);
		// 网页内的链接也在本界面打开，加载完成后隐藏进度圈
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished runs for each page, but nothing shows the spinner again, so later
				// link loads run without it.
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageview_back:
				finish();
				break;
			default:break;
		}
	}
}
