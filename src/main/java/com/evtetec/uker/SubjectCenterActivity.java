/*
 * Lists schools from the local SQLite table cmsware_publish_3 as groups of an expandable list,
 * each holding its matching rows of cmsware_publish_4 as children, and opens SubjectDetailActivity
 * with the tapped row's IndexID. Filter choices come from static lists on SubjectFilterActivity: a
 * RESULT_OK return starts QuerySchoolCenterThread, which builds a WHERE clause, fills four
 * parallel list sets (rank order, reversed rank, E_letter order, reversed E_letter) and maps each
 * school name to its subjects. The worker thread writes these fields and reports only through
 * myHandler, which shows or dismisses the progress dialog, updates the result counts and rebuilds
 * one SubjectCenterExpandableListAdapter per list view. The two header taps run no query; they
 * only switch which of the four prebuilt views is visible and which arrow icon is shown.
 */
package com.evtetec.uker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.uker.model.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubjectCenterActivity extends ActivityMenu implements OnItemClickListener,
		OnClickListener, ExpandableListView.OnGroupClickListener,OnChildClickListener{

	/**
	 * Message codes for myHandler. REFRESH_VIEW also serves as the request code passed to
	 * startActivityForResult and checked in onActivityResult.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int NOTIFY_LISTVIEW = 4;
	private static final int ONLY_NOTIFY_LISTVIEW=5;
	/**
	 * Posted once at the end of QuerySchoolCenterThread to show the final school and subject
	 * totals.
	 */
	private static final int SHOW_FILTER_RESULT = 6;
	/**
	 * Posted after the school rows are read and again after each school's subjects are read, so
	 * the totals grow while the query runs; it never rebuilds the adapters.
	 */
	private static final int REFRESH_RESULT_VIEW = 7;
	
	/**
	 * Rank-ordered view (lowest Times_sort2 first); visible at start and after every second tap on
	 * the rank header.
	 */
	private ExpandableListView mExpandableListViewSubjectCenter;
	/**
	 * Shows schools in ascending E_letter order, taken from the second query in
	 * QuerySchoolCenterThread.
	 */
	private ExpandableListView mExpandableListViewSubjectCenterCharter; 
	/**
	 * Shows the rank-ordered schools reversed, because the Asc lists are filled with add(0, ...);
	 * visible while schoolSortFlag is 0.
	 */
	private ExpandableListView mExpandableListViewSubjectCenterAsc;
	/**
	 * Shows the E_letter-ordered schools reversed; visible when a letter-header tap leaves
	 * firstCharFlag at 1.
	 */
	private ExpandableListView mExpandableListViewSubjectCenterCharterDesc; 
	private LinearLayout mLinearLayoutHadFilter, mLinearLayoutNoFilter;
	private LinearLayout mLinearLayoutSchoolSort, mLinearLayoutSchoolNameFirstChar;
	private TextView mTextViewSchoolSort, mTextViewSchoolNameFirstChar;
	private Button mButtonFilter;
	private LinearLayout mLinearLayoutFilterResult;
	private TextView mTextViewFilterSchoolResult, mTextViewFilterSubjectResult;

	private ProgressDialog mProgressDialog;
	private SQLiteDatabase sdb;
	/**
	 * Both cursors are reassigned by worker threads and closed in onDestroy; mCursorSubject is
	 * also closed before each new per-school query.
	 */
	private Cursor mCursorSchoolCenter=null, mCursorSubject=null;
	private ImageView mImageViewBack, mImageViewFilter;
	/**
	 * Adapters for the letter, reversed-rank and reversed-letter views; myHandler replaces each
	 * one with a new instance instead of notifying it.
	 */
	private SubjectCenterExpandableListAdapter myExpandableListAdapterCharter=null,myExpandableListAdapterAsc,myExpandableListAdapterCharterDesc;
	/**
	 * Each ordering keeps four parallel lists: index i in every one refers to the same school
	 * (S_Name, IndexID, E_Name, Times_Pm). Any insert or removal must touch all four at the same
	 * index, or the group rows show one school's name with another's rank.
	 */
	private List<String> mListSchoolNamesCharter=new ArrayList<String>(), mListSchoolIdsCharter=new ArrayList<String>(),mListSchoolEnglishNamesCharter=new ArrayList<String>(),mListSchoolSortsCharter=new ArrayList<String>();
	private List<String> mListSchoolNamesCharterDesc=new ArrayList<String>(), mListSchoolIdsCharterDesc=new ArrayList<String>(),mListSchoolEnglishNamesCharterDesc=new ArrayList<String>(),mListSchoolSortsCharterDesc=new ArrayList<String>();
	private List<String> mListSchoolNamesAsc=new ArrayList<String>(), mListSchoolIdsAsc=new ArrayList<String>(),mListSchoolEnglishNamesAsc=new ArrayList<String>(),mListSchoolSortsAsc=new ArrayList<String>();
	/**
	 * WHERE text built from the filter choices; an empty string means no filter, and the
	 * REFRESH_VIEW case in myHandler tests it to tell a filtered run from an unfiltered one.
	 */
	private String select = null;
	private String[] selectArgs = null;
	/**
	 * Order clause read only by QueryByChangeSortThread; the header taps set it alongside the
	 * visibility switch.
	 */
	private String orderBy = "Times_sort2 asc";
	// 是否递增
	private int schoolSortFlag = 1;
	// 递增
	private int firstCharFlag = 1;
	
	/**
	 * Default rank-ordered lists; their size is the school total in the result bar and the
	 * emptiness test in myHandler.
	 */
	private List<String> mListSchoolNames = new ArrayList<String>(),
			mListSchoolIds = new ArrayList<String>(),mListSchoolEnglishNames=new ArrayList<String>(),mListSchoolSorts=new ArrayList<String>();
	/**
	 * Maps a school name to its matching subjects and is shared by all four orderings, so every
	 * group finds its children by name rather than by position.
	 */
	private HashMap<String, ArrayList<Subject>> mHashMapSubjects = new HashMap<String, ArrayList<Subject>>();
	/**
	 * Number of subjects kept after the keyword and direction filters, summed across all schools
	 * of the current query.
	 */
	private int subjectCount = 0;
	private SubjectCenterExpandableListAdapter myExpandableListAdapter=null;
	/**
	 * Monitor taken by the two adapter-rebuild cases in myHandler.
	 */
	private Object lock=new Object();

	/**
	 * Opens the app's uker.db by absolute path, then wires the views. Both adapter fields are
	 * still null here, so the lists stay empty and the no-filter layout shows until a filter query
	 * posts an adapter rebuild.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_center_activity);
		sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/"
				+ getPackageName() + "/databases/uker.db", null);
		initViews();
		mLinearLayoutNoFilter.setVisibility(View.VISIBLE);
		mExpandableListViewSubjectCenter.setAdapter(myExpandableListAdapter);
		mExpandableListViewSubjectCenterCharter
				.setAdapter(myExpandableListAdapterCharter);
	}
	
	/**
	 * Closes both cursors and the database, then empties SubjectFilterActivity's static selections
	 * and keyword, so the next visit starts with no filter instead of inheriting this one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursorSchoolCenter != null) {
			mCursorSchoolCenter.close();
			mCursorSchoolCenter = null;
		}
		if (mCursorSubject != null) {
			mCursorSubject.close();
			mCursorSubject = null;
		}
		if (sdb != null) {
			sdb.close();
			sdb = null;
		}
		SubjectFilterActivity.mListBelongAreaChoose.clear();
		SubjectFilterActivity.mListChooseAreaCity.clear();
		SubjectFilterActivity.mListChooseCity.clear();
		SubjectFilterActivity.mListChooseSort.clear();
		SubjectFilterActivity.keywordSchoolName="";
		SubjectFilterActivity.mListBelongSchoolChoose.clear();
		SubjectFilterActivity.mListSubjectDirectionChoose.clear();
	}
	
	/**
	 * Looks up the header, filter and result views and makes this activity the click handler for
	 * all of them. The four list views get the same item, group and child listeners, so
	 * onChildClick has to tell them apart by view id.
	 */
	private void initViews() {
		
		mExpandableListViewSubjectCenter = (ExpandableListView) findViewById(R.id.expandablelistview_subject_center);
		mLinearLayoutHadFilter = (LinearLayout) findViewById(R.id.linearlayout_had_filter);
		mLinearLayoutNoFilter = (LinearLayout) findViewById(R.id.linearlayout_no_filter);
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mImageViewFilter = (ImageView) findViewById(R.id.imageview_filter);
		mButtonFilter = (Button) findViewById(R.id.button_filter);
		mLinearLayoutSchoolSort = (LinearLayout) findViewById(R.id.linearlayout_school_sort);
		mLinearLayoutSchoolNameFirstChar = (LinearLayout) findViewById(R.id.linearlayout_school_name_first_char);
		mTextViewSchoolSort = (TextView) findViewById(R.id.textview_school_sort);
		mTextViewSchoolNameFirstChar = (TextView) findViewById(R.id.textview_school_name_first_char);
		mLinearLayoutFilterResult = (LinearLayout) findViewById(R.id.linearylayout_school_filter_result);
		mTextViewFilterSchoolResult = (TextView) findViewById(R.id.textview_school_filter_result);
		mTextViewFilterSubjectResult = (TextView) findViewById(R.id.textview_subject_filter_result);
		mExpandableListViewSubjectCenter.setOnItemClickListener(this);
		mExpandableListViewSubjectCenter.setOnGroupClickListener(this);
		mExpandableListViewSubjectCenter.setOnChildClickListener(this);
		// Bounds of -100 put the default group indicator outside the row, hiding it.
		mExpandableListViewSubjectCenter.setIndicatorBounds(-100, -100);
		mButtonFilter.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);
		mImageViewFilter.setOnClickListener(this);
		mTextViewSchoolSort.setOnClickListener(this);
		mTextViewSchoolNameFirstChar.setOnClickListener(this);
		// Expanding a group collapses every other one, so at most one school is open at a time in
		// this view.
		mExpandableListViewSubjectCenter.setOnGroupExpandListener( new OnGroupExpandListener() {  
		    public void onGroupExpand(int groupPosition) {  
		        for (int i = 0; i < mListSchoolNames.size(); i++) {  
		            if (groupPosition != i) {// 关闭其他分组   
		            	mExpandableListViewSubjectCenter.collapseGroup(i);  
		            }  
		        }  
		    }  
		}); 
		mExpandableListViewSubjectCenterCharter = (ExpandableListView) findViewById(R.id.expandablelistview_subject_center_charter);
		mExpandableListViewSubjectCenterCharter.setOnItemClickListener(this);
		mExpandableListViewSubjectCenterCharter.setOnGroupClickListener(this);
		mExpandableListViewSubjectCenterCharter.setOnChildClickListener(this);
		mExpandableListViewSubjectCenterCharter.setIndicatorBounds(-100, -100);
		// Same one-open-group rule for the letter-ordered view.
		mExpandableListViewSubjectCenterCharter.setOnGroupExpandListener( new OnGroupExpandListener() {  
		    public void onGroupExpand(int groupPosition) {  
		        for (int i = 0; i < mListSchoolNamesCharter .size(); i++) {  
		            if (groupPosition != i) {// 关闭其他分组   
		            	mExpandableListViewSubjectCenterCharter.collapseGroup(i);  
		            }  
		        }  
		    }  
		});  
		mExpandableListViewSubjectCenterCharterDesc = (ExpandableListView) findViewById(R.id.expandablelistview_subject_center_charter_desc);
		mExpandableListViewSubjectCenterCharterDesc.setOnItemClickListener(this);
		mExpandableListViewSubjectCenterCharterDesc.setOnGroupClickListener(this);
		mExpandableListViewSubjectCenterCharterDesc.setOnChildClickListener(this);
		mExpandableListViewSubjectCenterCharterDesc.setIndicatorBounds(-100, -100);
		mExpandableListViewSubjectCenterCharterDesc.setOnGroupExpandListener( new OnGroupExpandListener() {  
		    public void onGroupExpand(int groupPosition) {  
		        for (int i = 0; i < mListSchoolNamesCharterDesc .size(); i++) {  
		            if (groupPosition != i) {// 关闭其他分组   
		            	mExpandableListViewSubjectCenterCharterDesc.collapseGroup(i);  
		            }  
		        }  
		    }  
		});  
		mExpandableListViewSubjectCenterAsc = (ExpandableListView) findViewById(R.id.expandablelistview_subject_center_asc);
		mExpandableListViewSubjectCenterAsc.setOnItemClickListener(this);
		mExpandableListViewSubjectCenterAsc.setOnGroupClickListener(this);
		mExpandableListViewSubjectCenterAsc.setOnChildClickListener(this);
		mExpandableListViewSubjectCenterAsc.setIndicatorBounds(-100, -100);
		mExpandableListViewSubjectCenterAsc.setOnGroupExpandListener( new OnGroupExpandListener() {  
		    public void onGroupExpand(int groupPosition) {  
		        for (int i = 0; i < mListSchoolNamesCharterDesc .size(); i++) {  
		            if (groupPosition != i) {// 关闭其他分组   
		            	mExpandableListViewSubjectCenterAsc.collapseGroup(i);  
		            }  
		        }  
		    }  
		}); 
	}

	/**
	 * Plain item clicks start SubjectDetailActivity with no SUBJECTID extra; child rows go through
	 * onChildClick instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent();
		intent.setClass(this, SubjectDetailActivity.class);
		startActivity(intent);

	}

	/**
	 * The filter icon and button both open SubjectFilterActivity for a result; a RESULT_OK return
	 * reruns the query in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.imageview_filter:
		case R.id.button_filter:
			Intent intent = new Intent();
			intent.setClass(this, SubjectFilterActivity.class);
			startActivityForResult(intent, REFRESH_VIEW);
			break;
		// Rank header: only the visible view, the highlight and the arrow change here.
		case R.id.textview_school_sort:
			resetTitleViewBackground();
			mLinearLayoutSchoolSort
					.setBackgroundResource(R.drawable.textview_subject_center_title_select_bg);
			// Toggles between 1 and 0; from the initial 1 the first tap gives 0, which shows the
			// reversed-rank Asc view, and the second tap returns to the default view.
			schoolSortFlag = (schoolSortFlag != 0 ? 0 : 1);
			if (schoolSortFlag == 0) {
				orderBy = "Times_sort2 desc";
				this.mExpandableListViewSubjectCenter.setVisibility(View.GONE);
				this.mExpandableListViewSubjectCenterCharter.setVisibility(View.GONE);
				this.mExpandableListViewSubjectCenterAsc.setVisibility(View.VISIBLE);
				this.mExpandableListViewSubjectCenterCharterDesc.setVisibility(View.GONE);
			} else {
				orderBy = "Times_sort2 asc";
				this.mExpandableListViewSubjectCenter.setVisibility(View.VISIBLE);
				this.mExpandableListViewSubjectCenterCharter.setVisibility(View.GONE);
				this.mExpandableListViewSubjectCenterAsc.setVisibility(View.GONE);
				this.mExpandableListViewSubjectCenterCharterDesc.setVisibility(View.GONE);
			}
			setTopSortDrawable(0);
			break;
		// Letter header: again only the visible view changes; orderBy is read only by
		// QueryByChangeSortThread.
		case R.id.textview_school_name_first_char:
			resetTitleViewBackground();
			mLinearLayoutSchoolNameFirstChar
					.setBackgroundResource(R.drawable.textview_subject_center_title_select_bg);
			// From the initial 1 the first tap gives 0 and shows the E_letter-ascending view; the
			// next gives 1 and shows the reversed CharterDesc view.
			firstCharFlag = (firstCharFlag == 0 ? 1 : 0);
			if (firstCharFlag == 0) {
				orderBy = "E_letter desc";
				this.mExpandableListViewSubjectCenterCharter.setVisibility(View.VISIBLE);
				this.mExpandableListViewSubjectCenter.setVisibility(View.GONE);
				this.mExpandableListViewSubjectCenterAsc.setVisibility(View.GONE);
				this.mExpandableListViewSubjectCenterCharterDesc.setVisibility(View.GONE);
			} else {
				orderBy = "E_letter asc";
				this.mExpandableListViewSubjectCenterCharter.setVisibility(View.GONE);
				this.mExpandableListViewSubjectCenter.setVisibility(View.GONE);
				this.mExpandableListViewSubjectCenterAsc.setVisibility(View.GONE);
				this.mExpandableListViewSubjectCenterCharterDesc.setVisibility(View.VISIBLE);
			}
			// Index 1 selects the letter header for the arrow update, as 0 does for the rank case
			// above.
			setTopSortDrawable(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Only a RESULT_OK return from the filter screen swaps to the filtered header and starts a
	 * fresh query thread; a cancel leaves the current lists as they are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REFRESH_VIEW:
			if (resultCode == RESULT_OK) {
				mLinearLayoutHadFilter.setVisibility(View.VISIBLE);
				mLinearLayoutNoFilter.setVisibility(View.GONE);
				new QuerySchoolCenterThread().start();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps the tapped row back to a subject by picking the name list that backs the clicked view
	 * and reading mHashMapSubjects by that school name. For example, child 2 of group 0 in the
	 * letter view reads mListSchoolNamesCharter.get(0) and takes element 2 of its subject list.
	 * Any lookup failure is printed and no screen opens.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
			Intent intent=new Intent();
			switch (parent.getId()) {
			case R.id.expandablelistview_subject_center_charter:
				intent.setClass(this, SubjectDetailActivity.class);
				final Subject subject=mHashMapSubjects.get(mListSchoolNamesCharter.get(groupPosition)).get(childPosition);
				System.out.println("****intent put subject id="+subject.getSubjectId());
				intent.putExtra("SUBJECTID",subject.getSubjectId() );
				startActivity(intent);
				break;
			case R.id.expandablelistview_subject_center_charter_desc:
				intent.setClass(this, SubjectDetailActivity.class);
				final Subject subjectCharterDesc=mHashMapSubjects.get(mListSchoolNamesCharterDesc.get(groupPosition)).get(childPosition);
				System.out.println("****intent put subject id="+subjectCharterDesc.getSubjectId());
				intent.putExtra("SUBJECTID",subjectCharterDesc.getSubjectId() );
				startActivity(intent);
				break;
			case R.id.expandablelistview_subject_center_asc:
				intent.setClass(this, SubjectDetailActivity.class);
				final Subject subjectAsc=mHashMapSubjects.get(mListSchoolNamesAsc.get(groupPosition)).get(childPosition);
				System.out.println("****intent put subject id="+subjectAsc.getSubjectId());
				intent.putExtra("SUBJECTID",subjectAsc.getSubjectId() );
				startActivity(intent);
				break;
			case R.id.expandablelistview_subject_center:
				intent.setClass(this, SubjectDetailActivity.class);
				final Subject subjectDefault=mHashMapSubjects.get(mListSchoolNames.get(groupPosition)).get(childPosition);
				System.out.println("****intent put subject id="+subjectDefault.getSubjectId());
				intent.putExtra("SUBJECTID",subjectDefault.getSubjectId() );
				startActivity(intent);
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the click unconsumed.
		return false;
	}

	/**
	 * Returning false lets the list view expand or collapse the group itself.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	/**
	 * 查询学校中心信息
	 * */
	private class QuerySchoolCenterThread extends Thread {

		/**
		 * Makes two passes over cmsware_publish_3 with the same WHERE text: the first, by numeric
		 * rank, fills the default and reversed-rank lists and loads every school's subjects; the
		 * second, by E_letter, fills the letter lists and reuses the subject map from the first.
		 * Each pass has its own try block, so a failure in the first still lets the second run and
		 * the closing messages post.
		 */
		@Override
		public void run() {
			super.run();
			// The dialog itself is built on the main thread by myHandler; this thread only sends
			// the text.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj ="数据查询中...";
			myHandler.sendMessage(msg);
			try {
				// Everything from the previous run, the count included, is cleared first so totals
				// do not carry over.
				mListSchoolIds.clear();
				mListSchoolNames.clear();
				mHashMapSubjects.clear();
				mListSchoolEnglishNames.clear();
				mListSchoolSorts.clear();
				subjectCount = 0;
				mListSchoolIdsAsc.clear();
				mListSchoolNamesAsc.clear();
				mListSchoolEnglishNamesAsc.clear();
				mListSchoolSortsAsc.clear();
				// Each filter block appends its clause after ' and ', so the clauses combine; an
				// empty selection, or one containing the 全部 entry, adds nothing for that field.
				String selectArgsString="";
				select = "";
				selectArgs = null;
				if (SubjectFilterActivity.mListBelongAreaChoose != null
						&& SubjectFilterActivity.mListBelongAreaChoose.size() > 0) {
					if (!SubjectFilterActivity.mListBelongAreaChoose.contains("全部")) {
						if (!select.equals("")) {
							select += " and ";
						}
						// Values are wrapped in single quotes and joined through List.toString
						// with the brackets turned into parentheses; choices A and B give ('A',
						// 'B') and the clause ' Area in ('A', 'B')'. The values go into the SQL
						// text directly.
						final List<String> mListArea=new ArrayList<String>();
						for (int i = 0; i < SubjectFilterActivity.mListBelongAreaChoose.size(); i++) {
							mListArea.add(("'"+SubjectFilterActivity.mListBelongAreaChoose.get(i)+"'"));
						}
						String areas=mListArea.toString().replace("[", "(").replace("]", ")");
						System.out.println("***area in="+areas);
						// On Android the default charset is UTF-8, so this round trip through
						// bytes leaves the text unchanged.
						areas=new String(areas.getBytes(), "UTF-8");
						select += " Area in " + areas;
					}
				}
				// Same quoting and joining as the area filter, on the S_Name column.
				if (SubjectFilterActivity.mListBelongSchoolChoose != null
						&& SubjectFilterActivity.mListBelongSchoolChoose.size() > 0) {
					if (!SubjectFilterActivity.mListBelongSchoolChoose.contains("全部")) {
						if (!select.equals("")) {
							select += " and ";
						}
						final List<String> mListSchool=new ArrayList<String>();
						for (int i = 0; i < SubjectFilterActivity.mListBelongSchoolChoose.size(); i++) {
							mListSchool.add(("'"+SubjectFilterActivity.mListBelongSchoolChoose.get(i)+"'"));
						}
						String schools=mListSchool.toString().replace("[", "(").replace("]", ")");
						System.out.println("***belong school in="+schools);
						schools=new String(schools.getBytes(), "UTF-8");
						select += " S_Name in " + schools;
					}
				}
				// Same pattern again, on the City column.
				if (SubjectFilterActivity.mListChooseCity != null
						&& SubjectFilterActivity.mListChooseCity.size() > 0) {
					if (!SubjectFilterActivity.mListChooseCity.contains("全部")) {
						if (!select.equals("")) {
							select += " and ";
						}
						final List<String> mListCity=new ArrayList<String>();
						for (int i = 0; i < SubjectFilterActivity.mListChooseCity.size(); i++) {
							mListCity.add(("'"+SubjectFilterActivity.mListChooseCity.get(i)+"'"));
						}
						String citys=mListCity.toString().replace("[", "(").replace("]", ")");
						System.out.println("***citys in="+citys);
						citys=new String(citys.getBytes(), "UTF-8");
						select += " City in " + citys;
					}
				}
				// Rank choices are ORed inside one parenthesised group, which is then ANDed with
				// the other filters.
				if (SubjectFilterActivity.mListChooseSort != null
						&& SubjectFilterActivity.mListChooseSort.size() > 0) {
					if (!SubjectFilterActivity.mListChooseSort.contains("全部")) {
						String tmpSelect="";
						String tmpSelectArgsString="";
						for (int i = 0; i < SubjectFilterActivity.mListChooseSort.size(); i++) {
							// This choice matches only the marker rank 99999999, which the group
							// rows display as 无.
							if (SubjectFilterActivity.mListChooseSort.get(i).equals("未计入排名")) {
								if(!tmpSelectArgsString.equals("")){
									tmpSelectArgsString+=",";
								}
								if(!tmpSelect.equals("")){
									tmpSelect+=" OR ";
								}
								tmpSelect+=" Times_sort2 = 99999999 ";
								tmpSelectArgsString+="99999999";
							} else if (SubjectFilterActivity.mListChooseSort.get(i).equals("100以后")) {
								if(!tmpSelectArgsString.equals("")){
									tmpSelectArgsString+=",";
								}
								if(!tmpSelect.equals("")){
									tmpSelect+=" OR ";
								}
								// Ranks above 100, with the 99999999 marker excluded.
								tmpSelect+=" (Times_sort2 > 100 AND Times_sort2 != 99999999)";
								tmpSelectArgsString+="100,99999999";
							}  else {
								if(!tmpSelectArgsString.equals("")){
									tmpSelectArgsString+=",";
								}
								if(!tmpSelect.equals("")){
									tmpSelect+=" OR ";
								}
								// Any other choice is read as 'low-high'; '11-20' gives
								// (Times_sort2 >= 11 AND Times_sort2 <= 20). A choice without a
								// dash makes timessort[1] throw, which the outer catch prints,
								// ending the first pass.
								final String[] timessort = SubjectFilterActivity.mListChooseSort
										.get(i).split("-");
								tmpSelect+=" (Times_sort2 >= " + timessort[0] + " AND "
										+ "Times_sort2 <= " + timessort[1]+")";
								tmpSelectArgsString+=timessort[0]+","+timessort[1];
							}
						}//end of for
						// With '1-10' chosen and then the unranked choice, spacing aside, the
						// group appended is ( (Times_sort2 >= 1 AND Times_sort2 <= 10) OR
						// Times_sort2 = 99999999 ).
						if(tmpSelect!=null&&!tmpSelect.equals("")) {
							System.out.println("****sort ="+tmpSelect+",args="+tmpSelectArgsString);
							if (!select.equals("")) {
								select += " and ";
							}
							select+=" ( "+tmpSelect+")";
							if(!selectArgsString.equals("")){
								selectArgsString+=",";
							}
							selectArgsString+=tmpSelectArgsString;
						}
					}
				}
				// The collected bounds are split on commas; the example above gives {1, 10,
				// 99999999}.
				if(!selectArgsString.equals("")){
					selectArgs=selectArgsString.split(",");
				}
				if(select!=null&&!select.equals("")){
					System.out.println("***select="+select);
				}
				// Times_sort is cast to a number and aliased Times_sort2 so rank filtering and
				// ordering compare numerically, with '9' before '10' rather than after it as text;
				// the WHERE text refers to this alias.
				if(select!=null) {
					mCursorSchoolCenter = sdb.query("cmsware_publish_3",
							new String[]{" cast(Times_sort as number) as Times_sort2 ", "*"}, select, null, null, null, " Times_sort2 asc ");
				}else{
					mCursorSchoolCenter = sdb.query("cmsware_publish_3",
							new String[]{" cast(Times_sort as number) as Times_sort2 ", "*"}, null, null, null, null, " Times_sort2 asc ");
				}
				System.out.println("***school center size="+mCursorSchoolCenter.getCount());
				// Each row is appended to the default lists and inserted at index 0 of the Asc
				// lists, so schools read by rank as A, B, C end up in the Asc lists as C, B, A.
				if (mCursorSchoolCenter != null) {
					mCursorSchoolCenter.moveToFirst();
					while (!mCursorSchoolCenter.isAfterLast()) {
						mListSchoolNames.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("S_Name")));
						mListSchoolIds.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("IndexID")));
						mListSchoolEnglishNames.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("E_Name")));
						mListSchoolSorts.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("Times_Pm")));
						mListSchoolNamesAsc.add(0,mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("S_Name")));
						mListSchoolIdsAsc.add(0,mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("IndexID")));
						mListSchoolEnglishNamesAsc.add(0,mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("E_Name")));
						mListSchoolSortsAsc.add(0,mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("Times_Pm")));
						mCursorSchoolCenter.moveToNext();
					}
				}//end of if
				// Lets the result bar show the school total before any subjects are loaded.
				myHandler.sendEmptyMessage(REFRESH_RESULT_VIEW);
				// One subject query per school, matched on the IndexID read from the school row.
				for (int i = 0; i < mListSchoolIds.size(); i++) {
					if (mCursorSubject != null) {
						mCursorSubject.close();	// 上一所学校的游标读完了
					}
					// With a keyword, a subject must contain it anywhere in Z_Name or Z_E_Name
					// through LIKE '%keyword%', and rows whose IndexID is '0' are left out.
					if(SubjectFilterActivity.keywordSchoolName!=null&&!SubjectFilterActivity.keywordSchoolName.equals("")){
						mCursorSubject = sdb.query("cmsware_publish_4", null, 
								" SchoolID = ?  and IndexID != ? AND (Z_Name like ? or Z_E_Name like ?)",
								new String[] {mListSchoolIds.get(i),"0","%"+SubjectFilterActivity.keywordSchoolName+"%","%"+SubjectFilterActivity.keywordSchoolName+"%"}, null, null, null);
					}else{
						mCursorSubject = sdb.query("cmsware_publish_4", null, " SchoolID = ? ",
								new String[] { mListSchoolIds.get(i) }, null, null, null);
					}
					mCursorSubject.moveToFirst();
					// 如果项目方向数据无数据则 只显示分组
					final ArrayList<Subject> subjects = new ArrayList<Subject>();
					// An empty list is stored before reading so every school has a map entry; the
					// removal loops below call size() on these entries and drop schools that stay
					// empty.
					mHashMapSubjects.put(mListSchoolNames.get(i), subjects);
					while (!mCursorSubject.isAfterLast()) {
						// When directions are chosen and 全部 is not among them, a subject is kept
						// only if one of its seven ProDire columns equals a chosen direction;
						// otherwise the cursor advances and the row is neither built nor counted.
						if(SubjectFilterActivity.mListSubjectDirectionChoose!=null&&SubjectFilterActivity.mListSubjectDirectionChoose.size()>0){
							if(!SubjectFilterActivity.mListSubjectDirectionChoose.contains("全部")){
								//如果包含 其他的项目方向分类
								//则最少 这条子项目记录的6个项目方向分类其中一项 要与其中的某个 项目方向分类对应上才能 显示
								String proDire=mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire"));
								String proDire01=mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire01"));
								String proDire02=mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire02"));
								String proDire03=mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire03"));
								String proDire04=mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire04"));
								String proDire05=mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire05"));
								String proDire06=mCursorSubject.getString(mCursorSubject.getColumnIndex("ProDire06"));
								if(SubjectFilterActivity.mListSubjectDirectionChoose.contains(proDire)
										||SubjectFilterActivity.mListSubjectDirectionChoose.contains(proDire01)
										||SubjectFilterActivity.mListSubjectDirectionChoose.contains(proDire02)
										||SubjectFilterActivity.mListSubjectDirectionChoose.contains(proDire03)
										||SubjectFilterActivity.mListSubjectDirectionChoose.contains(proDire04)
										||SubjectFilterActivity.mListSubjectDirectionChoose.contains(proDire05)
										||SubjectFilterActivity.mListSubjectDirectionChoose.contains(proDire06)){
									System.out.println("*****pro dire found");
								}else{
									mCursorSubject.moveToNext();
									continue;
								}
							}
						}
						
						// Counted only after the direction check, so the total matches the
						// children the lists can show.
						subjectCount += 1;
						final Subject subject = new Subject();
						subject.setChineseName(mCursorSubject
								.getString(mCursorSubject
										.getColumnIndex("Z_Name")));
						subject.setEnglishName(mCursorSubject
								.getString(mCursorSubject
										.getColumnIndex("Z_E_Name")));
						subject.setSubjectId(mCursorSubject.getString(mCursorSubject
										.getColumnIndex("IndexID")));
						// Degree types come from seven columns, DegreeType through DegreeType06;
						// null, empty and 无 values are skipped, so a subject ends with zero to
						// seven entries.
						String degreeType = null;
						degreeType = mCursorSubject.getString(mCursorSubject
								.getColumnIndex("DegreeType"));
						if (degreeType != null && !degreeType.equals("")
								&& !degreeType.equals("无")) {
							subject.getmListDegreeTypes().add(degreeType);
						}
						degreeType = mCursorSubject.getString(mCursorSubject
								.getColumnIndex("DegreeType01"));
						if (degreeType != null && !degreeType.equals("")
								&& !degreeType.equals("无")) {
							subject.getmListDegreeTypes().add(degreeType);
						}
						degreeType = mCursorSubject.getString(mCursorSubject
								.getColumnIndex("DegreeType02"));
						if (degreeType != null && !degreeType.equals("")
								&& !degreeType.equals("无")) {
							subject.getmListDegreeTypes().add(degreeType);
						}
						degreeType = mCursorSubject.getString(mCursorSubject
								.getColumnIndex("DegreeType03"));
						if (degreeType != null && !degreeType.equals("")
								&& !degreeType.equals("无")) {
							subject.getmListDegreeTypes().add(degreeType);
						}
						degreeType = mCursorSubject.getString(mCursorSubject
								.getColumnIndex("DegreeType04"));
						if (degreeType != null && !degreeType.equals("")
								&& !degreeType.equals("无")) {
							subject.getmListDegreeTypes().add(degreeType);
						}
						degreeType = mCursorSubject.getString(mCursorSubject
								.getColumnIndex("DegreeType05"));
						if (degreeType != null && !degreeType.equals("")
								&& !degreeType.equals("无")) {
							subject.getmListDegreeTypes().add(degreeType);
						}
						degreeType = mCursorSubject.getString(mCursorSubject
								.getColumnIndex("DegreeType06"));
						if (degreeType != null && !degreeType.equals("")
								&& !degreeType.equals("无")) {
							subject.getmListDegreeTypes().add(degreeType);
						}
						
						// The entry always exists here because of the put before the cursor loop,
						// so the else branch is not reached in this flow.
						if (mHashMapSubjects.containsKey(mListSchoolNames.get(i))) {
							final ArrayList<Subject> subjectList = mHashMapSubjects
									.get(mListSchoolNames.get(i));
							subjectList.add(subject);
						} else {
							final ArrayList<Subject> subjectList = new ArrayList<Subject>();
							subjectList.add(subject);
							System.out.println("********add key="+mListSchoolNames.get(i));
							mHashMapSubjects.put(mListSchoolNames.get(i),
									subjectList);
						}
						mCursorSubject.moveToNext();
					}
					// Refreshes the running totals once per school.
					myHandler.sendEmptyMessage(REFRESH_RESULT_VIEW);
				}
				// 去除要过滤掉的 无子项目 的学校数据
				for (int i = 0; i < mListSchoolNames.size(); i++) {
					// Removing at i shifts the next school into slot i, so i-- makes the loop
					// check that slot again; all four parallel lists lose the same index to stay
					// aligned.
					if (mHashMapSubjects.get(mListSchoolNames.get(i))
							.size() < 1) {
						mListSchoolNames.remove(i);
						mListSchoolIds.remove(i);
						mListSchoolEnglishNames.remove(i);
						mListSchoolSorts.remove(i);
						i--;
					}
				}
				// Same pruning for the reversed-rank lists, which hold the same schools in the
				// opposite order.
				for (int i = 0; i < mListSchoolNamesAsc.size(); i++) {
					if (mHashMapSubjects.get(mListSchoolNamesAsc.get(i))
							.size() < 1) {
						mListSchoolNamesAsc.remove(i);
						mListSchoolIdsAsc.remove(i);
						mListSchoolEnglishNamesAsc.remove(i);
						mListSchoolSortsAsc.remove(i);
						i--;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Second pass; it clears only the letter lists and keeps mHashMapSubjects and
			// subjectCount from the first pass.
			try {
				mListSchoolIdsCharter.clear();
				mListSchoolNamesCharter.clear();
				mListSchoolEnglishNamesCharter.clear();
				mListSchoolSortsCharter.clear();
				mListSchoolIdsCharterDesc.clear();
				mListSchoolNamesCharterDesc.clear();
				mListSchoolEnglishNamesCharterDesc.clear();
				mListSchoolSortsCharterDesc.clear();
				if(select!=null&&!select.equals("")){
					System.out.println("***select="+select);
				}
				// Same WHERE text and columns as the first query, ordered by E_letter ascending.
				if(select!=null) {
					mCursorSchoolCenter = sdb.query("cmsware_publish_3",
							new String[]{" cast(Times_sort as number) as Times_sort2 ", "*"}, select, null, null, null, " E_letter asc");
				}else{
					mCursorSchoolCenter = sdb.query("cmsware_publish_3",
							new String[]{" cast(Times_sort as number) as Times_sort2 ", "*"}, null, null, null, null, " E_letter asc");
				}
				System.out.println("***school center size="+mCursorSchoolCenter.getCount());
				if (mCursorSchoolCenter != null) {
					mCursorSchoolCenter.moveToFirst();
					while (!mCursorSchoolCenter.isAfterLast()) {
						mListSchoolNamesCharter.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("S_Name")));
						mListSchoolIdsCharter.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("IndexID")));
						mListSchoolEnglishNamesCharter.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("E_Name")));
						mListSchoolSortsCharter.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("Times_Pm")));
						// Index-0 inserts again build the reversed-letter order in the CharterDesc
						// lists.
						mListSchoolNamesCharterDesc.add(0,mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("S_Name")));
						mListSchoolIdsCharterDesc.add(0,mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("IndexID")));
						mListSchoolEnglishNamesCharterDesc.add(0,mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("E_Name")));
						mListSchoolSortsCharterDesc.add(0,mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("Times_Pm")));
						mCursorSchoolCenter.moveToNext();
					}
				}
				// 去除要过滤掉的 无子项目 的学校数据
				for (int i = 0; i < mListSchoolNamesCharter.size(); i++) {
					// Relies on the first pass having stored an entry for every school this query
					// returns, which holds when both passes use the same select.
					if (mHashMapSubjects.get(mListSchoolNamesCharter.get(i))
							.size() < 1) {
						mListSchoolNamesCharter.remove(i);
						mListSchoolIdsCharter.remove(i);
						mListSchoolEnglishNamesCharter.remove(i);
						mListSchoolSortsCharter.remove(i);
						i--;
					}
				}
				for (int i = 0; i < mListSchoolNamesCharterDesc.size(); i++) {
					if (mHashMapSubjects.get(mListSchoolNamesCharterDesc.get(i))
							.size() < 1) {
						mListSchoolNamesCharterDesc.remove(i);
						mListSchoolIdsCharterDesc.remove(i);
						mListSchoolEnglishNamesCharterDesc.remove(i);
						mListSchoolSortsCharterDesc.remove(i);
						i--;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Totals are posted first and the dismissal right after; the adapter rebuild is
			// delayed one second, so it runs after the dialog is gone.
			myHandler.sendEmptyMessage(SHOW_FILTER_RESULT);
			myHandler.sendEmptyMessageDelayed(ONLY_NOTIFY_LISTVIEW, 1000);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	/**
	 * 按从高到低排序 或 按从低到高排序 查询数据
	 * */
	private class QueryByChangeSortThread extends Thread {

		/**
		 * Re-reads only the default rank lists with the current select and orderBy, leaving the
		 * subject map, the count and the other three list sets untouched.
		 */
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);

			try {
				mListSchoolIds.clear();
				mListSchoolNames.clear();
				mListSchoolEnglishNames.clear();
				mListSchoolSorts.clear();
				if(select!=null&&!select.equals("")){
					System.out.println("***select="+select);
				}
				if(select!=null) {
					mCursorSchoolCenter = sdb.query("cmsware_publish_3",
							new String[]{" cast(Times_sort as number) as Times_sort2 ", "*"}, select, null, null, null, orderBy);
				}else{
					mCursorSchoolCenter = sdb.query("cmsware_publish_3",
							new String[]{" cast(Times_sort as number) as Times_sort2 ", "*"}, null, null, null, null, orderBy);
				}
				System.out.println("***school center size="+mCursorSchoolCenter.getCount());
				if (mCursorSchoolCenter != null) {
					mCursorSchoolCenter.moveToFirst();
					while (!mCursorSchoolCenter.isAfterLast()) {
						mListSchoolNames.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("S_Name")));
						mListSchoolIds.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("IndexID")));
						mListSchoolEnglishNames.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("E_Name")));
						mListSchoolSorts.add(mCursorSchoolCenter.getString(mCursorSchoolCenter.getColumnIndex("Times_Pm")));
						mCursorSchoolCenter.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 延迟发送handler消息进行数据适配
			myHandler.removeMessages(NOTIFY_LISTVIEW);
			// Pending rebuilds are removed first so repeated runs lead to a single rebuild, posted
			// two seconds later.
			myHandler.sendEmptyMessageDelayed(NOTIFY_LISTVIEW, 2000);
			// 延迟发送handler消息，关闭对话框
			try {
				// Sleeping the same two seconds keeps the dialog up until about when the rebuild
				// runs.
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Expandable adapter over the letter-ordered lists that reads the activity's fields directly:
	 * groups are schools from mListSchoolNamesCharter and children come from mHashMapSubjects
	 * under the group's school name. Errors inside each method are printed and turned into null, 0
	 * or a partly filled row.
	 */
	public class MyExpandableListAdapterCharter22 extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			try {
				final ArrayList<Subject> subjects = mHashMapSubjects.get(groupPosition);
				return subjects.get(childPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Ids are plain positions, for children here and for groups in getGroupId.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			try {
				// Subject count for the school at this position; a missing entry throws on size()
				// and the catch returns 0.
				if (mHashMapSubjects.get(mListSchoolNamesCharter.get(groupPosition)) == null) {
					System.out.println("***hash map project direction get is null");
				}
				return mHashMapSubjects
						.get(mListSchoolNamesCharter.get(groupPosition)).size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Reuses convertView when the list passes one in, otherwise inflates the child row
			// layout.
			View view = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.list_item_project_direction_subject, null);
			} else {
				view = convertView;
			}
			try {
				TextView textViewEnglishName = (TextView) view
						.findViewById(R.id.textview_item_subject_english_name);
				TextView mTextViewChineseName = (TextView) view
						.findViewById(R.id.textview_item_subject_chinese_name);
				TextView mTextViewDegreeType = (TextView) view
						.findViewById(R.id.textview_degreetype);
				final Subject subject = mHashMapSubjects
						.get(mListSchoolNamesCharter.get(groupPosition)).get(childPosition);
				textViewEnglishName.setText(subject.getEnglishName());
				mTextViewChineseName.setText(subject.getChineseName());
				// Strips the brackets from List.toString and turns commas into slashes, so [MSc,
				// MA] shows as 'MSc/ MA', keeping the space after each comma.
				mTextViewDegreeType.setText(subject.getmListDegreeTypes()
						.toString().replace("[", "").replace("]", "")
						.replace(",", "/"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			try {
				return mListSchoolNamesCharter.get(groupPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			try {
				// Uses the smaller of the school list size and the map size; before any query both
				// are 0.
				return Math.min(mListSchoolNamesCharter.size(), mHashMapSubjects
						.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_project_direction,
						null);
			} else {
				view = convertView;
			}
			try {
				TextView textViewSchoolChineseName = (TextView) view
						.findViewById(R.id.textview_item_chinese_name);
				textViewSchoolChineseName.setText(getGroup(groupPosition)
						.toString());
				TextView textViewProjectTotal = (TextView) view
						.findViewById(R.id.textview_item_total);
				// The count column shows the size of that school's subject list as text.
				textViewProjectTotal.setText(mHashMapSubjects.get(
						mListSchoolNamesCharter.get(groupPosition)).size() + "");
				
				TextView textViewSchoolEnglishName = (TextView) view
				.findViewById(R.id.textview_item_project_direction);
				TextView textViewSchoolSort=(TextView) view
				.findViewById(R.id.textview_item_sort);
				textViewSchoolEnglishName.setText(mListSchoolEnglishNamesCharter.get(groupPosition));
				String sort=mListSchoolSortsCharter.get(groupPosition);
				// The marker rank 99999999 is shown as 无 instead of the number.
				if("99999999".equals(sort)){
					sort="无";
				}
				textViewSchoolSort.setText(sort);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Reported stable even though the ids are positions.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}


		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// A null observer is ignored instead of being passed to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}
	
	/**
	 * Same adapter as MyExpandableListAdapterCharter22, backed instead by the default rank-ordered
	 * lists mListSchoolNames, mListSchoolEnglishNames and mListSchoolSorts.
	 */
	public class MyExpandableListAdapter22 extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			try {
				final ArrayList<Subject> subjects = mHashMapSubjects.get(groupPosition);
				return subjects.get(childPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			try {
				// Same missing-entry handling as the letter adapter: the size() call throws and 0
				// is returned.
				if (mHashMapSubjects.get(mListSchoolNames.get(groupPosition)) == null) {
					System.out.println("***hash map project direction get is null");
				}
				return mHashMapSubjects
						.get(mListSchoolNames.get(groupPosition)).size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View view = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.list_item_project_direction_subject, null);
			} else {
				view = convertView;
			}
			try {
				TextView textViewEnglishName = (TextView) view
						.findViewById(R.id.textview_item_subject_english_name);
				TextView mTextViewChineseName = (TextView) view
						.findViewById(R.id.textview_item_subject_chinese_name);
				TextView mTextViewDegreeType = (TextView) view
						.findViewById(R.id.textview_degreetype);
				final Subject subject = mHashMapSubjects
						.get(mListSchoolNames.get(groupPosition)).get(childPosition);
				textViewEnglishName.setText(subject.getEnglishName());
				mTextViewChineseName.setText(subject.getChineseName());
				// Same slash join of degree types as in the letter adapter.
				mTextViewDegreeType.setText(subject.getmListDegreeTypes()
						.toString().replace("[", "").replace("]", "")
						.replace(",", "/"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			try {
				return mListSchoolNames.get(groupPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			try {
				return Math.min(mListSchoolNames.size(), mHashMapSubjects
						.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_project_direction,
						null);
			} else {
				view = convertView;
			}
			try {
				TextView textViewSchoolChineseName = (TextView) view
						.findViewById(R.id.textview_item_chinese_name);
				textViewSchoolChineseName.setText(getGroup(groupPosition)
						.toString());
				TextView textViewProjectTotal = (TextView) view
						.findViewById(R.id.textview_item_total);
				textViewProjectTotal.setText(mHashMapSubjects.get(
						mListSchoolNames.get(groupPosition)).size() + "");
				
				TextView textViewSchoolEnglishName = (TextView) view
				.findViewById(R.id.textview_item_project_direction);
				TextView textViewSchoolSort=(TextView) view
				.findViewById(R.id.textview_item_sort);
				textViewSchoolEnglishName.setText(mListSchoolEnglishNames.get(groupPosition));
				String sort=mListSchoolSorts.get(groupPosition);
				// The marker rank is again displayed as 无.
				if("99999999".equals(sort)){
					sort="无";
				}
				textViewSchoolSort.setText(sort);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}


		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}
	/**
	 * Created during activity construction, so it handles messages on the main thread; every view
	 * and dialog change from the worker threads goes through here. An exception in any case is
	 * printed and the message dropped.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Shows the counts only when select is non-empty, hiding the result bar for an
				// unfiltered list; with no schools it shows the no-result toast layout.
				case REFRESH_VIEW:
					if (mListSchoolNames != null
							&& mListSchoolNames.size() > 0) {
						if (select != null && !select.equals("")) {
							mLinearLayoutFilterResult.setVisibility(View.VISIBLE);
							mTextViewFilterSchoolResult.setText(mListSchoolNames.size()+"");
							mTextViewFilterSubjectResult.setText(subjectCount+"");
						} else {
							mLinearLayoutFilterResult.setVisibility(View.GONE);
						}
					} else {
						Utils.showTostView(SubjectCenterActivity.this, R.layout.filter_no_result);
					}
					break;
				// Builds a fresh SubjectCenterExpandableListAdapter for each of the four views
				// from its own parallel list set, all sharing mHashMapSubjects. Nothing is rebuilt
				// when the default list is empty, so the views keep their previous adapters.
				case ONLY_NOTIFY_LISTVIEW:
					synchronized (lock) {
						try {
							if (mListSchoolNames != null
									&& mListSchoolNames.size() > 0) {
								myExpandableListAdapter=null;
								myExpandableListAdapter=new SubjectCenterExpandableListAdapter(SubjectCenterActivity.this, mHashMapSubjects, mListSchoolNames,mListSchoolEnglishNames,mListSchoolSorts, mListSchoolIds);
								mExpandableListViewSubjectCenter.setAdapter(myExpandableListAdapter);
								myExpandableListAdapterCharter = null;
								myExpandableListAdapterCharter=new SubjectCenterExpandableListAdapter(SubjectCenterActivity.this, mHashMapSubjects, mListSchoolNamesCharter,mListSchoolEnglishNamesCharter,mListSchoolSortsCharter, mListSchoolIdsCharter);
								mExpandableListViewSubjectCenterCharter.setAdapter(myExpandableListAdapterCharter);
								myExpandableListAdapterAsc = null;
								myExpandableListAdapterAsc=new SubjectCenterExpandableListAdapter(SubjectCenterActivity.this, mHashMapSubjects, mListSchoolNamesAsc,mListSchoolEnglishNamesAsc,mListSchoolSortsAsc, mListSchoolIdsAsc);
								mExpandableListViewSubjectCenterAsc.setAdapter(myExpandableListAdapterAsc);
								myExpandableListAdapterCharterDesc = null;
								myExpandableListAdapterCharterDesc=new SubjectCenterExpandableListAdapter(SubjectCenterActivity.this, mHashMapSubjects, mListSchoolNamesCharterDesc,mListSchoolEnglishNamesCharterDesc,mListSchoolSortsCharterDesc, mListSchoolIdsCharterDesc);
								mExpandableListViewSubjectCenterCharterDesc.setAdapter(myExpandableListAdapterCharterDesc);
							
							} 
							// Final totals; unlike NOTIFY_LISTVIEW, this case shows no toast when
							// the list is empty.
							if (mListSchoolNames != null
									&& mListSchoolNames.size() > 0) {
								mLinearLayoutFilterResult.setVisibility(View.VISIBLE);
								mTextViewFilterSchoolResult.setText(mListSchoolNames.size()+"");
								mTextViewFilterSubjectResult.setText(subjectCount+"");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// Any existing dialog is dismissed and dropped before a new one is made, so only
				// one shows at a time; it cannot be cancelled by the user, only by
				// DISMISS_PROGRESS_DIALOG.
				case SHOW_PROGRESS_DIALOG:
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					// Indeterminate, with the text taken from msg.obj.
					mProgressDialog = new ProgressDialog(SubjectCenterActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					String message =(String)msg.obj;
					mProgressDialog.setMessage(message);
					mProgressDialog.show();
					mProgressDialog.getWindow().setGravity(Gravity.CENTER);
					break;
				// Does nothing when no dialog exists or it is already hidden.
				case DISMISS_PROGRESS_DIALOG:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;
				// Shows the totals even when no school matched, unlike REFRESH_RESULT_VIEW.
				case SHOW_FILTER_RESULT:
					mLinearLayoutFilterResult.setVisibility(View.VISIBLE);
					mTextViewFilterSchoolResult.setText(mListSchoolNames.size()+"");
					mTextViewFilterSubjectResult.setText(subjectCount+"");
					break;
				case REFRESH_RESULT_VIEW://只刷新结果统计数，不刷新列表
					try {
						// While no school has been read yet, the earlier totals stay on screen.
						if (mListSchoolNames != null
								&& mListSchoolNames.size() > 0) {
							mLinearLayoutFilterResult.setVisibility(View.VISIBLE);
							mTextViewFilterSchoolResult.setText(mListSchoolNames.size()+"");
							mTextViewFilterSubjectResult.setText(subjectCount+"");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Same rebuild as ONLY_NOTIFY_LISTVIEW, but an empty default list shows the
				// no-result toast instead of the totals.
				case NOTIFY_LISTVIEW:
					synchronized (lock) {
						if (mListSchoolNames != null
								&& mListSchoolNames.size() > 0) {
							myExpandableListAdapter=null;
							myExpandableListAdapter=new SubjectCenterExpandableListAdapter(SubjectCenterActivity.this, mHashMapSubjects, mListSchoolNames,mListSchoolEnglishNames,mListSchoolSorts, mListSchoolIds);
							mExpandableListViewSubjectCenter.setAdapter(myExpandableListAdapter);
							myExpandableListAdapterCharter = null;
							myExpandableListAdapterCharter=new SubjectCenterExpandableListAdapter(SubjectCenterActivity.this, mHashMapSubjects, mListSchoolNamesCharter,mListSchoolEnglishNamesCharter,mListSchoolSortsCharter, mListSchoolIdsCharter);
							mExpandableListViewSubjectCenterCharter.setAdapter(myExpandableListAdapterCharter);
							myExpandableListAdapterAsc = null;
							myExpandableListAdapterAsc=new SubjectCenterExpandableListAdapter(SubjectCenterActivity.this, mHashMapSubjects, mListSchoolNamesAsc,mListSchoolEnglishNamesAsc,mListSchoolSortsAsc, mListSchoolIdsAsc);
							mExpandableListViewSubjectCenterAsc.setAdapter(myExpandableListAdapterAsc);
							myExpandableListAdapterCharterDesc = null;
							myExpandableListAdapterCharterDesc=new SubjectCenterExpandableListAdapter(SubjectCenterActivity.this, mHashMapSubjects, mListSchoolNamesCharterDesc,mListSchoolEnglishNamesCharterDesc,mListSchoolSortsCharterDesc, mListSchoolIdsCharterDesc);
							mExpandableListViewSubjectCenterCharterDesc.setAdapter(myExpandableListAdapterCharterDesc);
						} else {
							Utils.showTostView(SubjectCenterActivity.this, R.layout.filter_no_result);
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Clears both header highlights so that only the header just tapped gets the selected
	 * background.
	 */
	private void resetTitleViewBackground() {
		mLinearLayoutSchoolSort.setBackgroundDrawable(null);
		mLinearLayoutSchoolNameFirstChar.setBackgroundDrawable(null);
	}

	/**
	 * 设置标题 排序 图标 是递增还是递减
	 * */
	private void setTopSortDrawable(int postion) {
		// Both headers first get the neutral sort icon; then the one at postion 0 (rank) or 1
		// (letter) gets an up arrow when its flag is 0 and a down arrow when it is 1.
		try {
			mTextViewSchoolSort.setCompoundDrawablesWithIntrinsicBounds(null,
					null, getResources().getDrawable(
							R.drawable.textview_sort_drawable), null);
			mTextViewSchoolNameFirstChar.setCompoundDrawablesWithIntrinsicBounds(null,
					null, getResources().getDrawable(
							R.drawable.textview_sort_drawable), null);
			// Any other postion leaves both headers on the neutral icon.
			switch (postion) {
			case 0:
				if (schoolSortFlag == 0) {
					mTextViewSchoolSort.setCompoundDrawablesWithIntrinsicBounds(
							null, null, getResources().getDrawable(
									R.drawable.textview_sort_drawable_up), null);
				} else {
					mTextViewSchoolSort.setCompoundDrawablesWithIntrinsicBounds(
							null, null, getResources().getDrawable(
									R.drawable.textview_sort_drawable_down), null);
				}
				break;
			case 1:
				if (firstCharFlag == 0) {
					mTextViewSchoolNameFirstChar.setCompoundDrawablesWithIntrinsicBounds(
							null, null, getResources().getDrawable(
									R.drawable.textview_sort_drawable_up), null);
				} else {
					mTextViewSchoolNameFirstChar.setCompoundDrawablesWithIntrinsicBounds(
							null, null, getResources().getDrawable(
									R.drawable.textview_sort_drawable_down), null);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
