/*
 * A LinearLayout holding an inflated footer whose height a caller sets to reveal a pull-up-to-load
 * tip. The natural content height is measured once at construction, and the container starts
 * collapsed at 0. setVisiableHeight moves it between those heights. setState swaps the arrow,
 * progress bar and tip text for the RefreshListView load-more states and flips the arrow with two
 * rotate animations.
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

public class RefreshFooterView extends LinearLayout {
	private LinearLayout contentContainer;// 底部点击刷新整体布局容器  
	private View contentView;// 底部点击刷新布局
	private ProgressBar progressBar;  
	private ImageView arrowImageView;  
	private TextView tipsTextview;  
	/**
	 * The footer's unconstrained measured height, taken once in initView.
	 */
	private int contentHeight = 0;// 底部点击刷新布局高度

	private RotateAnimation animation;  
	private RotateAnimation reverseAnimation;  

	// 用于保证startAnimation()在一个完整的旋转周期中只会被调用一次  
	private int oldState = RefreshListView.DONE;
	private Context context;
	
	public RefreshFooterView(Context context) {  
		super(context);  
		this.context = context;
		initView(context);  
	}

	private void initView(Context context) {
		contentContainer = (LinearLayout) LayoutInflater.from(context).inflate(  
				R.layout.gameregion_listfooter, null);  
		// measure(0, 0) passes UNSPECIFIED specs, so the detached layout reports its natural
		// height before height 0 is imposed below.
		contentContainer.measure(0, 0);
		contentHeight = contentContainer.getMeasuredHeight();
		
		contentView = contentContainer.findViewById(R.id.id_listview_footer_content);  
		tipsTextview = (TextView) contentView  
				.findViewById(R.id.id_listfooter_tipsTextView);  
		arrowImageView = (ImageView) contentView  
				.findViewById(R.id.id_listfooter_arrowImageView);  
		progressBar = (ProgressBar) contentView  
				.findViewById(R.id.id_listfooter_arrowProgressBar);  

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,  
				0);
		addView(contentContainer, lp);  
		// Top gravity keeps the content pinned to the top while the container is only partly
		// revealed.
		contentContainer.setGravity(Gravity.TOP);  
		contentContainer.setOrientation(LinearLayout.VERTICAL);  

		animation = new RotateAnimation(0, -180,  
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
		animation.setInterpolator(new LinearInterpolator());  
		animation.setDuration(250);  
		// fillAfter keeps the arrow at -180 after the flip, so the reverse animation starts from
		// where this one ended.
		animation.setFillAfter(true);  
		reverseAnimation = new RotateAnimation(-180, 0,  
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
		reverseAnimation.setInterpolator(new LinearInterpolator());  
		reverseAnimation.setDuration(200);  
		reverseAnimation.setFillAfter(true);  

		setVisiableHeight(0);  
	}

	public int getContentHeight() {
		return this.contentHeight;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, fully collapsing the container.
		if (height < 0)  
			height = 0;  
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentContainer  
				.getLayoutParams();  
		lp.height = height;  
		contentContainer.setLayoutParams(lp);
	}
	
    public int getVisiableHeight(){
    	// Reads the layout param, which is the last height set, not a measured one.
    	return contentContainer.getLayoutParams().height;
    }
    
    /**
     * 底部点击刷新布局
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
	
    public void setState(int state) {
    	// Repeating the current state returns early so a running animation is not restarted. Any
    	// other value, even an unhandled one, is stored in oldState.
    	if (state == oldState)
    		return;

    	switch (state) {
		case RefreshListView.RELEASE_TO_LOADMORE: // 松开加载更多
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);  
			tipsTextview.setText(context.getText(R.string.release_to_loadmore));  
			arrowImageView.clearAnimation();  
			arrowImageView.startAnimation(animation);  
			break;  
		case RefreshListView.PULL_TO_LOADMORE: // 上拉加载更多
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);  
			tipsTextview.setText(context.getText(R.string.pull_to_loadmore));  
			// The arrow turns back only when coming from the release state, where it was left
			// rotated.
			if (oldState == RefreshListView.RELEASE_TO_LOADMORE) {  
				arrowImageView.clearAnimation();  
				arrowImageView.startAnimation(reverseAnimation);  
			}
			
			break;  
		case RefreshListView.LOADDING: // 加载中
			tipsTextview.setText(context.getText(R.string.loadding));
			progressBar.setVisibility(View.VISIBLE );  
			// Clearing before hiding drops the held rotation, so the arrow starts upright when it
			// next shows.
			arrowImageView.clearAnimation();  
			arrowImageView.setVisibility(View.GONE);  
			break;

		default:  
			break;  
    	}

    	oldState = state;  	
	}
}
