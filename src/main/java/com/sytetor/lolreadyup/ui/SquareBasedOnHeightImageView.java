/*
 * Image view whose width always matches its measured height, which makes it a square sized by
 * height.
 */
package com.sytetor.lolreadyup.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareBasedOnHeightImageView extends AppCompatImageView {

	public SquareBasedOnHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// After normal measuring, the width is replaced by the height, so 120 by 48 becomes 48 by
		// 48.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
	}
}
