/*
 * Shows four push-notification switches and keeps each one's on/off state in
 * SharedPreferencesSettings as an int flag. onCreate builds the store, then finds the views and
 * registers click listeners (initViews), then paints each switch from its stored value
 * (initValues). Each tap on a switch image reads the current flag, writes the opposite value and
 * swaps the image, so the stored value and the picture change together. The back image closes the
 * screen. Nothing needs saving on exit because each change is written as it happens.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.uker.sharedata.SharedPreferencesSettings;

public class NoticeNotifySettingsActivity extends Activity implements View.OnClickListener{
	
	/**
	 * The four switch images show their state only through their background drawable, on or off.
	 * Their click ids are what onClick switches on.
	 */
	private ImageView mImageViewBack = null, mImageViewSchoolSubscriptionPush = null, mImageViewUkerNetPush = null, mImageViewSoftwareNewDataPush = null, mImageViewSoftwareNewVersionPush = null;
	private TextView mTextViewSchoolSubscriptionPush, mTextViewUkerNetPush, mTextViewSoftwareNewDataPush, mTextViewSoftwareNewVersionPush;
	/**
	 * The one settings store, read by initValues and by onClick and written by onClick. It must
	 * exist before either of them runs.
	 */
	private SharedPreferencesSettings mPreferencesSettings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_notify_settings_activity);
		// Created before initValues runs, because initValues reads flags from it straight away.
		mPreferencesSettings = new SharedPreferencesSettings(NoticeNotifySettingsActivity.this);
		
		initViews();
		// Runs after initViews, because it sets backgrounds on the image views that initViews
		// looks up.
		initValues();
	}

	private void initViews() {
		mTextViewSchoolSubscriptionPush = (TextView) findViewById(R.id.textview_school_subscription_push);
		mTextViewUkerNetPush = (TextView) findViewById(R.id.textview_uker_net_push);
		mTextViewSoftwareNewDataPush = (TextView) findViewById(R.id.textview_software_new_data_push);
		mTextViewSoftwareNewVersionPush = (TextView) findViewById(R.id.textview_software_new_version_push);
		
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mImageViewSchoolSubscriptionPush = (ImageView) findViewById(R.id.imageview_school_subscription_push);
		mImageViewUkerNetPush = (ImageView) findViewById(R.id.imageview_uker_net_push);
		mImageViewSoftwareNewDataPush = (ImageView) findViewById(R.id.imageview_software_new_data_push);
		mImageViewSoftwareNewVersionPush = (ImageView) findViewById(R.id.imageview_software_new_version_push);
		
		mTextViewSchoolSubscriptionPush.setOnClickListener(this);
		mTextViewUkerNetPush.setOnClickListener(this);
		mTextViewSoftwareNewDataPush.setOnClickListener(this);
		mTextViewSoftwareNewVersionPush.setOnClickListener(this);
		
		mImageViewBack.setOnClickListener(this);
		mImageViewSchoolSubscriptionPush.setOnClickListener(this);
		mImageViewUkerNetPush.setOnClickListener(this);
		mImageViewSoftwareNewDataPush.setOnClickListener(this);
		mImageViewSoftwareNewVersionPush.setOnClickListener(this);
	}
	
	/**
	 * Each flag is read with a default of 0, so a key that has never been stored shows as off.
	 * Only 0 means off. Any other stored value, such as 1 or 5, paints the on drawable.
	 */
	private void initValues(){
		if(mPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_SUBSCRIPTION_PUSH, 0) == 0)
			mImageViewSchoolSubscriptionPush.setBackgroundResource(R.drawable.off);
		else
			mImageViewSchoolSubscriptionPush.setBackgroundResource(R.drawable.on);
		
		if(mPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_UKER_NET_PUSH, 0) == 0)
			mImageViewUkerNetPush.setBackgroundResource(R.drawable.off);
		else
			mImageViewUkerNetPush.setBackgroundResource(R.drawable.on);
		
		if(mPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_DATA_PUSH, 0) == 0)
			mImageViewSoftwareNewDataPush.setBackgroundResource(R.drawable.off);
		else
			mImageViewSoftwareNewDataPush.setBackgroundResource(R.drawable.on);
		
		if(mPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_VERSION_PUSH, 0) == 0)
			mImageViewSoftwareNewVersionPush.setBackgroundResource(R.drawable.off);
		else
			mImageViewSoftwareNewVersionPush.setBackgroundResource(R.drawable.on);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
			case R.id.imageview_back:
				// Every switch change was already written when it was tapped, so closing the
				// screen needs no extra save.
				finish();
				break;
			case R.id.imageview_school_subscription_push:
				if(mPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_SUBSCRIPTION_PUSH, 0) == 0){
					mImageViewSchoolSubscriptionPush.setBackgroundResource(R.drawable.on);
					mPreferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_SUBSCRIPTION_PUSH, 1);
				}else{
					mImageViewSchoolSubscriptionPush.setBackgroundResource(R.drawable.off);
					mPreferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_SUBSCRIPTION_PUSH, 0);
				}
				break;
			case R.id.imageview_uker_net_push:
				if(mPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_UKER_NET_PUSH, 0) == 0){
					mImageViewUkerNetPush.setBackgroundResource(R.drawable.on);
					mPreferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_UKER_NET_PUSH, 1);
				}else{
					mImageViewUkerNetPush.setBackgroundResource(R.drawable.off);
					mPreferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_UKER_NET_PUSH, 0);
				}
				break;
			case R.id.imageview_software_new_data_push:
				if(mPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_DATA_PUSH, 0) == 0){
					mImageViewSoftwareNewDataPush.setBackgroundResource(R.drawable.on);
					mPreferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_DATA_PUSH, 1);
				}else{
					mImageViewSoftwareNewDataPush.setBackgroundResource(R.drawable.off);
					mPreferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_DATA_PUSH, 0);
				}
				break;
			case R.id.imageview_software_new_version_push:
				if(mPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_VERSION_PUSH, 0) == 0){
					mImageViewSoftwareNewVersionPush.setBackgroundResource(R.drawable.on);
					mPreferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_VERSION_PUSH, 1);
				}else{
					mImageViewSoftwareNewVersionPush.setBackgroundResource(R.drawable.off);
					mPreferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SOFTWARE_NEW_VERSION_PUSH, 0);
				}
				break;
		}
	}
}
