/*
 * Lists the subjects one school offers in an expandable list, grouped by direction. onCreate opens
 * the app's uker.db, sets up the list and starts a worker thread. That thread reads the school's
 * rows and builds three shared collections: ContentID to Subject, direction to ContentIDs, and the
 * ordered direction names. The worker reaches the UI only through myHandler, which shows a
 * progress dialog, installs the adapter and then dismisses the dialog, so the adapter reads the
 * collections only after they are filled. Tapping a subject opens SubjectDetailActivity with that
 * subject's id.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evtetec.uker.model.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SchoolDetailSubjectActivity extends Activity implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	// 专业方向
	public static String[] PROJECT_DIRECTION = { "医药学", "商科", "工科", "艺术",
			"经济金融", "社会科学", "自然科学" };

	// ContentID 与科目的map
	private HashMap<String, Subject> mHashMapSubjects = new HashMap<String, Subject>();
	// 专业方向与 ContentID List的map
	private HashMap<String, ArrayList<String>> mHashMapProjectDirection = new HashMap<String, ArrayList<String>>();

	/**
	 * Group order for the adapter: index i is the direction name shown as group i. It is filled
	 * from the HashMap's key set, so group order follows hash iteration, not the database row
	 * order.
	 */
	private List<String> mListProjectDirectios = new ArrayList<String>();

	private ExpandableListView mExpandableListViewSubject;

	/**
	 * Handler message codes; the worker sends SHOW first and REFRESH_VIEW before DISMISS, and the
	 * handler runs them in that order.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;

	private ProgressDialog mProgressDialog;
	
    /**
     * Opened in onCreate and closed in onDestroy; the worker thread queries through it.
     */
    private SQLiteDatabase sdb;
    /**
     * Left open after the query so it lives as long as the activity; onDestroy closes it before
     * sdb.
     */
    private Cursor mCursorSubjectDirection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.school_detail_subject_activity);
		 // The path is built from the package name, so it points at this app's own databases
		 // folder. openOrCreateDatabase creates an empty file if none exists; the later query on a
		 // missing table then throws and is caught in the worker.
		 sdb = SQLiteDatabase.openOrCreateDatabase("/data/data/" + getPackageName() + "/databases/"+"uker.db", null);

		initViews();
		// Loading runs off the UI thread; until REFRESH_VIEW arrives the list has no adapter and
		// shows nothing.
		new QuerySubjectDataThread().start();
	}

	/**
	 * Dismisses a dialog still showing, then closes the cursor before the database that produced
	 * it, and clears both fields so they are not closed twice.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// 查询线程还在跑时离开：关掉对话框，丢掉还没处理的消息
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		myHandler.removeCallbacksAndMessages(null);
		if (mCursorSubjectDirection != null) {
			mCursorSubjectDirection.close();
			mCursorSubjectDirection = null;
		}
		if (sdb != null) {
			sdb.close();
			sdb = null;
		}
	}
	
	private void initViews() {
		mExpandableListViewSubject = (ExpandableListView) findViewById(R.id.expandable_listview_subject);
		mExpandableListViewSubject.setOnGroupClickListener(this);
		mExpandableListViewSubject.setOnChildClickListener(this);
		// Negative bounds put the default group indicator outside the row, so no arrow is drawn.
		mExpandableListViewSubject.setIndicatorBounds(-100, -100);

		// 展开一组时收起其他组
		mExpandableListViewSubject
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapsing every other index keeps at most one group open at a time.
						for (int i = 0; i < mListProjectDirectios.size(); i++) {
							if (groupPosition != i) {
								mExpandableListViewSubject.collapseGroup(i);
							}
						}

					}
				});
	}

	// 刷新视图，显示与关闭进度框
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// myHandler is created while the activity is being built on the main thread, so these
			// cases touch views and dialogs on that thread even though the worker sends the
			// messages.
			switch (msg.what) {
			case REFRESH_VIEW:
				mExpandableListViewSubject
						.setAdapter(new MyExpandableListAdapter());
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any earlier dialog is dismissed and dropped first, so a second SHOW never leaves
				// an orphan dialog on screen.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(
						SchoolDetailSubjectActivity.this);
				mProgressDialog.setIndeterminate(true);
				// Not cancelable, so the user cannot close it by pressing back; only
				// DISMISS_PROGRESS_DIALOG or onDestroy removes it.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				// The window exists only once show() has run, which is why gravity is set after
				// it.
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Fills mHashMapSubjects, mHashMapProjectDirection and mListProjectDirectios, in that order,
	 * then asks the UI thread to refresh. No other code writes these collections.
	 */
	private class QuerySubjectDataThread extends Thread {
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据查询中...";
			myHandler.sendMessage(msg);

			try {
				 // All columns of the table are selected for rows whose SchoolID equals the static
				 // id read from SchoolDetailActivity, passed as a string argument.
				 mCursorSubjectDirection = sdb.query(
						 "cmsware_publish_4", null, " SchoolID = ? ",
						 new String[] {""+SchoolDetailActivity.schoolID}, null, null, null);
				 System.out.println("***school subject count="+mCursorSubjectDirection.getCount());
				 // On an empty result moveToFirst fails and isAfterLast is already true, so the
				 // loop body never runs and no groups appear.
				 mCursorSubjectDirection.moveToFirst();
				 while (!mCursorSubjectDirection.isAfterLast()) {
					
					 // One Subject is built per row; its id comes from IndexID, which is what
					 // onChildClick later passes on.
					 Subject subject = new Subject();
					 subject.setSubjectId
					 (mCursorSubjectDirection.getString(mCursorSubjectDirection.getColumnIndex("IndexID")));
					 subject.setChineseName(mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("Z_Name")));
					 subject.setEnglishName(mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("Z_E_Name")));
					 String degreeType = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("DegreeType"));
					 // Up to seven degree columns are read in the same way; a null, empty or "无"
					 // value is skipped, so the list keeps only the real values in column order.
					 if (degreeType!=null&&!degreeType.equals("")&&!degreeType.equals("无")) {
						 subject.getmListDegreeTypes().add(degreeType);
					 }
					 degreeType = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("DegreeType01"));
					 if (degreeType!=null&&!degreeType.equals("")&&!degreeType.equals("无")) {
						 subject.getmListDegreeTypes().add(degreeType);
					 }
					 degreeType = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("DegreeType02"));
					 if (degreeType!=null&&!degreeType.equals("")&&!degreeType.equals("无")) {
						 subject.getmListDegreeTypes().add(degreeType);
					 }
					 degreeType = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("DegreeType03"));
					 if (degreeType!=null&&!degreeType.equals("")&&!degreeType.equals("无")) {
						 subject.getmListDegreeTypes().add(degreeType);
					 }
					 degreeType = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("DegreeType04"));
					 if (degreeType!=null&&!degreeType.equals("")&&!degreeType.equals("无")) {
						 subject.getmListDegreeTypes().add(degreeType);
					 }
					 degreeType = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("DegreeType05"));
					 if (degreeType!=null&&!degreeType.equals("")&&!degreeType.equals("无")) {
						 subject.getmListDegreeTypes().add(degreeType);
					 }
					 degreeType = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("DegreeType06"));
					 if (degreeType!=null&&!degreeType.equals("")&&!degreeType.equals("无")) {
						 subject.getmListDegreeTypes().add(degreeType);
					 }
					 
					 String contentId = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("ContentID"));
					 // Keyed by ContentID; a later row with the same ContentID replaces the
					 // earlier Subject.
					 mHashMapSubjects.put(contentId, subject);
					 System.out.println("***subject name="+subject.getChineseName());

					 // The seven direction columns repeat one pattern; each non-empty value that
					 // is not "无" becomes a group holding this ContentID.
					 String projectDirction = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("ProDire"));
					 if (projectDirction!=null&&!projectDirction.equals("")&&!projectDirction.equals("无")) {
						 System.out.println("****project dirction="+projectDirction);
						 // The first sight of a direction creates its list. For example, ContentID
						 // "17" with both ProDire and ProDire01 set to the same value creates
						 // ["17"] once; the contains check below stops a second "17", so a subject
						 // appears at most once per group but can sit in several groups.
						 if (!mHashMapProjectDirection.containsKey(projectDirction)) {
							 ArrayList<String> arrayList = new ArrayList<String>();
							 arrayList.add(contentId);
							 mHashMapProjectDirection.put(projectDirction, arrayList);
						 } else {
								 ArrayList<String> arrayList = mHashMapProjectDirection.get(projectDirction);
								 if (!arrayList.contains(contentId)) {
									 arrayList.add(contentId);
								 }
						 }
					 }
					 projectDirction = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("ProDire01"));
					 if (projectDirction!=null&&!projectDirction.equals("")&&!projectDirction.equals("无")) {
						 System.out.println("****project dirction="+projectDirction);
						 if (!mHashMapProjectDirection.containsKey(projectDirction)) {
							 ArrayList<String> arrayList = new ArrayList<String>();
							 arrayList.add(contentId);
							 mHashMapProjectDirection.put(projectDirction, arrayList);
						 } else {
								 ArrayList<String> arrayList = mHashMapProjectDirection.get(projectDirction);
								 if (!arrayList.contains(contentId)) {
									 arrayList.add(contentId);
								 }
						 }
					 }
					 projectDirction = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("ProDire02"));
					 if (projectDirction!=null&&!projectDirction.equals("")&&!projectDirction.equals("无")) {
						 System.out.println("****project dirction="+projectDirction);
						 if (!mHashMapProjectDirection.containsKey(projectDirction)) {
							 ArrayList<String> arrayList = new ArrayList<String>();
							 arrayList.add(contentId);
							 mHashMapProjectDirection.put(projectDirction, arrayList);
						 } else {
								 ArrayList<String> arrayList = mHashMapProjectDirection.get(projectDirction);
								 if (!arrayList.contains(contentId)) {
									 arrayList.add(contentId);
								 }
						 }
					 }
					 projectDirction = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("ProDire03"));
					 if (projectDirction!=null&&!projectDirction.equals("")&&!projectDirction.equals("无")) {
						 System.out.println("****project dirction="+projectDirction);
						 if (!mHashMapProjectDirection.containsKey(projectDirction)) {
							 ArrayList<String> arrayList = new ArrayList<String>();
							 arrayList.add(contentId);
							 mHashMapProjectDirection.put(projectDirction, arrayList);
						 } else {
								 ArrayList<String> arrayList = mHashMapProjectDirection.get(projectDirction);
								 if (!arrayList.contains(contentId)) {
									 arrayList.add(contentId);
								 }
						 }
					 }
					 projectDirction = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("ProDire04"));
					 if (projectDirction!=null&&!projectDirction.equals("")&&!projectDirction.equals("无")) {
						 System.out.println("****project dirction="+projectDirction);
						 if (!mHashMapProjectDirection.containsKey(projectDirction)) {
							 ArrayList<String> arrayList = new ArrayList<String>();
							 arrayList.add(contentId);
							 mHashMapProjectDirection.put(projectDirction, arrayList);
						 } else {
								 ArrayList<String> arrayList = mHashMapProjectDirection.get(projectDirction);
								 if (!arrayList.contains(contentId)) {
									 arrayList.add(contentId);
								 }
						 }
					 }
					 projectDirction = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("ProDire05"));
					 if (projectDirction!=null&&!projectDirction.equals("")&&!projectDirction.equals("无")) {
						 System.out.println("****project dirction="+projectDirction);
						 if (!mHashMapProjectDirection.containsKey(projectDirction)) {
							 ArrayList<String> arrayList = new ArrayList<String>();
							 arrayList.add(contentId);
							 mHashMapProjectDirection.put(projectDirction, arrayList);
						 } else {
								 ArrayList<String> arrayList = mHashMapProjectDirection.get(projectDirction);
								 if (!arrayList.contains(contentId)) {
									 arrayList.add(contentId);
								 }
						 }
					 }
					 projectDirction = mCursorSubjectDirection.getString(mCursorSubjectDirection.
							 getColumnIndex("ProDire06"));
					 if (projectDirction!=null&&!projectDirction.equals("")&&!projectDirction.equals("无")) {
						 System.out.println("****project dirction="+projectDirction);
						 if (!mHashMapProjectDirection.containsKey(projectDirction)) {
							 ArrayList<String> arrayList = new ArrayList<String>();
							 arrayList.add(contentId);
							 mHashMapProjectDirection.put(projectDirction, arrayList);
						 } else {
								 ArrayList<String> arrayList = mHashMapProjectDirection.get(projectDirction);
								 if (!arrayList.contains(contentId)) {
									 arrayList.add(contentId);
								 }
						 }
					 }
					 
					mCursorSubjectDirection.moveToNext();
				}
				// Runs only after every row is read, so if an exception stops the loop early this
				// copy is skipped and the list shows zero groups.
				Iterator iter = mHashMapProjectDirection.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object key = entry.getKey();
					Object val = entry.getValue();
					mListProjectDirectios.add((String) key);
					System.out.println("***key=" + key + ",value=" + val);
				}

			} catch (Exception e) {
				// Any failure is only printed; execution falls through so the refresh and dismiss
				// messages are still sent.
				e.printStackTrace();
			}

			// REFRESH_VIEW is queued before DISMISS, so the adapter is installed while the dialog
			// is still up.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Each lookup walks the same chain: group index to direction name via mListProjectDirectios,
	 * then to its ContentID list, then to a Subject via mHashMapSubjects.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Returns the ContentID string for the child, not the Subject.
		 */
		public Object getChild(int groupPosition, int childPosition) {

			return mHashMapProjectDirection.get(
					mListProjectDirectios.get(groupPosition))
					.get(childPosition);
		}

		/**
		 * Ids are plain positions within the group, so the same id repeats across groups.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Child count is the number of distinct ContentIDs collected for that direction.
		 */
		public int getChildrenCount(int groupPosition) {
			System.out.println("***group position="+groupPosition);
			if (mHashMapProjectDirection.get(mListProjectDirectios.get(groupPosition))==null) {
				System.out.println("***hash map project direction get is null");
			}
			return mHashMapProjectDirection.get(
					mListProjectDirectios.get(groupPosition)).size();
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view;
			// A recycled row is reused as is; only the three text fields are rewritten below.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) SchoolDetailSubjectActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(
						R.layout.list_item_project_direction_subject, null);
			} else {
				view = convertView;
			}
			TextView textViewEnglishName = (TextView) view
					.findViewById(R.id.textview_item_subject_english_name);
			TextView textViewChineseName = (TextView) view
					.findViewById(R.id.textview_item_subject_chinese_name);
			TextView textViewDegreeType = (TextView) view
					.findViewById(R.id.textview_degreetype);
			
			// Resolves the child to its Subject through the same three lookups as getChild, ending
			// in mHashMapSubjects.
			Subject subject = mHashMapSubjects.get
					(mHashMapProjectDirection.get(mListProjectDirectios.
							get(groupPosition)).get(childPosition));
			textViewEnglishName.setText(subject.getEnglishName());
			textViewChineseName.setText(subject.getChineseName());
			// Turns the list text into a slash list: ["BSc", "MSc"] prints as "[BSc, MSc]", loses
			// its brackets, and each comma becomes a slash, giving "BSc/ MSc". An empty list shows
			// as an empty string.
			textViewDegreeType.setText(subject.getmListDegreeTypes().toString().
					replace("[", "").replace("]", "").replace(",", "/"));
			return view;
		}

		public Object getGroup(int groupPosition) {
			return mListProjectDirectios.get(groupPosition);
		}

		/**
		 * Zero until the worker has filled the list, but the adapter is only created after that.
		 */
		public int getGroupCount() {
			return mListProjectDirectios.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Shows the direction name and, beside it, how many subjects it holds, the same count
		 * getChildrenCount returns.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) SchoolDetailSubjectActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(
						R.layout.list_item_project_direction_school_detail,
						null);
			} else {
				view = convertView;
			}
			TextView textViewProjectDirection = (TextView) view
					.findViewById(R.id.textview_item_project_direction);
			textViewProjectDirection.setText(getGroup(groupPosition)
					.toString());
			TextView textViewProjectTotal = (TextView) view
					.findViewById(R.id.textview_item_total);
			// The size is appended to a StringBuilder so setText receives text rather than an int
			// resource id.
			textViewProjectTotal.setText(new StringBuilder().append(
					mHashMapProjectDirection.get(
							mListProjectDirectios.get(groupPosition)).size())
							.toString());

			return view;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Reports stable ids even though getGroupId and getChildId return positions.
		 */
		public boolean hasStableIds() {
			return true;
		}
	}

	/**
	 * Returning false leaves expanding and collapsing to the list, which also triggers the
	 * collapse-others listener.
	 */
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {

		 Intent intent = new Intent();
		 intent.setClass(this,  SubjectDetailActivity.class);
		 // Uses the same group and child positions as getChildView, so the subject opened is the
		 // one in the tapped row.
		 Subject subject = mHashMapSubjects.get
					(mHashMapProjectDirection.get(mListProjectDirectios.
							get(groupPosition)).get(childPosition));
		 System.out.println("***school detail subject id="+subject.getSubjectId());
		 // The value passed is the subject's IndexID, stored under the key "SUBJECTID".
		 intent.putExtra("SUBJECTID", subject.getSubjectId());
		 
		 startActivity(intent);
		// Returning false reports the click as unhandled to the list, after the new activity has
		// already been started.
		return false;
	}

}
