/*
 * Feeds a list of Comment objects into list rows, filling in the author, the message, a formatted
 * time and a reply count. The caller sets the list with setData and then has to call
 * notifyDataSetChanged itself, because setData only swaps the reference. Rows are recycled through
 * a ViewHolder kept as the view's tag, so the findViewById lookups run only when a row is first
 * inflated.
 */
package com.mivino.zyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivino.zyx.R;
import com.mivino.zyx.bean.Comment;
import com.mivino.zyx.utils.Utils;

import java.util.List;

/**
 * 评论列表
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Comment> data;

	public CommentAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<Comment> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// Null data counts as an empty list, so the adapter can be attached before any comments
		// have arrived.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_lookcomment_header, parent, false);
			holder = new ViewHolder();
			holder.author = (TextView) convertView.findViewById(R.id.id_lookcomment_author);
			holder.message = (TextView) convertView.findViewById(R.id.id_lookcomment_message);
			holder.dateline = (TextView) convertView.findViewById(R.id.id_lookcomment_dateline);
			holder.writeback = (TextView) convertView.findViewById(R.id.id_lookcomment_writeback);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder from the branch above, so the four views
			// are reused without being looked up again.
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = data.get(position);
		holder.author.setText(comment.getAuthor());
		holder.message.setText(comment.getMessage());
		// dateline is the raw int from Comment; Utils.getDateText turns it into display text with
		// the context's resources.
		holder.dateline.setText(Utils.getDateText(context, comment.getDateline()));
		// The writeback resource is a format pattern, and the child count fills its placeholder; a
		// comment with 3 replies, for example, formats that pattern with 3.
		holder.writeback.setText(String.format(context.getString(R.string.writeback),
				comment.getChild_num()));
		return convertView;
	}

	final class ViewHolder {
		public TextView author;
		public TextView message;
		public TextView dateline;
		public TextView writeback;
	}
}
