/*
 * Backs the city search list: getFilter matches the typed text against each city's name and pinyin
 * fields, and publishResults swaps in the matches and refreshes the list. Until a filter
 * publishes, the adapter has no rows. getItem returns City, so callers need no cast.
 */
package com.prisatix.clockweather.application.activity.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prisatix.clockweather.bean.City;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索城市适配器：按城市名或拼音过滤
 */
public class SearchCityAdapter extends BaseAdapter implements Filterable {
	private List<City> mAllCities;
	/**
	 * Starts empty and is replaced whole by each published filter result.
	 */
	private List<City> mResultCities = new ArrayList<City>();
	private LayoutInflater mInflater;

	public SearchCityAdapter(Context context, List<City> allCities) {
		mAllCities = allCities;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mResultCities.size();
	}

	@Override
	public City getItem(int position) {
		return mResultCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_city_item, null);
		}
		City city = getItem(position);
		((TextView) convertView.findViewById(R.id.search_text)).setText(city.getCity());
		((TextView) convertView.findViewById(R.id.search_province)).setText(city.getProvince());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Each call builds a new Filter, and each Filter runs its own filtering pass.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence s) {
				// Only the input is lowercased; the stored name and pinyin are compared as stored.
				String key = s.toString().toLowerCase();
				List<City> list = new ArrayList<City>();
				for (City city : mAllCities) {
					//城市名包含，或全拼、简拼以输入开头
					if (city.getCity().contains(key) || city.getAllPY().startsWith(key)
							|| city.getAllFirstPY().startsWith(key)) {
						// Each city is added at most once, in mAllCities order, even when several
						// tests match.
						list.add(city);
					}
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence s, FilterResults results) {
				// The Filter contract calls this on the UI thread, so the swap and the refresh
				// happen there.
				mResultCities = (List<City>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
