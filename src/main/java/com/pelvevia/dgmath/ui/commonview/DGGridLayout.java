/*
 * Puts the adapter's views into the grid in order, one cell each, and sends every cell's click to
 * a single listener together with that cell's index.
 */
package com.pelvevia.dgmath.ui.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

/**
 * 网格布局：格子里的视图由 DGGridLayoutAdatper 给出（未设列数时为两列，各列等宽），
 * 点击格子时回调 OnItemClickListener。
 */
public class DGGridLayout extends GridLayout {
	private OnItemClickListener onItemClickListener;

	public DGGridLayout(Context context) {
		this(context, null);
	}

	public DGGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps a column count given in XML and falls back to two columns only when the count read
		// back is zero or less.
		if (getColumnCount() <= 0) {
			setColumnCount(2);
		}
	}

	public void setDGGridLayoutAdapter(DGGridLayoutAdatper adapter) {
		// Drops the previous cells first, so calling this again rebuilds the grid rather than
		// appending to it.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View view = adapter.getView(i);
			// Width 0 with column weight 1 makes the cells share the row width equally. Row and
			// column are UNDEFINED, so GridLayout places cells in order and wraps at the column
			// count.
			LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
			params.width = 0;
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The listener is read at click time, so setOnItemClickListener can be called
					// before or after the adapter is set.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(v, position);
					}
				}
			});
			addView(view, params);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface DGGridLayoutAdatper {
		View getView(int position);

		int getCount();
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}
}
