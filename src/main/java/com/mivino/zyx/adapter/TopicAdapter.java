/*
 * Lists the comments of one topic, newest first. Each row shows the author, message, date, reply
 * count and the poll option the comment chose, drawn in that option's color. setData copies the
 * topic's new-comment array into a list and sorts it, and getView looks up each comment's option
 * on the topic. Rows appear only once a topic with poll options is set.
 */
package com.mivino.zyx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivino.zyx.R;
import com.mivino.zyx.bean.Comment;
import com.mivino.zyx.bean.TopicBean;
import com.mivino.zyx.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lint's inflate-without-parent warning is silenced because rows are inflated with a null root.
 */
@SuppressLint("InflateParams") 
public class TopicAdapter extends BaseAdapter {
	private Context context;
	private TopicBean data;
	private List<Comment> commentList;

	public TopicBean getData() {
		return data;
	}

	public void setData(TopicBean data) {
		// A null topic clears data but leaves the previous commentList, which the null check on
		// data in getCount then hides.
		this.data = data;
		if (data != null) {
			commentList = new ArrayList<Comment>();
			commentList.addAll(Arrays.asList(data.getNewComment()));
			Collections.sort(commentList, new Comparator<Comment>() {

				@Override
				public int compare(Comment lhs, Comment rhs) {
					// Orders by dateline descending: datelines 100 and 200 put 200 first; equal
					// values return 0 and Collections.sort keeps their existing order.
					return lhs.getDateline() > rhs.getDateline() ? -1
							: lhs.getDateline() < rhs.getDateline() ? 1 : 0;
				}
			});
		}
	}

	public TopicAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Returns 0 unless a topic, its poll options and the sorted list are all present.
		return data == null || data.getPolloption() == null || commentList == null ? 0
				: commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null || data.getPolloption() == null || commentList == null ? null
				: commentList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_topic_item, null);
			convertView.setTag(holder);
			holder.author = (TextView) convertView
					.findViewById(R.id.id_topic_vote_author);
			holder.color = convertView
					.findViewById(R.id.id_topic_vote_color);
			holder.dateline = (TextView) convertView
					.findViewById(R.id.id_topic_vote_dateline);
			holder.message = (TextView) convertView
					.findViewById(R.id.id_topic_vote_message);
			holder.writeback = (TextView) convertView
					.findViewById(R.id.id_topic_vote_writeback);
			holder.text = (TextView) convertView
					.findViewById(R.id.id_topic_vote_text);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment comment = (Comment) getItem(position);
		// Maps the comment's options value to the matching poll option, whose color tints both the
		// swatch view and the option text below.
		TopicBean.Polloption option = data.getPolloptionByid(comment.getOptions());
		holder.author.setText(comment.getAuthor());
		holder.message.setText(comment.getMessage());
		holder.dateline.setText(Utils.getDateText(context,
				comment.getDateline()));
		holder.writeback.setText(String.format(
				context.getString(R.string.writeback), comment.getChild_num()));
		holder.color.setBackgroundColor(option.getColor());
		holder.text.setText(option.getPolloption());
		holder.text.setTextColor(option.getColor());
		return convertView;
	}

	final class ViewHolder {
		public TextView author;
		public View color;
		public TextView dateline;
		public TextView message;
		public TextView writeback;
		public TextView text;
	}
}
