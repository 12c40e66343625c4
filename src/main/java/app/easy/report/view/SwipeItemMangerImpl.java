package app.easy.report.view;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the open positions of a BaseSwipeAdapter and the swipe layouts it has shown; opening one row
 * closes the others. Mode is the type that SwipeItemMangerInterface names.
 */
public class SwipeItemMangerImpl {

	public enum Mode {
		Single, Multiple
	}

	private final Set<Integer> mOpenPositions = new HashSet<Integer>();
	private final Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();
	private final BaseSwipeAdapter mAdapter;

	public SwipeItemMangerImpl(BaseSwipeAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Ties the swipe layout of a (possibly recycled) row view to its position and opens or closes
	 * it to match.
	 */
	public void bind(android.view.View view, int position) {
		SwipeLayout layout = (SwipeLayout) view.findViewById(mAdapter.getSwipeLayoutResourceId(position));
		mShownLayouts.add(layout);
		layout.mManger = this;
		layout.mPosition = position;
		if (mOpenPositions.contains(position)) {
			layout.open();
		} else {
			layout.close();
		}
	}

	void onOpen(SwipeLayout layout, int position) {
		closeAllExcept(layout);
		mOpenPositions.clear();
		mOpenPositions.add(position);
	}

	void onClose(int position) {
		mOpenPositions.remove(position);
	}

	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout shown : mShownLayouts) {
			if (shown != layout && shown.isOpen()) {
				shown.close();
			}
		}
	}
}
