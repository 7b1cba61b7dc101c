/*
 * Lists one comment and its replies. Position 0 is a header row filled from the Comment given to
 * the constructor, and each later position shows the reply at position minus one from the array
 * set through setReply. Two view types keep the header and reply layouts apart, so each is
 * recycled only into its own kind. Each row caches its text views in a holder stored as the view
 * tag.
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
import com.mivino.zyx.bean.ReplyBean;
import com.mivino.zyx.utils.Utils;

public class LookCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ReplyBean[] reply;
	private Comment comment;

	public ReplyBean[] getReply() {
		return reply;
	}

	public void setReply(ReplyBean[] reply) {
		this.reply = reply;
	}

	/**
	 * The comment may be null, as the one-argument constructor passes, in which case the header is
	 * left unfilled.
	 */
	public LookCommentAdapter(Context aContext, Comment comment) {
		this.context = aContext;
		this.comment = comment;
		inflater = LayoutInflater.from(context);
	}

	public LookCommentAdapter(Context aContext) {
		this(aContext, null);
	}

	@Override
	public int getCount() {
		// One extra slot for the header: no replies still gives 1, and 4 replies give 5.
		return reply == null ? 1 : reply.length + 1;
	}

	@Override
	public Object getItem(int position) {
		// Shifts past the header, so position 3 returns reply[2]; position 0 is served by the
		// header branch and not through this method.
		return reply == null ? null : reply[position - 1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final int TYPE_HEAD = 0;
	private static final int TYPE_ITEM = 1;

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEAD : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two type constants so the list keeps a separate recycle pool for each
		// layout and the tag casts below stay valid.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_HEAD: {
			ViewHeaderHolder holder;
			if (convertView == null) {
				holder = new ViewHeaderHolder();
				convertView = inflater.inflate(
						R.layout.activity_lookcomment_header, null);
				holder.message = (TextView) convertView
						.findViewById(R.id.id_lookcomment_message);
				holder.author = (TextView) convertView
						.findViewById(R.id.id_lookcomment_author);
				holder.dateline = (TextView) convertView
						.findViewById(R.id.id_lookcomment_dateline);
				holder.writeback = (TextView) convertView
						.findViewById(R.id.id_lookcomment_writeback);
				convertView.setTag(holder);
			} else {
				holder = (ViewHeaderHolder) convertView.getTag();
			}
			// The header reads the comment directly; without one it stays empty.
			if (comment == null) {
				break;
			}
			holder.author.setText(comment.getAuthor());
			holder.message.setText(comment.getMessage());
			holder.dateline.setText(Utils.getDateText(context,
					comment.getDateline()));
			// Fills the writeback format string with the comment's child count.
			holder.writeback.setText(String.format(
					context.getString(R.string.writeback),
					comment.getChild_num()));
			break;
		}
		case TYPE_ITEM: {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_lookcomment_item,
						null);
				// Tagging before the lookups works because the tag holds the same holder object
				// that the next lines fill.
				convertView.setTag(holder);
				holder.author = (TextView) convertView
						.findViewById(R.id.id_lookcomment_item_author);
				holder.receiveusername = (TextView) convertView
						.findViewById(R.id.id_lookcomment_item_receiveusername);
				holder.dateline = (TextView) convertView
						.findViewById(R.id.id_lookcomment_item_dateline);
				holder.message = (TextView) convertView
						.findViewById(R.id.id_lookcomment_item_message);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ReplyBean replyBean = (ReplyBean) getItem(position);
			holder.author.setText(replyBean.getAuthor());
			holder.receiveusername.setText(replyBean.getReceiveUsername());
			holder.dateline.setText(Utils.getDateText(context,
					replyBean.getDateline()));
			holder.message.setText(replyBean.getMessage());
			break;
		}
		}
		return convertView;
	}

	final class ViewHeaderHolder {
		public TextView author;
		public TextView message;
		public TextView dateline;
		public TextView writeback;
	}

	final class ViewHolder {
		public TextView author;
		public TextView receiveusername;
		public TextView dateline;
		public TextView message;
	}
}
