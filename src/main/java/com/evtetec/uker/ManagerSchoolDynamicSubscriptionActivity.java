/*
 * Lists the school subscriptions stored in the local database and lets the user remove one.
 * Database work runs on short-lived threads that reach the main thread only through myHandler
 * messages: show a progress dialog, hand over a fresh cursor for the list, then dismiss the
 * dialog. MyAdapter reads rows from the shared mCursorSchoolCenter field. A row's delete control
 * records that row's school id in deleteSchoolId before opening the confirm dialog, and the
 * dialog's confirm callback starts the delete-and-requery thread with that id. onDestroy closes
 * the cursor and the database helper.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.uker.database.DataType;
import com.evtetec.uker.database.DatabaseHelper;

/**
 * 管理--大学动态订阅
 */
public class ManagerSchoolDynamicSubscriptionActivity extends Activity implements View.OnClickListener
{
    private TextView mTextViewComplete;
    private ImageView mImageViewBack;
    private ListView mListViewSchoolDynamic;
    private ProgressDialog mProgressDialog;

    /**
     * Created in onCreate before any query thread starts and closed in onDestroy; both worker
     * threads use it.
     */
    private DatabaseHelper mDatabaseHelper;
    /**
     * Cursor behind the list; it is replaced only on the main thread in REFRESH_VIEW, which is
     * also where MyAdapter reads it.
     */
    private Cursor mCursorSchoolCenter;
    private SubscriptionCancelConfirmDialog mSubscriptionCancelConfirmDialog = null;
    /**
     * Written by a row's delete click and read when the dialog is confirmed, so it holds the id of
     * the last row whose delete was tapped.
     */
    private String deleteSchoolId = "";

    /**
     * Message codes for myHandler; each worker thread sends them in the order
     * SHOW_PROGRESS_DIALOG, REFRESH_VIEW, DISMISS_PROGRESS_DIALOG.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;

    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case REFRESH_VIEW:
                    // The query threads hand their cursor over here, on the main thread that the
                    // adapter reads it on; the previous one is closed then.
                    if (msg.obj != null)
                    {
                        mCursorSchoolCenter = Utils.swapCursor(mCursorSchoolCenter, msg.obj);
                    }

                    // 显示校园
                    mListViewSchoolDynamic.setAdapter(new MyAdapter());
                    break;
                case SHOW_PROGRESS_DIALOG:

                    // Any dialog still open from an earlier operation is dismissed before a new
                    // one is made, so only one progress dialog is on screen at a time.
                    if (mProgressDialog != null)
                    {
                        if (mProgressDialog.isShowing())
                        {
                            mProgressDialog.dismiss();
                        }

                        mProgressDialog = null;
                    }
                    mProgressDialog = new ProgressDialog(ManagerSchoolDynamicSubscriptionActivity.this);
                    mProgressDialog.setIndeterminate(true);
                    // Not cancelable, so the user cannot back out while the database work runs;
                    // only DISMISS_PROGRESS_DIALOG closes it.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage((String)msg.obj);
                    mProgressDialog.show();
                    mProgressDialog.getWindow().setGravity(Gravity.CENTER);
                    break;
                case DISMISS_PROGRESS_DIALOG:

                    // The field is left set after dismissing; the next SHOW_PROGRESS_DIALOG
                    // replaces it.
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_school_dynamic_subscription_activity);

        // The helper has to exist before the query thread starts, since that thread uses it at
        // once.
        mDatabaseHelper = new DatabaseHelper(ManagerSchoolDynamicSubscriptionActivity.this);

        initViews();

        // 数据查询
        new QuerySchoolThread().start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mCursorSchoolCenter != null)
        {
            mCursorSchoolCenter.close();
            mCursorSchoolCenter = null;
        }

        if (mDatabaseHelper != null)
        {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
    }

    private void initViews()
    {
        mImageViewBack = (ImageView)findViewById(R.id.imageview_back);
        mTextViewComplete = (TextView)findViewById(R.id.textview_complete);
        mListViewSchoolDynamic = (ListView)findViewById(R.id.listview_school_dynamic_subscription);

        mImageViewBack.setOnClickListener(this);
        mTextViewComplete.setOnClickListener(this);

        // One dialog is built here and reused for every row; mDialogCallbackImpl is a field
        // initializer, so it is already set by the time onCreate runs this.
        mSubscriptionCancelConfirmDialog = new SubscriptionCancelConfirmDialog(ManagerSchoolDynamicSubscriptionActivity.this);
        mSubscriptionCancelConfirmDialog.setDialogCallback(mDialogCallbackImpl);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imageview_back:

                finish();
                break;
            case R.id.textview_complete:

                finish();
                break;
        }
    }

    /**
     * 数据查询
     */
    private class QuerySchoolThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();

