/*
 * A bottom tab TextView whose text and a filled circle drawn in its top padding share one colour.
 * setIconAlpha blends that colour channel by channel from tab_normal at 0 to tab_selected at 1,
 * then redraws the view.
 */
package com.mivino.zyx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivino.zyx.R;

/**
 * 底部tab：图标和文字的颜色随 setIconAlpha(0..1) 从普通色渐变到选中色
 */
public class GradientIconView extends TextView {
	private final int normalColor;
	private final int selectedColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float alpha = 0;

	public GradientIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalColor = context.getResources().getColor(R.color.tab_normal);
		selectedColor = context.getResources().getColor(R.color.tab_selected);
		setIconAlpha(0);
	}

	public void setIconAlpha(float alpha) {
		this.alpha = alpha;
		int color = Color.argb(255,
				blend(Color.red(normalColor), Color.red(selectedColor)),
				blend(Color.green(normalColor), Color.green(selectedColor)),
				blend(Color.blue(normalColor), Color.blue(selectedColor)));
		paint.setColor(color);
		setTextColor(color);
		invalidate();
	}

	private int blend(int from, int to) {
		// Linear blend per channel, truncated to an int; for example, going from 100 to 200 at
		// alpha 0.25 gives 100 + 100 × 0.25 = 125.
		return (int) (from + (to - from) * alpha);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 图标：文字上方的实心圆
		float radius = getPaddingTop() / 2f - 2;
		// With a top padding of 24 the radius is 10 and the circle is centred 12 pixels down; a
		// padding of 4 or less gives a radius of 0 or less, and no circle is drawn.
		if (radius > 0) {
			canvas.drawCircle(getWidth() / 2f, getPaddingTop() / 2f, radius, paint);
		}
		// The text is drawn after the circle, so it lands on top if the two overlap.
		super.onDraw(canvas);
	}
}
