/*
 * Keeps one child selected: setSelect marks the child at the given index as selected, clears all
 * the others and remembers the index for later queries.
 */
package com.mivino.zyx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 子view单选：选中的子view处于 selected 状态，其余取消
 */
public class SelectorLinearLayout extends LinearLayout {
	private int selectIndex = -1;

	public SelectorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelect(View view) {
		// indexOfChild gives -1 for a view that is not a child, and that index clears the
		// selection of every child.
		setSelect(indexOfChild(view));
	}

	public void setSelect(int index) {
		selectIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public View getSelectView() {
		// When the index is -1 or out of range, getChildAt returns null.
		return getChildAt(selectIndex);
	}
}
