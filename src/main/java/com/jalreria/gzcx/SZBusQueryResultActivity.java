/*
 * Lists the results of a bus query passed in by SZBusActivity. The "key" extra chooses station
 * mode (true) or line mode (false). "name" sets the title, and "paramaters" holds the JSON text,
 * which is parsed into one map per row and shown through a SimpleAdapter. Tapping a row reads that
 * row's map and opens the line detail screen with its guid or the station detail screen with its
 * noteGuid. key therefore decides both how rows are built and which keys the tap handler reads.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SZBusQueryResultActivity extends Activity {
	private RelativeLayout return_rl;
	private TextView title;
	private ListView result_lv;

	/**
	 * Without the extra, the screen falls back to line mode.
	 */
	private boolean key = false;
	private JSONObject getJsonObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_szbus_query_result);
		// Order matters: views must be found before initialize fills them, and the list must exist
		// before setListeners attaches to it.
		findIds();
		initialize();
		setListeners();
	}

	private void findIds()
	{
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		result_lv = (ListView) findViewById(R.id.szbus_query_result_lv);
		title = (TextView) findViewById(R.id.title_white_name_tv);
	}

	private void initialize()
	{
		Intent intent = getIntent();
		if (intent.hasExtra("key")) 
		{
			key = intent.getBooleanExtra("key", false);
		}
		if (intent.hasExtra("name")) 
		{
			if (!key)
			{
				String title_str = intent.getStringExtra("name");
				// The line suffix is added only when missing. For example, "5" becomes "5路", and
				// "5路" stays as it is.
				if(!title_str.endsWith("路")){
					title_str = title_str + "路";
				}
				title.setText(title_str);
			} 
			else 
			{
				title.setText(intent.getStringExtra("name"));
			}
		}
		if (intent.hasExtra("paramaters"))
		{
			if (!key) 
			{
				lineList(intent.getStringExtra("paramaters"));
			}
			else
			{
				stationList(intent.getStringExtra("paramaters"));
			}
		}
	}

	private void stationList(String json)
	{
		try 
		{
			getJsonObject = new JSONObject(json);
			// A missing "StandInfo" key leaves the list without an adapter, so nothing is shown.
			if (getJsonObject != null && getJsonObject.has("StandInfo"))
			{
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				JSONArray childArray = getJsonObject.getJSONArray("StandInfo");
				for (int i = 0; i < childArray.length(); i++) 
				{
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject sonJsonObject = childArray.getJSONObject(i);
					// The row text is Name followed by Direct in parentheses, e.g. Name "A" and
					// Direct "B" give "A(B)". getString throws when a key is missing, which ends
					// parsing before any adapter is set.
					map.put("name", sonJsonObject.getString("Name") + "("
							+ sonJsonObject.getString("Direct") + ")");
					// Not displayed; it is kept in the row map for the tap handler.
					map.put("noteGuid", sonJsonObject.getString("NoteGuid"));
					lists.add(map);
				}
				SimpleAdapter adapter = new SimpleAdapter(this, lists,
						R.layout.sz_bus_query_station_result_item,
						new String[] { "name" }, new int[] { R.id.sz_bus_station_result_tv });
				result_lv.setAdapter(adapter);
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	private void lineList(String json) 
	{
		try 
		{
			getJsonObject = new JSONObject(json);
			if (getJsonObject != null)
			{
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				if (getJsonObject.has("LineInfo"))
				{
					// getJSONArray throws when the value is not an array, and the catch below then
					// leaves the list empty.
					JSONArray childArray = getJsonObject.getJSONArray("LineInfo");
					for (int i = 0; i < childArray.length(); i++) 
					{
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject sonJsonObject = childArray.getJSONObject(i);
						map.put("lineName", sonJsonObject.getString("LName"));
						map.put("direction",sonJsonObject.getString("LDirection"));
						// Not displayed; it is what the line detail screen receives as "guid".
						map.put("guid", sonJsonObject.getString("Guid"));
						lists.add(map);
					}
					// Each row shows the line name and its direction in two text views.
					SimpleAdapter adapter = new SimpleAdapter(this, lists,
							R.layout.sz_bus_line_result_list_item,
							new String[] { "lineName", "direction" },
							new int[] { R.id.sz_bus_line_result_item_tva,
									R.id.sz_bus_line_result_item_tvb });
					result_lv.setAdapter(adapter);
				}
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void setListeners() 
	{
		return_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		result_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The row map's keys depend on the parse that built it, so key must still match
				// the mode used in initialize().
				HashMap<String, String> map = (HashMap<String, String>) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				if (!key) 
				{
					// The detail title is the stored line name with the line suffix appended.
					intent.putExtra("name", map.get("lineName") + "路");
					intent.setClass(SZBusQueryResultActivity.this,SzBusQueryLineDetailActivity.class);
					intent.putExtra("guid", map.get("guid"));
				}
				else
				{
					intent.putExtra("name", map.get("name"));
					// Station rows open the station detail screen with the title text built during
					// parsing.
					intent.setClass(SZBusQueryResultActivity.this,SzBusStaQueryDetailActivity.class);
					intent.putExtra("noteGuid", map.get("noteGuid"));
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

}
