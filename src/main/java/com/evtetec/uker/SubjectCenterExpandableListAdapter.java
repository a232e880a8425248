/*
 * Feeds an expandable list in which each group is a school and each child is one of its subjects.
 * Group rows take their text from three parallel lists by group position. Children come from the
 * map, keyed by the school's Chinese name at that same position. Each lookup is wrapped in
 * try/catch, so a missing key or a short list is logged and falls back to null, 0 or a partly
 * filled row instead of crashing. Rows reuse convertView when one is given.
 */
package com.evtetec.uker;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evtetec.uker.model.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专业中心的学校-专业列表：每组是一所学校（中文名、英文名、排名、专业数），组内是该校的专业。
 * 组用学校中文名在 HashMap 里取专业列表。
 */
public class SubjectCenterExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Keyed by the school's Chinese name, so two schools with the same name share one subject
	 * list.
	 */
	private HashMap<String, ArrayList<Subject>> mHashMapSubjects;
	/**
	 * The three lists must be in the same school order and at least as long as the group count.
	 */
	private List<String> mListSchoolNames, mListSchoolEnglishNames, mListSchoolSorts;

	/**
	 * ids 与学校列表一一对应，列表上不显示
	 */
	public SubjectCenterExpandableListAdapter(Context context,
			HashMap<String, ArrayList<Subject>> mHashMapSubjects,
			List<String> mListSchoolNames, List<String> mListSchoolEnglishNames,
			List<String> mListSchoolSorts, List<String> mListSchoolIds) {
		this.context = context;
		this.mHashMapSubjects = mHashMapSubjects;
		this.mListSchoolNames = mListSchoolNames;
		this.mListSchoolEnglishNames = mListSchoolEnglishNames;
		this.mListSchoolSorts = mListSchoolSorts;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		try {
			// For a name missing from the map, get returns null and the chained call throws; that
			// is caught and null is returned.
			return mHashMapSubjects.get(mListSchoolNames.get(groupPosition)).get(childPosition);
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
			// Returns 0 children when the name has no entry or the position is out of range.
			return mHashMapSubjects.get(mListSchoolNames.get(groupPosition)).size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		// Inflates a new row only when no recycled view is given.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_project_direction_subject, null);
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
			Subject subject = mHashMapSubjects.get(mListSchoolNames.get(groupPosition)).get(childPosition);
			textViewEnglishName.setText(subject.getEnglishName());
			mTextViewChineseName.setText(subject.getChineseName());
			// [a, b] 显示为 "a/ b"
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
		// Worked example: five names, two of them the same, make a map of size 4, so only 4 groups
		// appear and the fifth name in the list is not shown.
		try {
			// 同名学校共用一个 key，组数不超过 HashMap 的大小
			return Math.min(mListSchoolNames.size(), mHashMapSubjects.size());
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
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_project_direction, null);
		} else {
			view = convertView;
		}
		try {
			TextView textViewSchoolChineseName = (TextView) view
					.findViewById(R.id.textview_item_chinese_name);
			// getGroup returns null for a bad position; toString on that throws, and the exception
			// is caught below.
			textViewSchoolChineseName.setText(getGroup(groupPosition).toString());
			TextView textViewProjectTotal = (TextView) view
					.findViewById(R.id.textview_item_total);
			// The number shown is the size of this school's subject list.
			textViewProjectTotal.setText(mHashMapSubjects.get(
					mListSchoolNames.get(groupPosition)).size() + "");

			TextView textViewSchoolEnglishName = (TextView) view
					.findViewById(R.id.textview_item_project_direction);
			TextView textViewSchoolSort = (TextView) view
					.findViewById(R.id.textview_item_sort);
			textViewSchoolEnglishName.setText(mListSchoolEnglishNames.get(groupPosition));
			// The sort value is compared as a string, so only the exact text "99999999" is
			// replaced.
			String sort = mListSchoolSorts.get(groupPosition);
			// 99999999 表示没有排名
			if ("99999999".equals(sort)) {
				sort = "无";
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
		// Observable.unregisterObserver throws IllegalArgumentException for null, so a null
		// observer is dropped here instead.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
