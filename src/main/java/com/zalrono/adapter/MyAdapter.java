/*
 * Shows tag groups as rows, each a title above a container of clickable tag views built from
 * label@tag strings. Clicks toggle a view's selection, keeping set and count in step and allowing
 * at most three, and each click also passes the label to the hosting TagSearchActivity. getView
 * re-marks selected tags when rows redraw, and getData hands the selection out and resets it.
 */
package com.zalrono.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlalia.core.scaleview.ScaleCalculator;
import com.zalrono.R;
import com.zalrono.activity.TagSearchActivity;
import com.zalrono.view.MyLayout;
import com.zalrono.view.MyView2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MyAdapter <T> extends ArrayAdapter<TagGroup> implements View.OnClickListener{
	LayoutInflater inflater; 
	/**
	 * Entries have the form label@tag, the same form as the TagGroup strings, so getView can match
	 * them to re-mark selected views.
	 */
	public Set<String> set=new HashSet<String>();
	 Context context;
	 /**
	  * Number of selected tags, kept with set, for the three-tag limit.
	  */
	 public int  count=0;
	 ArrayList<String> arr = new ArrayList<String>();
	 String [] selected = new String[3];
	 
	 ArrayList<TagGroup> objects;
	 
	 static class ViewHolder {
			TextView text;
			MyLayout container;
		}

	public MyAdapter(Context context, int textViewResourceId,
			ArrayList<TagGroup> objects) {
		super(context, textViewResourceId, objects);
		this.objects=objects;
		this.context=context;
		inflater = LayoutInflater.from(getContext());

	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are disabled, so the list itself takes no clicks; only the tag views, with this
		// adapter as their listener, respond.
		return false;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, parent, false);
			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.title);

			holder.container = (MyLayout) convertView
					.findViewById(R.id.container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TagGroup group = getItem(position);
		holder.text.setText(group.getTitle());
		// Cleared first because a recycled row still holds the previous group's tag views.
		holder.container.removeAllViews();
		for(String str:group.getList()){
			TextView textView = new MyView2(getContext());
			// Each string must contain "@": "Food@12" shows Food with tag 12, and a string without
			// "@" makes split()[1] throw.
			textView.setText(str.split("@")[0]);
			textView.setTag(str.split("@")[1]);
			textView.setPadding(0, 0, 56, 38);
			textView.setTextColor(Color.GRAY);
			int size=ScaleCalculator.getInstance(getContext()).scaleTextSize(30f);
	         
	         textView.setTextSize(size);

			
			textView.setOnClickListener(this);
			// Checked against the raw string, which equals the key onClick stores when the label
			// has no outer spaces.
			if(set.contains(str)){
				textView.setSelected(true);
				textView.setTextColor(0xff14b1e7);
				
			}
            
			holder.container.add(textView);

		}

		return convertView;
	}
	
	/**
	 * Changes only views whose layout params carry margins; any other view is left as is.
	 */
	public static void setMargins (View v, int l, int t, int r, int b) {
		  if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
		    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		    p.setMargins(l, t, r, b);
		    v.requestLayout();
		  }
		}

	public void onClick(View v) {
		String text=((TextView) v).getText().toString();
		((TagSearchActivity) context).selectTagAndReturn(text);
		// With three selected, clicks can only deselect; clicking an unselected tag leaves it
		// unselected.
		if(count>=3){
			if(v.isSelected()){
				((TextView) v).setTextColor(Color.GRAY);
				v.setSelected(false);
				set.remove(((TextView) v).getText().toString().trim()+"@"+v.getTag());
				count--;
			}
		
		}else{
		if(!v.isSelected()){
			v.setSelected(true);	
			((TextView) v).setTextColor(0xff14b1e7);
			v.setPadding(0, 0, 56, 38);
			set.add(((TextView) v).getText().toString().trim()+"@"+v.getTag());
			count++;

		}else{
			v.setPadding(0, 0, 56, 38);
			((TextView) v).setTextColor(Color.GRAY);
			v.setSelected(false);
			set.remove(((TextView) v).getText().toString().trim()+"@"+v.getTag());
			count--;
		}
		}
	}

	public String getData() {
		Iterator iter = set.iterator();
		StringBuffer res=new StringBuffer();
		while(iter.hasNext()){
		// Each entry is followed by "@@", e.g. "A@1@@B@2@@", in HashSet order, which is
		// unspecified; the selection is cleared after reading.
		res.append(iter.next().toString().trim()).append("@@");
		}
		set.clear();
		count=0;
		return res.toString();
	}

	public boolean clearData() {
		set.clear();
		count=0;
		// The set was just cleared, so this returns true.
		if(set.size()==0){
			return true;
		}
		return false;
	}
	
	public void notifyDataSetChanged(ArrayList<TagGroup> objects){
		// Replaces the contents of the list the adapter was built with; passing that same list
		// would leave it empty, since clear runs before addAll.
		this.objects.clear();
		this.objects.addAll(objects);
		super.notifyDataSetChanged();
	}

}
