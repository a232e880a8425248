/*
 * Collects a name, phone number and email for a free application and submits them from a worker
 * thread. onClick checks that name and phone are non-empty, then FreeApplyThread posts the fields,
 * shows a spinner through myHandler, and treats a response that parses as a JSON array as success.
 * On success the handler opens FreeApplySuccessfulDialog, whose close button calls back into
 * mDialogCallbackImpl to finish the activity; on failure a toast asks the user to retry. The
 * quick-reply button opens a CallDialog with a fixed hotline number instead of submitting.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.uker.jasonparse.WrapperInterFace;

import org.json.JSONArray;

/**
 * Function:免费申请<br>
 */

public class FreeApplyActivity extends Activity implements View.OnClickListener
{
    /**
     * Message codes for myHandler; REFRESH_VIEW here means the submission succeeded.
     */
    private static final int REFRESH_VIEW            = 1;
    private static final int SHOW_PROGRESS_DIALOG    = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;

    /**
     * 返回按钮
     */
    private ImageView        mImageViewBack;

    /**
     * 提交申请
     */
    private TextView         mTextViewSubmit;

    /**
     * 快速获得回复
     */
    private TextView         mTextViewQuickDial;

    /**
     * 姓名
     */
    private EditText         mEditTextName;

    /**
     * 邮箱
     */
    private EditText         mEditTextEmail;

    /**
     * 电话
     */
    private EditText         mEditTextTel;

    /**
     * Replaced on each SHOW_PROGRESS_DIALOG and closed by DISMISS_PROGRESS_DIALOG at the end of
     * FreeApplyThread.
     */
    private ProgressDialog   mProgressDialog;

    /**
     * Created on the UI thread, so handleMessage runs there; FreeApplyThread posts its progress
     * and result codes here in the order it sends them.
     */
    private Handler          myHandler = new Handler()
                                       {
                                           @Override
                                           public void handleMessage(Message msg)
                                           {
                                               switch (msg.what)
                                               {
                                                   // A new success dialog is built for each success;
                                                   // its callback finishes this activity when the user
                                                   // closes it.
                                                   case REFRESH_VIEW:
                                                       FreeApplySuccessfulDialog freeApplySuccessfulDialog = new FreeApplySuccessfulDialog(
                                                               FreeApplyActivity.this);

                                                       freeApplySuccessfulDialog.setDialogCallback(mDialogCallbackImpl);
                                                       freeApplySuccessfulDialog.show();
                                                       break;

                                                   // Closes and drops any previous spinner first so
                                                   // only one is shown; msg.obj must be the String
                                                   // message text.
                                                   case SHOW_PROGRESS_DIALOG:
                                                       if (mProgressDialog != null)
                                                       {
                                                           if (mProgressDialog.isShowing())
                                                           {
                                                               mProgressDialog.dismiss();
                                                           }
                                                           mProgressDialog = null;
                                                       }

                                                       mProgressDialog = new ProgressDialog(FreeApplyActivity.this);
                                                       mProgressDialog.setIndeterminate(true);
                                                       mProgressDialog.setCancelable(false);
                                                       mProgressDialog.setMessage((String) msg.obj);
                                                       mProgressDialog.show();
                                                       mProgressDialog.getWindow().setGravity(Gravity.CENTER);
                                                       break;

                                                   case DISMISS_PROGRESS_DIALOG:
                                                       if (mProgressDialog != null)
                                                       {
                                                           if (mProgressDialog.isShowing())
                                                           {
                                                               mProgressDialog.dismiss();
                                                           }
                                                       }
                                                       break;

                                                   default:
                                                       break;
                                               }
                                           }
                                       };

    /**
     * Filled from the launching intent in onCreate; getStringExtra returns null for a missing
     * extra, which then replaces the empty default.
     */
    private String            schoolName = "";
    private String            applySchoolId = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.free_apply_activity);

        // Failures reading extras are only printed, so the screen still opens.
        try
        {
            schoolName = getIntent().getStringExtra("SCHOOLNAME");
            applySchoolId = getIntent().getStringExtra("SCHOOLID");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        initViews();
    }

    private void initViews()
    {
        mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
        mTextViewSubmit = (TextView) findViewById(R.id.textview_submit);
        mTextViewQuickDial = (TextView) findViewById(R.id.textview_quick_get_reply);
        mEditTextName = (EditText) findViewById(R.id.edittext_name);
        mEditTextEmail = (EditText) findViewById(R.id.edittext_email);
        mEditTextTel = (EditText) findViewById(R.id.edittext_tel);

        mImageViewBack.setOnClickListener(this);
        mTextViewSubmit.setOnClickListener(this);
        mTextViewQuickDial.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();

        switch (v.getId())
        {
            case R.id.imageview_back:
                FreeApplyActivity.this.finish();
                break;

            case R.id.textview_submit: // 提交申请
                String name = mEditTextName.getText().toString();
                String tel = mEditTextTel.getText().toString();

                // Only the empty string is rejected, so a name made of spaces passes; break leaves
                // the switch without starting the thread.
                if (name == null || "".equals(name))
                {
                    Utils.showTost(this, "请输入姓名!");
                    break;
                }

                // Same rule for the phone number; the email field is not checked and may be empty.
                if (tel == null || "".equals(tel))
                {
                    Utils.showTost(this, "请输入电话!");
                    break;
                }

                // Validation happens here on the UI thread; the network call runs in
                // FreeApplyThread.
                new FreeApplyThread().start();
                break;

            case R.id.textview_quick_get_reply: // 快速获得回复
                new CallDialog(this, "免费拨打电话\n咨询留学问题", "4000-123-456").show();
                break;

            default:
                break;
        }
    }

    /**
     * Sends the form to the server off the UI thread, then reports success or failure and closes
     * the spinner.
     */
    private class FreeApplyThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();

            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "数据提交中...";
            // Queued before the request so the spinner appears while it runs.
            myHandler.sendMessage(msg);

            try
            {
                // 提交成功时服务器回一个数组；出错时是 {"myerror":...}，解析会抛出
                new JSONArray(WrapperInterFace.setFreeApply(FreeApplyActivity.this, mEditTextName.getText().toString(), mEditTextTel.getText().toString(), mEditTextEmail
                        .getText().toString()));
                // Sent before DISMISS_PROGRESS_DIALOG, so the success dialog is created before the
                // spinner closes.
                myHandler.sendEmptyMessage(REFRESH_VIEW);
            } catch (Exception e)
            {
                e.printStackTrace();
                // Any failure, including a response that is not an array, shows a retry toast
                // posted to the UI thread; the fields keep their text so the user can submit
                // again.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utils.showTost(FreeApplyActivity.this, "提交失败，请重试");
                    }
                });
            }

            // Sent after both success and failure so the spinner always closes.
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Passed to FreeApplySuccessfulDialog; its close button calls confirm, ending this screen once
     * the user has seen the success message; cancel is left empty.
     */
    private DialogCallbackImpl mDialogCallbackImpl = new DialogCallbackImpl()
                                                   {
                                                       @Override
                                                       public void confirm(String[] args)
                                                       {
                                                           FreeApplyActivity.this.finish();
                                                       }

                                                       @Override
                                                       public void cancel()
                                                       {
                                                       }
                                                   };
}
