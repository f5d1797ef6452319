/*
 * Shows a two-level picker over a JSON array of areas, where an area may hold a "subs" array of
 * cities. initDatas parses the shared Contact.adressjson string, loading it from the asset
 * address.txt when it is empty, and lists the top level. A click on an area either swaps the list
 * to that area's "subs" or returns the area at once. The field type records which level is shown,
 * and both the back button and the back key at level 2 restore the area list instead of closing.
 * The result carries result code 2 and the extras "area" and, when a city was picked, "city" as
 * JSON strings.
 */
package com.dornelor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.dornelor.adapter.AreaAdapter;
import com.dornelor.base.activity.BaseActivity;
import com.dornelor.utils.Contact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * 1 while the list shows areaJsonArray and 2 while it shows cityJsonArray; onItemClick uses it
	 * to pick which array a position indexes, and back handling uses it to choose between closing
	 * and going up a level.
	 */
	private int type = 1;
	private TextView tv_title;
	private ImageButton ibtn_left, ibtn_right;
	private ListView lv_area;
	private JSONArray areaJsonArray, cityJsonArray;
	private JSONObject areajsonObject, cityjsonObject;
	private AreaAdapter areaAdapter;
	private SharedPreferences sPreferences;
	private boolean user;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_area);
	}

	@Override
	public void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_area = (ListView) findViewById(R.id.lv_area);

	}

	@Override
	public void initDatas() {

		tv_title.setText("选择区域");
		ibtn_left.setImageResource(R.drawable.back);
		// Contact.adressjson is a static string that WelcomeActivity.setDatas also fills, so the
		// asset is read only when no earlier screen has loaded it.
		if (!StringUtils.isEmpty(Contact.adressjson)) {
			try {
				areaJsonArray = new JSONArray(Contact.adressjson);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (StringUtils.isEmpty(Contact.adressjson)) {
				Contact.adressjson = Contact.getFromAssets(this, "address.txt");
			}

			try {
				areaJsonArray = new JSONArray(Contact.adressjson);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// If parsing failed, areaJsonArray stays null and the list gets no adapter.
		if (areaJsonArray != null) {
			areaAdapter = new AreaAdapter(areaJsonArray, this);
			lv_area.setAdapter(areaAdapter);
		}

	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		ibtn_left.setOnClickListener(this);
		lv_area.setOnItemClickListener(this);
	}

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibtn_left:
			if (type == 1) {
				finish();
			} else {
				// back from the city list to the area list
				if (areaJsonArray != null) {
					areaAdapter = new AreaAdapter(areaJsonArray, this);
					lv_area.setAdapter(areaAdapter);
				}
				// Back at level 1, the next item click indexes areaJsonArray again.
				type = 1;
				cityjsonObject = null;
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (type == 1) {
			try {
				// Kept after descending, because a level-2 click sends this area along with the
				// chosen city.
				areajsonObject = areaJsonArray.getJSONObject(position);
				// An area without "subs" is a leaf and is returned with only the "area" extra, so
				// a caller must allow "city" to be absent.
				if (areajsonObject.has("subs")) {
					cityJsonArray = areajsonObject.getJSONArray("subs");
					type = 2;
					areaAdapter = new AreaAdapter(cityJsonArray, this);
					lv_area.setAdapter(areaAdapter);
				} else {

					intent = new Intent();
					intent.putExtra("area", areajsonObject.toString());
					setResult(2, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			try {
				// Example: clicking area 0, which has subs, and then row 3 returns area 0's whole
				// JSON, subs included, as "area" and city 3 as "city".
				cityjsonObject = cityJsonArray.getJSONObject(position);
				intent = new Intent();
				intent.putExtra("area", areajsonObject.toString());
				intent.putExtra("city", cityjsonObject.toString());
				setResult(2, intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (type == 1) {
				finish();
			} else {
				// Does the same as the back-button branch of onClick; the two must be changed
				// together.
				if (areaJsonArray != null) {
					areaAdapter = new AreaAdapter(areaJsonArray, this);
					lv_area.setAdapter(areaAdapter);
				}
				cityjsonObject = null;
				type = 1;
			}

		}
		return false;
	}
}
