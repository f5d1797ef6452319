/*
 * Adapts a JSONArray of objects to a list in which each row shows the object's "name" in
 * area_item's tv_name. The array is read live, so changes to it appear at the next refresh of the
 * list.
 */
package com.dornelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

import com.dornelor.activity.R;

/** One level of the area picker: the "name" of each entry. */
public class AreaAdapter extends BaseAdapter {

	private JSONArray jsonArray;
	private Context context;

	public AreaAdapter(JSONArray jsonArray, Context context) {
		this.jsonArray = jsonArray;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The array must not be null; its length is the row count.
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row skips only the inflate, and the name is always reset below. Every entry
		// must be a JSON object; one with no "name" shows an empty string.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.area_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name))
				.setText(jsonArray.optJSONObject(position).optString("name"));
		return convertView;
	}
}
