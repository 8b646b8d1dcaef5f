/*
 * A RecyclerView subclass with only the two standard constructors, so it behaves as a plain
 * RecyclerView.
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 照片详情页底部的横向画廊
 */
public class MyRecyclerView extends RecyclerView {

	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
