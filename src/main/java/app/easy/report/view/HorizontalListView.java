/*
 * Lays out every adapter item side by side, each measured to at most the view's width and exactly
 * its inner height, and shifts them left by the scroll offset. Changes to the data or adapter, or
 * a call to removeAllViews, set a flag so the next layout rebuilds the children. Drags only move
 * the offset and request a layout.
 */
package app.easy.report.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * AdapterView laying its items out in one row, scrolled sideways by dragging. Every item is made
 * once per data change (no recycling); a tap on an item reports its position to the item click
 * listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Set whenever the children must be recreated. onLayout clears it as the rebuild starts.
	 */
	private boolean mDataChanged;
	/**
	 * mScrollX is the current offset. mMaxX is the largest allowed offset, the content width minus
	 * the view width, and is recomputed on each layout.
	 */
	private int mScrollX, mMaxX;
	private final GestureDetector mGesture;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// The detector reports later scrolls and taps only if the down event is accepted.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is positive when the finger moves left, so adding it scrolls forward. The
				// result is clamped to 0..mMaxX, so moving right by 30 at offset 0 stays at 0.
				mScrollX = Math.max(0, Math.min(mMaxX, mScrollX + (int) dx));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// A child's index equals its adapter position because every item is added in
					// order. Only x is tested.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// The offset goes back to the start so an old offset cannot exceed the new content.
		mScrollX = 0;
		removeAllViews();
	}

	@Override
	public void removeAllViews() {
		removeAllViewsInLayout();
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				// Items without layout params get wrap-content width and match-parent height.
				addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
				child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
		int x = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
			x += child.getMeasuredWidth();
		}
		// Example: three 120px items, no padding and a 300px view end x at 360 − mScrollX, so
		// mMaxX = 60.
		mMaxX = Math.max(0, x + mScrollX + getPaddingRight() - (right - left));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super is bypassed, so children never receive touch events; taps reach them only through
		// performItemClick.
		return mGesture.onTouchEvent(ev);
	}
}
