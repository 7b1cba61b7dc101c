/*
 * A LinearLayout wrapping an inflated header whose height is set from outside to reveal a
 * pull-down-to-refresh tip with an arrow, a progress bar and a last-updated line. Its natural
 * height is measured once, and it starts collapsed at 0. setState maps the RefreshListView refresh
 * states to arrow, progress and text changes and flips the arrow with two rotate animations.
 * Repeated states are ignored via oldState.
 */
package com.mivino.zyx.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivino.zyx.R;

public class RefreshHeaderView extends LinearLayout {  
	private LinearLayout contentContainer;  
	private View contentView;
	private TextView lastUpdatedTextView;  
	private ProgressBar progressBar;  
	private ImageView arrowImageView;  
	private TextView tipsTextview;  
	private int contentHeight = 0;

	private RotateAnimation animation;  
	private RotateAnimation reverseAnimation;  
	private Context context;
	
	// 用于保证startAnimation()在一个完整的旋转周期中只会被调用一次  
	private int oldState = RefreshListView.DONE;  

	public RefreshHeaderView(Context context) {  
		super(context);  
		this.context = context;
		initView(context);  
	}  

	private void initView(Context context) {  
		contentContainer = (LinearLayout) LayoutInflater.from(context).inflate(  
				R.layout.gameregion_listheader, null);  
		// Measuring with UNSPECIFIED specs while detached yields the natural height, which is kept
		// for getContentHeight before the container is collapsed.
		contentContainer.measure(0, 0);
		contentHeight = contentContainer.getMeasuredHeight();  

		contentView = contentContainer.findViewById(R.id.id_listview_header_content);  
		tipsTextview = (TextView) contentView  
				.findViewById(R.id.id_listheader_tipsTextView);  
		lastUpdatedTextView = (TextView) contentView  
				.findViewById(R.id.id_listheader_lastUpdatedTextView);  
		arrowImageView = (ImageView) contentView  
				.findViewById(R.id.id_listheader_arrowImageView);  
		progressBar = (ProgressBar) contentView  
				.findViewById(R.id.id_listheader_arrowProgressBar);  

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,  
				0);  
		addView(contentContainer, lp);  
		// Bottom gravity aligns the content to the bottom edge, so a partly expanded header shows
		// its lower part.
		contentContainer.setGravity(Gravity.BOTTOM);  
		contentContainer.setOrientation(LinearLayout.VERTICAL);  

		animation = new RotateAnimation(0, -180,  
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
		animation.setInterpolator(new LinearInterpolator());  
		animation.setDuration(250);  
		// fillAfter holds the arrow at -180 once the 250 ms flip ends, and the 200 ms reverse
		// starts from there.
		animation.setFillAfter(true);  
		reverseAnimation = new RotateAnimation(-180, 0,  
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
		reverseAnimation.setInterpolator(new LinearInterpolator());  
		reverseAnimation.setDuration(200);  
		reverseAnimation.setFillAfter(true);  

		setVisiableHeight(0);
	}  

	/** 
	 * 获取头部下拉刷新布局高度
	 * @return 
	 */
	public int getContentHeight() {  
		return this.contentHeight;  
	}  

	public void setState(int state) {  
		// Repeated states return at once so a rotation in progress is not restarted. An unhandled
		// value still ends up in oldState.
		if (state == oldState)
			return;  

		switch (state) {  
		case RefreshListView.RELEASE_TO_REFRESH: // 松开刷新
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);  
			tipsTextview.setText(context.getString(R.string.release_to_refresh));  
			arrowImageView.clearAnimation();  
			arrowImageView.startAnimation(animation);  
			break;  
		case RefreshListView.PULL_TO_REFRESH: // 下拉刷新
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);  
			tipsTextview.setText(context.getString(R.string.pull_to_refresh));  
			// The arrow turns back only from the release state, where it was left rotated. From
			// DONE or REFRESHING it simply shows upright.
			if (oldState == RefreshListView.RELEASE_TO_REFRESH) {
				arrowImageView.clearAnimation();   
				arrowImageView.startAnimation(reverseAnimation);  
			}
			
			break;  
		case RefreshListView.REFRESHING: // 刷新中
			tipsTextview.setText(context.getString(R.string.refreshing));  
			progressBar.setVisibility(View.VISIBLE );  
			// Clearing drops the held rotation so the arrow is upright when shown again.
			arrowImageView.clearAnimation();  
			arrowImageView.setVisibility(View.GONE);  
			break;
		default:  
			break;  
		}  

		oldState = state;  
	}  

	public void setVisiableHeight(int height) {  
		// Negative heights clamp to 0, collapsing the header.
		if (height < 0)  
			height = 0;  
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentContainer  
				.getLayoutParams();  
		lp.height = height;  
		contentContainer.setLayoutParams(lp);  
	}  

	public int getVisiableHeight(){
		// Returns the layout param height last set, not a measured value.
		return contentContainer.getLayoutParams().height;
	}

	/**
	 * 头部下拉刷新布局是否可见
	 * @param visible
	 */
	public void setContentVisible(boolean visible) {
		if(visible){
			contentView.setVisibility(VISIBLE);
		}
		else {
			contentView.setVisibility(GONE);
		}
	}

	public void setUpdatedText(String updatedAt){  
		// A null argument leaves the previous last-updated text in place.
		if(updatedAt!=null)  
			lastUpdatedTextView.setText(updatedAt);  
	}

}
