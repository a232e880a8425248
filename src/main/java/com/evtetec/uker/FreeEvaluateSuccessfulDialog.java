/*
 * Centered, untitled dialog shown after a free evaluation is submitted, with a call button and a
 * close button. Call places a phone call to the fixed hotline through the constructor's context
 * and then dismisses, without touching the callback; close dismisses and then, if a callback was
 * registered, calls confirm with the array {"no"}, leaving the owner to decide what follows.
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
 * Function: 免费评估提交成功后的Dialog<br>
 */

public class FreeEvaluateSuccessfulDialog extends Dialog implements View.OnClickListener
{
    /**
     * 拨打电话
     */
    private TextView          mTextViewCall;

    /**
     * 关闭对话框
     */
    private TextView          mTextViewClose;

    private DialogCallbackImpl mDialogCallbackImpl;

    private Context           context;

    public FreeEvaluateSuccessfulDialog(Context context)
    {
        // Uses the dialognowhiteframe style; the context is kept because the call button starts
        // its activity through it.
        super(context, R.style.dialognowhiteframe);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window theWindow = getWindow();
        theWindow.setGravity(Gravity.CENTER);
        // Must follow requestFeature, since the platform rejects window features requested after
        // content is set.
        theWindow.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.free_evaluate_successful_dialog);

        initViews();
    }

    private void initViews()
    {
        mTextViewCall = (TextView) findViewById(R.id.textview_call);
        mTextViewClose = (TextView) findViewById(R.id.textview_close_dialog);

        mTextViewCall.setOnClickListener(this);
        mTextViewClose.setOnClickListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    public void show()
    {
        super.show();
    }

    public void setDialogCallback(DialogCallbackImpl mDialogCallbackImpl)
    {
        this.mDialogCallbackImpl = mDialogCallbackImpl;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.textview_call: // 拨打电话
                Intent intent = new Intent();
                // ACTION_CALL places the call immediately and needs the CALL_PHONE permission.
                intent.setAction(intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:4000-123-456"));
                context.startActivity(intent);
                dismiss();
                break;

            case R.id.textview_close_dialog:
                // Dismissing before confirm lets the owner close its own screen without this
                // dialog still attached.
                dismiss();
                if (mDialogCallbackImpl != null)
                {
                    mDialogCallbackImpl.confirm(new String[]{ "no" });
                }
                break;

            default:
                break;
        }
    }
}
