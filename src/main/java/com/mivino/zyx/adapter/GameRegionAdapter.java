/*
 * Shows an array of GameRenionBean as rows of an image and a title, with each image loaded through
 * the loader that AsyncImageLoader.getLoader returns. setData only replaces the array, so the
 * owner must call notifyDataSetChanged afterwards. Rows are recycled, but their two views are
 * looked up again on every getView call.
 */
package com.mivino.zyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.zyx.R;
import com.mivino.zyx.bean.GameRenionBean;
import com.mivino.zyx.utils.AsyncImageLoader;

/**
 * 首页游戏列表：图片和标题
 */
public class GameRegionAdapter extends BaseAdapter {
	private Context context;
	private AsyncImageLoader imageLoader;
	private GameRenionBean[] data;

	public GameRegionAdapter(Context context) {
		this.context = context;
		imageLoader = AsyncImageLoader.getLoader(context);
	}

	public void setData(GameRenionBean[] data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null array means nothing has been set yet, so the list shows no rows.
		return data == null ? 0 : data.length;
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_gameregion_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.id_gameregion_item_img);
		TextView title = (TextView) convertView.findViewById(R.id.id_gameregion_item_title);
		// A recycled row still shows the previous game's picture; clearing it first keeps that
		// picture from showing until the new one loads.
		img.setImageBitmap(null);
		imageLoader.loadImage(img, data[position].getImg());
		title.setText(data[position].getTitle());
		return convertView;
	}
}
