/*
 * Asks the user to confirm cancelling a subscription. Confirm calls the DialogCallbackImpl given
 * through setDialogCallback, and then both buttons dismiss the dialog.
 */
package com.evtetec.uker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Function: 取消订阅确认<br>
 */

public class SubscriptionCancelConfirmDialog extends Dialog implements View.OnClickListener
{
    /**
     * 确认
     */
    private TextView         mTextViewConfirm;

    /**
     * 取消
     */
    private TextView         mTextViewCancel;

    /**
     * Optional; when it was never set, confirm just closes the dialog.
     */
    private DialogCallbackImpl     mDialogCallbackImpl;

    public SubscriptionCancelConfirmDialog(Context context)
    {
        super(context, R.style.dialognowhiteframe);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window theWindow = getWindow();
        theWindow.setGravity(Gravity.CENTER);
        theWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestFeature, which the window accepts only before content is set.
        setContentView(R.layout.subscription_cancel_confirm_dialog);

        initViews();
    }

    private void initViews()
    {
        mTextViewConfirm = (TextView) findViewById(R.id.textview_confirm);
        mTextViewCancel = (TextView) findViewById(R.id.textview_cancel);

        mTextViewConfirm.setOnClickListener(this);
        mTextViewCancel.setOnClickListener(this);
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
            case R.id.textview_confirm:
                if (mDialogCallbackImpl != null)
                {
                    // Passes a fixed one-element array. Cancel never calls the callback, so the
                    // caller learns nothing when the user backs out.
                    mDialogCallbackImpl.confirm(new String[]{ "no" });
                }
                // Dismissed after the callback returns, so the callback runs while the dialog is
                // still showing.
                dismiss();
                break;

            case R.id.textview_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }
}
