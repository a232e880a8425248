/*
 * Shows published notices in a pull-to-refresh list, loading them from the server one time range
 * at a time. Each load runs on a worker thread. The thread calls
 * WrapperInterFace.getPublishMessage with the static date bounds and maxCount, turns the JSON
 * "content" array into PublishMessage objects and skips items whose topCaseInfo is "ios". It then
 * posts the result to myHandler, which changes the shared static list and the adapter on the main
 * thread. The ids of read notices are loaded from DatabaseUtils, added to on each click, saved by
 * SaveToReadThread and used to grey out titles. Because the lists and date bounds are static,
 * every instance shares them.
 */
package com.evtetec.uker;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtetec.uker.database.DatabaseHelper;
import com.evtetec.uker.jasonparse.WrapperInterFace;
import com.evtetec.uker.model.Dynamic;
import com.evtetec.uker.model.PublishMessage;
import com.evtetec.uker.model.ReadType;
import com.evtetec.uker.sharedata.SharedPreferencesSettings;
import com.evtetec.uker.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/********************************
 * 功能说明：消息通知
 ********************************/
public class MessageNoticeActivity extends ActivityMenu implements AdapterView.OnItemClickListener,
        View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Message codes for myHandler. REFRESH_VIEW replaces the list after the first load or only
     * redraws it, REFRESH_VIEW_STUDY_ABORT_DYNAMIC appends a fetched page, codes 2 and 3 show and
     * hide the progress dialog, and REFRESH_VIEW_SCHOOL_DYNAMIC is accepted but does nothing.
     */
    private final static int REFRESH_VIEW = 1;
    private final static int REFRESH_VIEW_SCHOOL_DYNAMIC = 5;
    private final static int SHOW_PROGRESS_DIALOG = 2;
    private final static int DISMISS_PROGRESS_DIALOG = 3;
    private final static int REFRESH_VIEW_STUDY_ABORT_DYNAMIC = 4;
    /**
     * Its item positions run one higher than the index into mListPublishMessage, so onItemClick
     * subtracts one before reading the list.
     */
    private PullToRefreshListView mListViewStudyAbortDynamic;
    private ImageView mImageViewBack, mImageViewRefresh;
    private TextView mTextViewTitle, mTextViewAddSubscritionSchool;
    private LinearLayout mLinearLayoutNoSchoolSubscription;
    private View loadMoreView;//加载更多列表项
    private DatabaseHelper mDatabaseHelper;
    /**
     * Only ever closed and cleared in onDestroy.
     */
    private Cursor mCursor;
    private PublishMessageAdapter publishMessageAdapter;
    /**
     * Static, so it outlives this activity and is shared by all instances. The adapter reads it
     * directly, and it is changed only by myHandler and by the clear that runs before a full
     * reload.
     */
    public static List<PublishMessage> mListPublishMessage = new ArrayList<PublishMessage>();
    public static String schoolIds = "";//学校的ID
    /**
     * Lower bound of the query range in seconds. Every request here passes "0", so only
     * toPublishDate moves.
     */
    public static String fromPublishDate = "0";//获取的时间范围，第一个值
    /**
     * Upper bound in seconds since the epoch, kept as a string. onCreate, pull-down and the
     * refresh button reset it to now, and pull-up moves it to one second before the oldest loaded
     * notice.
     */
    public static String toPublishDate = System.currentTimeMillis() / 1000 + ""; //获取的时间范围，第二个值
    /**
     * Page size sent to the server. The same 20 is written into the page-count sum in
     * GetMostTopWithSchoolThread.
     */
    public static String maxCount = "20";//最大获取条数
    public static String fromPublishDateSchool = "0";
    public static String toPublishDateSchool = System.currentTimeMillis() / 1000 + "";
    /**
     * Index ids of notices already read. GetMostTopWithSchoolThread replaces it from the database,
     * clicks add to it, and the adapter checks it to pick the title colour.
     */
    public static List<String> mListReadMessage = new ArrayList<String>();//已读列表
    private ProgressDialog mProgressDialog;
    private SharedPreferencesSettings preferencesSettings;
    private boolean isFirst = true;//是否是第一次获取最上面信息
    private int currentTabPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_notice_activity);
        // Views must be bound before the fetch thread starts, because the first REFRESH_VIEW it
        // posts touches the list view and the empty-state layout.
        initViews();
        Utils.logDebug("*******message notice activity onCreate");
        mDatabaseHelper = new DatabaseHelper(this);
        preferencesSettings = new SharedPreferencesSettings(this);
        // Both last-update keys get the current time in milliseconds each time this screen is
        // created.
        preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_STUDY_ABORT_LAST_UPDATE_TIME,
                System.currentTimeMillis());
        preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_SCHOOL_DYNAMIC_LAST_UPDATE_TIME,
                System.currentTimeMillis());
        //获取消息通知，每次打开都从最新的一页开始
        toPublishDate = System.currentTimeMillis() / 1000 + "";
        // Passing true makes this thread reload the read ids and also fetch the newest page, which
        // reaches myHandler as REFRESH_VIEW.
        GetMostTopWithSchoolThread schoolThread = new MessageNoticeActivity.GetMostTopWithSchoolThread(true);
        schoolThread.start();

        //注册接收器之前发送finish广播，关闭已打开的本界面
        Intent intent = new Intent("com.evtetec.uker.finish_message_notice");
        // If the receiver were registered first, this new instance would receive its own broadcast
        // and finish itself.
        sendBroadcast(intent);

        IntentFilter intentFilter = new IntentFilter("com.evtetec.uker.finish_message_notice");
        registerReceiver(mBroadcastReceiverFinish, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.logDebug("*******message notice activity onResume");
        // Posts REFRESH_VIEW with no data. The list is kept, but the adapter is rebuilt when the
        // list is not empty, so read-state colours changed while viewing a detail page show on
        // return.
        myHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resources are closed in onDestroy only; a paused activity keeps them.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
        if (mBroadcastReceiverFinish != null) {
            // Pairs with the registerReceiver call in onCreate.
            unregisterReceiver(mBroadcastReceiverFinish);
        }
        System.out.println("****message notice activity onDestroy");
    }

    private void initViews() {
        mListViewStudyAbortDynamic = (PullToRefreshListView) findViewById(R.id.listview_study_abort_dynamic);
        mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
        mTextViewTitle = (TextView) findViewById(R.id.textview_title);
        mLinearLayoutNoSchoolSubscription = (LinearLayout) findViewById(R.id.linearlayout_no_school_dynamic);
        mTextViewAddSubscritionSchool = (TextView) findViewById(R.id.textview_add_subscription_new_school);
        mImageViewRefresh = (ImageView) findViewById(R.id.imageview_refresh);

        mListViewStudyAbortDynamic.setOnItemClickListener(this);
        mImageViewBack.setOnClickListener(this);
        mTextViewAddSubscritionSchool.setOnClickListener(this);
        mImageViewRefresh.setOnClickListener(this);

        loadMoreView = getLayoutInflater().inflate(R.layout.list_item_load_more, null);

        // OnRefreshListener2 gives separate callbacks for pulling down from the top and pulling up
        // from the bottom.
        mListViewStudyAbortDynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉清空刷新
                Utils.logDebug("*******pull down to refresh---clear");
                // The list is emptied and the adapter told first, so the rows on screen match the
                // empty list while the reload thread runs and later appends the newest page into
                // it.
                if (mListPublishMessage.size() > 0) {
                    mListPublishMessage.clear();
                    if (publishMessageAdapter != null) {
                        publishMessageAdapter.notifyDataSetChanged(); // 清空的列表也告诉适配器
                    }
                }
                fromPublishDate = "0";
                toPublishDate = System.currentTimeMillis() / 1000 + "";
                GetMoreMostTopUpThread getGetMoreMostTopUpThread = new MessageNoticeActivity.GetMoreMostTopUpThread();
                getGetMoreMostTopUpThread.start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉增加刷新
                Utils.logDebug("*******pull down to refresh---add");
                // Pages backwards in time from the oldest notice held. Example: if the last item
                // has publishDate "5000", toPublishDate becomes "4999", so the boundary item is
                // not fetched again. With an empty list, the previous upper bound is used
                // unchanged.
                fromPublishDate = "0";
                if (mListPublishMessage.size() > 0) {
                    toPublishDate = (Integer.parseInt(mListPublishMessage.get(mListPublishMessage.size() - 1).getPublishDate()) - 1) + "";
                }
                GetMoreMostTopThread getMoreMostTopThread = new MessageNoticeActivity.GetMoreMostTopThread();
                getMoreMostTopThread.start();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent();
            switch (parent.getId()) {
                case R.id.listview_study_abort_dynamic:
                    // The minus one matches the offset between list-view positions and list
                    // indexes.
                    PublishMessage publishMessage = mListPublishMessage.get(position - 1);
                    // The unread counter is lowered only the first time a notice is read, and
                    // never below zero, so opening it again changes nothing.
                    if (!mListReadMessage.contains(publishMessage.getIndexId())) {
                        mListReadMessage.add(publishMessage.getIndexId());
                        if (MoreActivity.notReadMessage > 0) {
                            MoreActivity.notReadMessage--;
                        }
                    }
                    // Content counts as missing when it is null, empty or the literal text "null".
                    // Such notices open FeedbackActivity with the URL instead of the detail
                    // screen.
                    if (publishMessage.getContent() == null || "".equals(publishMessage.getContent()) || "null".equals(publishMessage.getContent())) {
                        intent.setClass(MessageNoticeActivity.this, FeedbackActivity.class);
                        intent.putExtra(FeedbackActivity.INTENT_KEY_URL, publishMessage.getUrl());
                        intent.putExtra(FeedbackActivity.INTENT_KEY_TITLE, "消息详情");
                        startActivity(intent);
                    } else {
                        intent.setClass(MessageNoticeActivity.this, DynamicDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        // The notice is copied field by field into a serializable Dynamic, which
                        // DynamicDetailActivity receives under SEC_KEY.
                        Dynamic dynamic = new Dynamic();
                        dynamic.setContent(publishMessage.getContent());
                        dynamic.setIndexId(publishMessage.getIndexId());
                        dynamic.setTime(publishMessage.getPublishDate());
                        dynamic.setTitle(publishMessage.getTitle());
                        dynamic.setUrl(publishMessage.getUrl());
                        mBundle.putSerializable(DynamicDetailActivity.SEC_KEY, dynamic);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                    // Saves the read mark under the MESSAGE_NOTICE read type's ordinal, after the
                    // next screen has already been started.
                    new SaveToReadThread(this, publishMessage.getIndexId(), ReadType.MESSAGE_NOTICE.ordinal()).start();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps two seconds on a background thread, then ends the pull-to-refresh animation on the
     * main thread. onPostExecute ignores the empty array it returns.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return new String[0];
        }

        @Override
        protected void onPostExecute(String[] result) {
            mListViewStudyAbortDynamic.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_back:
                // When MainActivity.isMainActivityExit is true, this screen only finishes.
                // Otherwise it starts MainActivity first.
                if (MainActivity.isMainActivityExit) {
                    finish();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.textview_add_subscription_new_school:
                intent = new Intent();
                intent.setClass(this, AddSchoolDynamicSubscriptionActivity.class);
                startActivity(intent);
                break;
            case R.id.imageview_refresh:
                // Same steps as pulling down: empty the list, reset the upper bound to now, and
                // reload the newest page.
                if (mListPublishMessage.size() > 0) {
                    mListPublishMessage.clear();
                    if (publishMessageAdapter != null) {
                        publishMessageAdapter.notifyDataSetChanged(); // 清空的列表也告诉适配器
                    }
                }
                fromPublishDate = "0";
                toPublishDate = System.currentTimeMillis() / 1000 + "";
                GetMoreMostTopUpThread getGetMoreMostTopUpThread = new MessageNoticeActivity.GetMoreMostTopUpThread();
                getGetMoreMostTopUpThread.start();
                break;
            default:
                break;
        }
    }

    /********************************
     * 功能说明：获取消息通知，追加到列表末尾（上拉加载更多）
     ********************************/
    private class GetMoreMostTopThread extends Thread {

        /**
         * Runs for pull-up paging. It shows the dialog, fetches one page below toPublishDate, and
         * always posts the append and dismiss messages, even after a failure. A failed request
         * sends an empty list, so the dialog closes and the refresh animation ends either way.
         */
        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "数据下载中...";
            myHandler.sendMessage(msg);
            List<PublishMessage> messages = new ArrayList<PublishMessage>();
            try {
                String result = WrapperInterFace.getPublishMessage(fromPublishDate, toPublishDate, maxCount);
                if (result != null) {
                    // A body with no "content" array throws, and the catch below still lets the
                    // empty list be posted.
                    JSONArray jarrary = (JSONArray) new JSONObject(result).get("content");
                    for (int i = 0; i < jarrary.length(); i++) {
                        // Every key except topIntro is read with getString, which throws when the
                        // key is absent. One bad item ends the loop, but the items parsed before
                        // it are still posted.
                        JSONObject jobject = (JSONObject) jarrary.get(i);
                        PublishMessage publishMessage = new PublishMessage();
                        publishMessage.setIndexId(jobject.getString("topIndexID"));
                        publishMessage.setContent(jobject.getString("topContent"));
                        publishMessage.setPublishDate(jobject.getString("topPublishDate"));
                        publishMessage.setTitle(jobject.getString("topTitle"));
                        publishMessage.setUrl(jobject.getString("topURL"));
                        String caseInfo = jobject.getString("topCaseInfo");
                        // topIntro is optional. The adapter shows it as the summary when the
                        // content is missing.
                        if (jobject.has("topIntro")) {
                            publishMessage.setInfo(jobject.getString("topIntro"));
                        }
                        // The item is built first and then dropped when its case info equals "ios"
                        // in any letter case, so it never reaches the list.
                        if (caseInfo != null && "ios".equalsIgnoreCase(caseInfo)) {
                            continue;
                        }
                        messages.add(publishMessage);
                    }
                }
                System.out.println("***adapter size=" + messages.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both messages go to the same handler queue, so the new rows are added before the
            // dialog is dismissed.
            myHandler.obtainMessage(REFRESH_VIEW_STUDY_ABORT_DYNAMIC, messages).sendToTarget();
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (view.getId()) {
            case R.id.listview_school_dynamic:
                System.out.println("****school scroll state changed");
                break;
            default:
                break;
        }
    }

    /**
     * 获取消息通知，并读取已读列表
     *
     * @param isFirstGetMostTop 为true时才从服务器获取消息通知
     */
    private class GetMostTopWithSchoolThread extends Thread {
        /**
         * Stays false unless the constructor is given true. In that case the thread only reloads
         * read ids and posts REFRESH_VIEW with no data.
         */
        private boolean isFirstGetMostTop = false;

        public GetMostTopWithSchoolThread(boolean isFirstGetMostTop) {
            this.isFirstGetMostTop = isFirstGetMostTop;
        }

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "数据下载中...";
            myHandler.sendMessage(msg);
            // clear empties the old list object, and the next line replaces the static reference
            // with the list DatabaseUtils.getRead returns.
            mListReadMessage.clear();
            mListReadMessage = DatabaseUtils.getRead(MessageNoticeActivity.this, ReadType.MESSAGE_NOTICE);
            // Stays null unless a response arrives, so REFRESH_VIEW keeps the current list.
            List<PublishMessage> messages = null;
            if (isFirstGetMostTop) {
                try {
                    String result = WrapperInterFace.getPublishMessage(fromPublishDate, toPublishDate, maxCount);
                    if (result != null) {
                        // The old messages are replaced only when the server returned a result, so
                        // a failed request leaves the previous list on screen.
                        messages = new ArrayList<PublishMessage>();
                        // From here on messages is non-null. If a later parse step throws, the
                        // handler still receives the items added so far and replaces the list with
                        // them, possibly with none.
                        JSONObject jsonObject = new JSONObject(result);
                        String total = jsonObject.getString("count");
                        // Page count by ceiling division: a count of 45 gives 45 / 20 = 2, and the
                        // remainder 5 raises it to 3.
                        int pages = Integer.parseInt(total) / 20;
                        if (Integer.parseInt(total) % 20 != 0) {
                            pages++;
                        }
                        JSONArray jarrary = (JSONArray) jsonObject.get("content");
                        for (int i = 0; i < jarrary.length(); i++) {
                            JSONObject jobject = (JSONObject) jarrary.get(i);
                            PublishMessage publishMessage = new PublishMessage();
                            publishMessage.setIndexId(jobject.getString("topIndexID"));
                            // Only this first-load path removes a backslash that sits right before
                            // a line break (LF or CRLF). "line\" followed by a newline and then
                            // "next" becomes "linenext".
                            publishMessage.setContent(jobject.getString("topContent").replaceAll("\\\\\r?\n", ""));
                            publishMessage.setPublishDate(jobject.getString("topPublishDate"));
                            publishMessage.setTitle(jobject.getString("topTitle"));
                            publishMessage.setUrl(jobject.getString("topURL"));
                            String caseInfo = jobject.getString("topCaseInfo");
                            if (jobject.has("topIntro")) {
                                publishMessage.setInfo(jobject.getString("topIntro"));
                            }
                            if (caseInfo != null && "ios".equalsIgnoreCase(caseInfo)) {
                                continue;
                            }
                            messages.add(publishMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posts the parsed list, or null, as REFRESH_VIEW, then dismisses the dialog.
            myHandler.obtainMessage(REFRESH_VIEW, messages).sendToTarget();
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /********************************
     * 功能说明：获取消息通知，列表清空后重新加载（下拉刷新、刷新按钮）
     ********************************/
    private class GetMoreMostTopUpThread extends Thread {

        /**
         * Used by pull-down and the refresh button, which empty the list first, so the page
         * appended here becomes the whole list. Parsing follows the same rules as in
         * GetMoreMostTopThread.
         */
        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "数据下载中...";
            myHandler.sendMessage(msg);
            List<PublishMessage> messages = new ArrayList<PublishMessage>();
            try {
                String result = WrapperInterFace.getPublishMessage(fromPublishDate, toPublishDate, maxCount);
                if (result != null) {
                    JSONArray jarrary = (JSONArray) new JSONObject(result).get("content");
                    for (int i = 0; i < jarrary.length(); i++) {
                        JSONObject jobject = (JSONObject) jarrary.get(i);
                        PublishMessage publishMessage = new PublishMessage();
                        publishMessage.setIndexId(jobject.getString("topIndexID"));
                        publishMessage.setContent(jobject.getString("topContent"));
                        publishMessage.setPublishDate(jobject.getString("topPublishDate"));
                        publishMessage.setTitle(jobject.getString("topTitle"));
                        publishMessage.setUrl(jobject.getString("topURL"));
                        String caseInfo = jobject.getString("topCaseInfo");
                        if (jobject.has("topIntro")) {
                            publishMessage.setInfo(jobject.getString("topIntro"));
                        }
                        if (caseInfo != null && "ios".equalsIgnoreCase(caseInfo)) {
                            continue;
                        }
                        messages.add(publishMessage);
                    }
                }
                System.out.println("***adapter size=" + messages.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onRefreshComplete must run on the main thread, so it is posted with runOnUiThread.
            // The handler calls it again when the append message arrives.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListViewStudyAbortDynamic.onRefreshComplete();
                }
            });
            myHandler.obtainMessage(REFRESH_VIEW_STUDY_ABORT_DYNAMIC, messages).sendToTarget();
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Holds the row's child views for a single getView call. A new one is built on every bind and
     * is not stored on the row.
     */
    private class HolderView {
        private TextView mTextViewTitle, mTextViewIntroduction, mTextViewTime;
        private ImageView mImageViewPic;
    }

    private class PublishMessageAdapter extends BaseAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Copied into a final local so the click listener below can read the position it was
            // bound with.
            final int mPosition = position;
            View view = convertView;
            if (view == null) {
                view = ((LayoutInflater) MessageNoticeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_item_most_top, null);
            }
            HolderView holderView = new HolderView();

            holderView.mTextViewTitle = (TextView) view.findViewById(R.id.textview_item_title);
            holderView.mTextViewIntroduction = (TextView) view.findViewById(R.id.textview_item_introduction);
            holderView.mTextViewTime = (TextView) view.findViewById(R.id.textview_item_time);
            holderView.mImageViewPic = (ImageView) view.findViewById(R.id.imageview_item_image);
            // The image is hidden on every row and never shown.
            holderView.mImageViewPic.setVisibility(View.GONE);

            try {
                PublishMessage publishMessage = mListPublishMessage.get(position);
                holderView.mTextViewTitle.setText(publishMessage.getTitle());
                String content = publishMessage.getContent();
                if (!TextUtils.isEmpty(content) && !"null".equals(content)) {
                    // Removes the <p> and </p> tags and the first newline, renders the rest with
                    // Html.fromHtml, and passes the result to removeUnderlines.
                    holderView.mTextViewIntroduction.setText(
                            com.evtetec.uker.utils.Utils.removeUnderlines(Html.fromHtml(publishMessage.getContent().replaceAll("<p>", "").replaceAll("</p>", "")
                                    .replaceFirst("\n", "")))
                    );
                } else {
                    // Used when the content is empty or "null". This is the topIntro value, which
                    // is left unset when the server sent none.
                    holderView.mTextViewIntroduction.setText(publishMessage.getInfo());
                }
                // publishDate is in seconds and getFormatTime takes milliseconds: "5000" becomes
                // 5000000.
                holderView.mTextViewTime.setText(Utils.getFormatTime(Long.parseLong(publishMessage.getPublishDate()) * 1000));

                // Both branches set a colour, so a recycled row never keeps the colour of the
                // notice it showed before.
                if (mListReadMessage.contains(publishMessage.getIndexId())) {
                    holderView.mTextViewTitle.setTextColor(MessageNoticeActivity.this.getResources().getColor(R.color.second_title_color));
                } else {
                    holderView.mTextViewTitle.setTextColor(MessageNoticeActivity.this.getResources().getColor(R.color.black));
                }
                // A new listener replaces any earlier one on a recycled row. It uses mPosition as
                // is, because adapter positions index mListPublishMessage directly, without the
                // one-row offset onItemClick removes.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            PublishMessage publishMessage = mListPublishMessage.get(mPosition);
                            // Same read bookkeeping as onItemClick: the counter drops only on the
                            // first read and never below zero.
                            if (!mListReadMessage.contains(publishMessage.getIndexId())) {
                                mListReadMessage.add(publishMessage.getIndexId());
                                if (MoreActivity.notReadMessage > 0) {
                                    MoreActivity.notReadMessage--;
                                }
                            }

                            Intent intent = new Intent();
                            // Same choice as in onItemClick: missing content opens the URL in
                            // FeedbackActivity, otherwise the detail screen gets a Dynamic copy.
                            if (publishMessage.getContent() == null || "".equals(publishMessage.getContent()) || "null".equals(publishMessage.getContent())) {
                                intent.setClass(MessageNoticeActivity.this, FeedbackActivity.class);
                                intent.putExtra(FeedbackActivity.INTENT_KEY_URL, publishMessage.getUrl());
                                intent.putExtra(FeedbackActivity.INTENT_KEY_TITLE, "消息详情");
                                startActivity(intent);
                            } else {
                                intent.setClass(MessageNoticeActivity.this, DynamicDetailActivity.class);
                                Bundle mBundle = new Bundle();
                                Dynamic dynamic = new Dynamic();
                                dynamic.setContent(publishMessage.getContent());
                                dynamic.setIndexId(publishMessage.getIndexId());
                                dynamic.setTime(publishMessage.getPublishDate());
                                dynamic.setTitle(publishMessage.getTitle());
                                dynamic.setUrl(publishMessage.getUrl());
                                mBundle.putSerializable(DynamicDetailActivity.SEC_KEY, dynamic);
                                intent.putExtras(mBundle);
                                startActivity(intent);
                            }
                            new SaveToReadThread(MessageNoticeActivity.this, publishMessage.getIndexId(), ReadType.MESSAGE_NOTICE.ordinal()).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public int getCount() {
            // The null check returns zero rows instead of throwing.
            return mListPublishMessage == null ? 0 : mListPublishMessage.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the notice. Callers must look the notice up in
            // mListPublishMessage.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions, so they are not stable across reloads.
            return position;
        }
    }


    /**
     * 刷新UI
     */
    private Handler myHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Used after paging and reloads: the fetched messages (msg.obj) are added here, on
                // the main thread, and the existing adapter is told that its data changed. Nothing
                // is notified before REFRESH_VIEW has created an adapter.
                case REFRESH_VIEW_STUDY_ABORT_DYNAMIC:
                    try {
                        // msg.obj is always a List of PublishMessage from the fetch threads, so
                        // the unchecked cast holds. An empty page adds nothing and skips the
                        // notify.
                        mListPublishMessage.addAll((List<PublishMessage>) msg.obj);
                        if (mListPublishMessage.size() > 0 && publishMessageAdapter != null) {
                            publishMessageAdapter.notifyDataSetChanged();
                        }
                        mListViewStudyAbortDynamic.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESH_VIEW_SCHOOL_DYNAMIC:
                    break;
                // A first load's messages (msg.obj) replace the list here. A new adapter is attached
                // only when there are messages; an empty result notifies the previous adapter.
                case REFRESH_VIEW:
                    try {
                        // A null obj comes from onResume or a failed first load and leaves the
                        // current contents alone.
                        if (msg.obj != null) {
                            mListPublishMessage.clear();
                            mListPublishMessage.addAll((List<PublishMessage>) msg.obj);
                            if (publishMessageAdapter != null) {
                                publishMessageAdapter.notifyDataSetChanged();
                            }
                        }
                        // The list is always made visible and the no-subscription layout hidden,
                        // whatever came back.
                        mListViewStudyAbortDynamic.setVisibility(View.VISIBLE);
                        mLinearLayoutNoSchoolSubscription.setVisibility(View.GONE);

                        if (mListPublishMessage.size() > 0) {
                            // Builds and attaches a fresh adapter on every non-empty REFRESH_VIEW,
                            // including each onResume.
                            publishMessageAdapter = new PublishMessageAdapter();//消息通知
                            mListViewStudyAbortDynamic.setAdapter(publishMessageAdapter);
                        }
                        mListViewStudyAbortDynamic.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Any existing dialog is closed and dropped before a new one is made, so
                        // only one is on screen. It cannot be cancelled by the user and goes away
                        // only on DISMISS_PROGRESS_DIALOG.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = new ProgressDialog(MessageNoticeActivity.this);
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setMessage((String) msg.obj);
                        mProgressDialog.show();
                        // Centers the dialog's window after it has been shown.
                        mProgressDialog.getWindow().setGravity(Gravity.CENTER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        // Dismisses only a dialog that is showing. The reference is kept, and the
                        // next SHOW replaces it.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 收到finish广播时关闭本界面
     */
    private BroadcastReceiver mBroadcastReceiverFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Exceptions from finish are printed and swallowed, so the broadcast never crashes
                // the receiver.
                MessageNoticeActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
