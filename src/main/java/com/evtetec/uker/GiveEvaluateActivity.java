/*
 * Screen holding a single list, loaded from its layout, with this activity registered as the
 * list's item click listener.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Function: 推荐畅享<br>
 */

public class GiveEvaluateActivity extends Activity implements ListView.OnItemClickListener
{

    private ListView mListViewGiveEvaluate;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.give_evaluate_activity);

        initViews();
    }

    private void initViews()
    {
        mListViewGiveEvaluate = (ListView) findViewById(R.id.listview_give_evalute);

        mListViewGiveEvaluate.setOnItemClickListener(this);
    }

    /**
     * Empty, so tapping a list item has no effect; this class sets no adapter either.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }
}
