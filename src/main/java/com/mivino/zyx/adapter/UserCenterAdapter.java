/*
 * Lists one string per row, recycling rows and setting each string as the text of the inflated
 * view. The root of fragment_usercenter_item has to be a TextView, because getView casts the row
 * to one directly.
 */
package com.mivino.zyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivino.zyx.R;

/**
 * 个人中心菜单，每行一个字符串
 */
public class UserCenterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] data;

	public UserCenterAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(String[] data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// The count stays zero until setData supplies an array, and the caller then notifies the
		// list.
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
			convertView = inflater.inflate(R.layout.fragment_usercenter_item, parent, false);
		}
		((TextView) convertView).setText(data[position]);
		return convertView;
	}
}
