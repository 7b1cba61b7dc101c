/*
 * Shows favorite entries from a FavoriteBean array as list rows with a title and a date text,
 * reusing recycled rows through a holder kept in each view's tag; setFavorite replaces the whole
 * array.
 */
package com.mivino.zyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivino.zyx.R;
import com.mivino.zyx.bean.FavoriteBean;

public class MyCollectAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private FavoriteBean[] favorite;

	public MyCollectAdapter(Context aContext) {
		this.context = aContext;
		this.inflater = LayoutInflater.from(context);
	}

	public FavoriteBean[] getFavorite() {
		return favorite;
	}

	public void setFavorite(FavoriteBean[] favorite) {
		this.favorite = favorite;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list rather than an error.
		return favorite == null ? 0 : favorite.length;
	}

	@Override
	public Object getItem(int position) {
		return favorite == null ? null : favorite[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_mycollect_item, null);
			// Setting the tag before the lookups is fine since the same holder object is then
			// filled in.
			convertView.setTag(holder);
			holder.created = (TextView) convertView
					.findViewById(R.id.id_mycollect_item_dateline);
			holder.title = (TextView) convertView
					.findViewById(R.id.id_mycollect_item_title);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads through getItem, so positions index the array set by setFavorite directly.
		FavoriteBean fav = (FavoriteBean)getItem(position);
		holder.created.setText(fav.getCreated());
		holder.title.setText(fav.getTitle());
		return convertView;
	}
	
	final class ViewHolder {
		public TextView created;
		public TextView title;
	}
}
