/*
 * Shows a centred, untitled dialog with a message and a phone number, both given to the
 * constructor and put into the views in onCreate. Tapping the number places a call to it; tapping
 * close only dismisses.
 */
package com.evtetec.uker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Function: 拨打咨询电话的Dialog<br>
 */

public class CallDialog extends Dialog implements View.OnClickListener
{
    /**
     * 提示信息
     */
    private TextView          mTextViewMessage;

    /**
     * 拨打电话
     */
    private TextView          mTextViewCall;

    /**
     * 关闭对话框
     */
    private TextView          mTextViewClose;

    /**
     * The context the dialog was built with, kept so onClick can start the call activity.
     */
    private Context           context;

    private String            message;

    private String            phone;

    public CallDialog(Context context, String message, String phone)
    {
        super(context, R.style.dialognowhiteframe);
        this.context = context;
        this.message = message;
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window theWindow = getWindow();
        theWindow.setGravity(Gravity.CENTER);
        // requestFeature has to run before setContentView; calling it afterwards makes the window
        // throw.
        theWindow.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_dialog);

        initViews();
    }

    private void initViews()
    {
        mTextViewMessage = (TextView) findViewById(R.id.textview_dialog_message);
        mTextViewCall = (TextView) findViewById(R.id.textview_call);
        mTextViewClose = (TextView) findViewById(R.id.textview_close_dialog);

        mTextViewMessage.setText(message);
        mTextViewCall.setText(phone);

        mTextViewCall.setOnClickListener(this);
        mTextViewClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.textview_call: // 拨打电话
                // ACTION_CALL dials straight away without showing the dialer. It needs the
                // CALL_PHONE permission, and without it startActivity throws a SecurityException.
                // The number goes into the tel: URI unchanged.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                context.startActivity(intent);
                // Dismissed only after the call activity has been started.
                dismiss();
                break;

            case R.id.textview_close_dialog:
                dismiss();
                break;

            default:
                break;
        }
    }
}
