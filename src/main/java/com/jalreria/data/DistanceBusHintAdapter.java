/*
 * Supplies autocomplete suggestions of bus station names from the local database. Its filter
 * passes the typed text to GetDbData.queryBusStas, then publishResults refills the buses list that
 * getCount, getItem and getView read. The GetDbData is made in the constructor, so the database is
 * opened, or copied first, at that point.
 */
package com.jalreria.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import common.ScheduleQueryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DistanceBusHintAdapter extends BaseAdapter implements Filterable {

	/**
	 * null until the first filter result is published; getCount reports 0 while it is null.
	 */
	private ArrayList<String> buses;
	private Context mContext;
	private DBFilter dbFilter;
	private GetDbData getDbData;

	public DistanceBusHintAdapter(Context context) {
		mContext = context;
		getDbData = new GetDbData(mContext);
	}

	@Override
	public int getCount() {
		return buses != null && buses.size() > 0 ? buses.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return buses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ScheduleQueryViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ScheduleQueryViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.distance_bus_list_item_hint, null);
			viewHolder.queryTv1 = (TextView) view
					.findViewById(R.id.distance_bus_list_item_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ScheduleQueryViewHolder) view.getTag();
		}

		viewHolder.queryTv1.setText(buses.get(position));

		return view;
	}

	@Override
	public Filter getFilter() {
		// One DBFilter is made lazily and then reused.
		if (dbFilter == null) {
			dbFilter = new DBFilter();
		}
		return dbFilter;
	}

	private class DBFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Runs on Filter's worker thread and only reads the database; the buses list itself
			// changes only in publishResults on the UI thread. Every station whose city, district
			// or name contains the text is returned.
			FilterResults results = new FilterResults();
			List<String> queryBuses = getDbData.queryBusStas(prefix.toString());
			results.values = queryBuses;
			results.count = queryBuses.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			List<String> queryBuses = (List<String>) results.values;
			// The existing list is cleared and refilled in place rather than replaced.
			if (buses == null) {
				buses = new ArrayList<String>();
			}
			if (buses.size() > 0) {
				buses.clear();
			}
			if (queryBuses != null && queryBuses.size() > 0) {
				for (String bus : queryBuses) {
					buses.add(bus);
					notifyDataSetChanged();
				}
				return;
			}
			// No match: the list is told that it was cleared.
			notifyDataSetChanged();
		}
	}
}
