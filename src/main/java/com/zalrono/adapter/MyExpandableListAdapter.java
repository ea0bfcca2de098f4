/*
 * Feeds an expandable list from a SparseArray of Group, addressing groups by index through
 * valueAt, so rows follow the array's key order. A new TextView is built for every group and child
 * view. Groups are indented 40dp and children 64dp, and each label shows the text after its first
 * '@'. Each child, and each group with no children, gets a LabelClick. That listener passes the
 * content and the text before '@' to KnowledgeActivity.updateKnowledges.
 */
package com.zalrono.adapter;

import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalrono.activity.KnowledgeActivity;
import com.zalrono.bean.Group;

/**
 * Knowledge groups and their children. Labels are "id@content" and show the content. A tap on a
 * child, or on a group without children, passes that content to
 * KnowledgeActivity.updateKnowledges, with the id as tag.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	private final KnowledgeActivity activity;
	private final SparseArray<Group> groups;

	public MyExpandableListAdapter(KnowledgeActivity activity, SparseArray<Group> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions are indices into the SparseArray, not its keys.
		return groups.valueAt(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.valueAt(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.valueAt(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		Group group = groups.valueAt(groupPosition);
		// convertView is not reused, so each call builds a new label.
		TextView tv = createLabel(group.string, 40);
		// A group with children expands on a tap; one without is selected itself.
		if (group.children.isEmpty()) {
			tv.setOnClickListener(new LabelClick(group.string));
		}
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		String label = groups.valueAt(groupPosition).children.get(childPosition);
		TextView tv = createLabel(label, 64);
		tv.setOnClickListener(new LabelClick(label));
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private TextView createLabel(String label, int indentDp) {
		TextView tv = new TextView(activity);
		tv.setText(content(label));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		float density = activity.getResources().getDisplayMetrics().density;
		// 12dp padding on three sides plus the indent on the left. For example, at density 2 the
		// padding is 24px, a group is indented 80px and a child 128px.
		int pad = (int) (12 * density);
		tv.setPadding((int) (indentDp * density), pad, pad, pad);
		return tv;
	}

	private static String content(String label) {
		// Returns the text after the first '@'. "12@Algebra" gives "Algebra", and a label without
		// '@' gives indexOf -1 + 1 = 0, so the whole label.
		return label.substring(label.indexOf('@') + 1);
	}

	private class LabelClick implements View.OnClickListener {
		private final String label;

		LabelClick(String label) {
			this.label = label;
		}

		@Override
		public void onClick(View v) {
			int at = label.indexOf('@');
			// "12@Algebra" gives updateKnowledges("Algebra", "12"). A label without '@' passes the
			// whole label and "".
			activity.updateKnowledges(content(label), at < 0 ? "" : label.substring(0, at));
		}
	}
}