            // The progress message is posted before the query starts; messages sent from one
            // thread to the handler are delivered in the order sent, so the dialog appears before
            // the list refresh.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "\u6570\u636e\u67e5\u8be2\u4e2d...";
            myHandler.sendMessage(msg);

            Cursor cursor = null;
            // Rows come sorted by english_name ascending; moveToFirst is inside the try, so if the
            // query returns null the resulting NullPointerException is caught and a null cursor is
            // sent on.
            try
            {
                // 数据查询
                cursor = mDatabaseHelper.query(DataType.SCHOOL_SUBSCRIPTION, null, null, null, null, "english_name ASC ",
                        null);
                cursor.moveToFirst();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The cursor is posted before the dismiss message, so the list is rebuilt while the
            // dialog is still showing.
            myHandler.obtainMessage(REFRESH_VIEW, cursor).sendToTarget();
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * 删除数据及查询
     */
    private class DeleteAndQuerySchoolThread extends Thread
    {
        /**
         * Copied at construction, so a later change to deleteSchoolId does not affect a delete
         * already started.
         */
        private String schoolId = "";

        public DeleteAndQuerySchoolThread(String schoolId)
        {
            this.schoolId = schoolId;
        }

        @Override
        public void run()
        {
            super.run();

            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "\u5220\u9664\u6570\u636e\u4e2d...";
            myHandler.sendMessage(msg);

            Cursor cursor = null;
            // The delete and the re-query share one try: if the delete throws, no query is made
            // and REFRESH_VIEW receives null, which leaves the old list in place. The re-query
            // passes no sort order.
            try
            {
                // 删除
                mDatabaseHelper.delete(DataType.SCHOOL_SUBSCRIPTION, "school_id = ? ", new String[]
                    { schoolId });

                // 查询
                cursor = mDatabaseHelper.query(DataType.SCHOOL_SUBSCRIPTION, null, null, null, null, null, null);
                cursor.moveToFirst();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            myHandler.obtainMessage(REFRESH_VIEW, cursor).sendToTarget();
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * 显示自定义列表ListView
     */
    private class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Zero rows until the first REFRESH_VIEW supplies a cursor.
            return (mCursorSchoolCenter == null ? 0 : mCursorSchoolCenter.getCount());
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself; the row data is read from the cursor in getView.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are inflated only when no recycled view is given, but the child views are
            // looked up again on every call.
            if (convertView == null)
            {
                convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.list_item_manager_school_dynamic_subscription, null);
            }

            HolderView holderView = new HolderView();
            holderView.mTextViewEnglishName = (TextView)convertView.findViewById(R.id.textview_item_english_name);
            holderView.mTextViewChineseName = (TextView)convertView.findViewById(R.id.textview_item_chinese_name);
            holderView.mTextViewDelete = (TextView)convertView.findViewById(R.id.textview_item_delete);

            // The shared cursor is moved to this row before reading, and column indexes are found
            // by name, so the query's column order does not matter.
            mCursorSchoolCenter.moveToPosition(position);
            // Final so the click handler below captures this row's id rather than whatever row the
            // cursor is on when the delete is tapped.
            final String schoolId = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("school_id"));
            String chineName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("chinese_name"));
            String englishName = mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("english_name"));

            holderView.mTextViewEnglishName.setText(englishName);
            holderView.mTextViewChineseName.setText(chineName);

            holderView.mTextViewDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 记录要删除的这一行
                    deleteSchoolId = schoolId;
                    if (mSubscriptionCancelConfirmDialog != null)
                    {
                        // 删除操作
                        mSubscriptionCancelConfirmDialog.show();
                    }
                }
            });

            return convertView;
        }
    }

    private class HolderView
    {
        private TextView mTextViewEnglishName;
        private TextView mTextViewChineseName;
        private TextView mTextViewDelete;
    }

    /**
     * 对话框回调
     */
    private DialogCallbackImpl mDialogCallbackImpl = new DialogCallbackImpl()
    {
        @Override
        public void confirm(String[] args)
        {
            new DeleteAndQuerySchoolThread(deleteSchoolId).start();
        }

        @Override
        public void cancel()
        {
        }
    };
}
