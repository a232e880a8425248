/*
 * Hosts four tabbed child activities inside the container layout and highlights the chosen tab.
 * Each tab click clears the container, starts that tab's child through the local activity manager
 * under its own id, adds the child's decor view, records currentTabId and restyles the tabs with
 * updateView. The static flag switches between a normal mode and a manage mode, swapping the
 * manage button's image and hiding the back arrow. Toggling the mode re-clicks the current tab so
 * its child is started again. onDestroy resets flag to 0.
 */
package com.evtetec.uker;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 我的收藏--选项卡
 */
public class MyCollectActivity extends ActivityGroup implements View.OnClickListener
{
    private TextView mTextViewSubject;
    private TextView mTextViewMostTop;
    private TextView mTextViewManagerAndFinish;
    private TextView mTextViewPhoto;
    private TextView mTextViewSchool;
    private ImageView mImageViewBack;
    /**
     * 0 is normal mode and 1 is manage mode; being static, the value outlives a single instance
     * until onDestroy resets it.
     */
    public static int flag = 0;

    private LinearLayout container;
    private View view;
    /**
     * Id of the selected tab's TextView; the manage toggle uses it to know which tab to re-click.
     */
    public static int currentTabId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect_activity);

        container = (LinearLayout)findViewById(R.id.containerBody);
        container.removeAllViews();

        initViews();

        // 获取MostTop内容
        container.removeAllViews();
        // The first tab is opened with FLAG_ACTIVITY_SINGLE_TOP, while tab clicks use
        // FLAG_ACTIVITY_CLEAR_TOP; the id "view02" matches the one the most-top tab click uses, so
        // both refer to the same child in the local activity manager.
        view = getLocalActivityManager()
                .startActivity("view02", new Intent(MyCollectActivity.this, MyCollectMostTopActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                .getDecorView();

        container.addView(view);

        // 默认选中
        currentTabId = R.id.textview_most_top;
        // updateView must run after initViews, since it sets backgrounds on the tab views found
        // there.
        updateView(currentTabId);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Resets the shared mode so the next instance starts in normal mode.
        flag = 0;
    }

    private void initViews()
    {
        mTextViewSubject = (TextView)findViewById(R.id.textview_subject);
        mTextViewMostTop = (TextView)findViewById(R.id.textview_most_top);
        mTextViewPhoto = (TextView)findViewById(R.id.textview_photo);
        mTextViewSchool = (TextView)findViewById(R.id.textview_school);
        mImageViewBack = (ImageView)findViewById(R.id.imageview_back);
        mTextViewManagerAndFinish = (TextView)findViewById(R.id.textview_manager);

        mTextViewSubject.setOnClickListener(this);
        mTextViewMostTop.setOnClickListener(this);
        mTextViewPhoto.setOnClickListener(this);
        mTextViewSchool.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
        mTextViewManagerAndFinish.setOnClickListener(this);

        // Restores the button state from flag, which may already be 1 because the field is static
        // and is cleared only in onDestroy.
        if (flag == 0)
        {
            mTextViewManagerAndFinish.setBackgroundDrawable(null);
            mTextViewManagerAndFinish.setBackgroundResource(R.drawable.manager_button);
            mImageViewBack.setVisibility(View.VISIBLE);
        }
        else
        {
            mTextViewManagerAndFinish.setBackgroundDrawable(null);
            mTextViewManagerAndFinish.setBackgroundResource(R.drawable.finish_button);
            mImageViewBack.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imageview_back:

                finish();
                break;
            case R.id.textview_most_top:

                // 获取MostTop内容
                container.removeAllViews();
                // Removing all views first keeps only one child's decor view in the container at a
                // time.
                view = getLocalActivityManager()
                        .startActivity("view02",
                                new Intent(MyCollectActivity.this, MyCollectMostTopActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                container.addView(view);
                currentTabId = R.id.textview_most_top;
                updateView(currentTabId);
                break;
            case R.id.textview_school:

                // 获取School内容
                container.removeAllViews();
                // Each tab has its own id (view01 subject, view02 most top, view03 photo, view04
                // school), so clicking a tab again reaches the same child in the local activity
                // manager.
                view = getLocalActivityManager()
                        .startActivity("view04",
                                new Intent(MyCollectActivity.this, MyCollectSchoolActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                container.addView(view);
                currentTabId = R.id.textview_school;

                updateView(currentTabId);
                break;
            case R.id.textview_subject:

                // 获取Subject内容
                container.removeAllViews();
                view = getLocalActivityManager()
                        .startActivity("view01",
                                new Intent(MyCollectActivity.this, MyCollectSubjectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                container.addView(view);
                currentTabId = R.id.textview_subject;

                updateView(currentTabId);
                break;
            case R.id.textview_photo:

                // 获取Photo内容
                container.removeAllViews();
                view = getLocalActivityManager()
                        .startActivity("view03",
                                new Intent(MyCollectActivity.this, MyCollectPhotoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                container.addView(view);
                currentTabId = R.id.textview_photo;

                updateView(currentTabId);
                break;
            case R.id.textview_manager:

                // Flips the mode: 0 becomes 1 and 1 becomes 0.
                flag = (flag == 0 ? 1 : 0);

                if (flag == 0)
                {
                    mTextViewManagerAndFinish.setBackgroundDrawable(null);
                    mTextViewManagerAndFinish.setBackgroundResource(R.drawable.manager_button);
                    mImageViewBack.setVisibility(View.VISIBLE);
                }
                else
                {
                    mTextViewManagerAndFinish.setBackgroundDrawable(null);
                    mTextViewManagerAndFinish.setBackgroundResource(R.drawable.finish_button);
                    mImageViewBack.setVisibility(View.INVISIBLE);
                }

                // Re-clicks the current tab so its child activity is started again with
                // FLAG_ACTIVITY_CLEAR_TOP and can read the new flag value; the tab order here has
                // no effect, only currentTabId matters.
                switch (currentTabId)
                {
                    case R.id.textview_most_top:
                        mTextViewMostTop.performClick();
                        break;
                    case R.id.textview_school:
                        mTextViewSchool.performClick();
                        break;
                    case R.id.textview_subject:
                        mTextViewSubject.performClick();
                        break;
                    case R.id.textview_photo:
                        mTextViewPhoto.performClick();
                        break;
                }
                break;
        }
    }

    /**
     * 更新选中的view样式
     * 
     * @param tabId
     */
    private void updateView(int tabId)
    {
        // 去除选中背景
        mTextViewSubject.setBackgroundDrawable(null);
        mTextViewMostTop.setBackgroundDrawable(null);
        mTextViewPhoto.setBackgroundDrawable(null);
        mTextViewSchool.setBackgroundDrawable(null);

        // All four tabs were cleared above, so only the matching one ends up highlighted; an id
        // that is not one of the four leaves none highlighted.
        switch (tabId)
        {
            case R.id.textview_most_top:
                mTextViewMostTop.setBackgroundResource(R.drawable.top_tab_bg);
                break;
            case R.id.textview_school:
                mTextViewSchool.setBackgroundResource(R.drawable.top_tab_bg);
                break;
            case R.id.textview_subject:
                mTextViewSubject.setBackgroundResource(R.drawable.top_tab_bg);
                break;
            case R.id.textview_photo:
                mTextViewPhoto.setBackgroundResource(R.drawable.top_tab_bg);
                break;
        }
    }
}
