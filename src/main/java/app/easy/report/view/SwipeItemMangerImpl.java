package app.easy.report.view;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the open positions of a BaseSwipeAdapter and the swipe layouts it has shown. In Single mode
 * opening one row closes the others; in Multiple mode rows open independently.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

	public enum Mode {
		Single, Multiple
	}

	private Mode mMode = Mode.Single;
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
		if (mMode == Mode.Single) {
			closeAllExcept(layout);
			mOpenPositions.clear();
		}
		mOpenPositions.add(position);
	}

	void onClose(int position) {
		mOpenPositions.remove(position);
	}

	@Override
	public void openItem(int position) {
		if (mMode == Mode.Single) {
			mOpenPositions.clear();
		}
		mOpenPositions.add(position);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void closeItem(int position) {
		mOpenPositions.remove(position);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout shown : mShownLayouts) {
			if (shown != layout && shown.isOpen()) {
				shown.close();
			}
		}
	}

	@Override
	public List<Integer> getOpenItems() {
		return new ArrayList<Integer>(mOpenPositions);
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> open = new ArrayList<SwipeLayout>();
		for (SwipeLayout shown : mShownLayouts) {
			if (shown.isOpen()) {
				open.add(shown);
			}
		}
		return open;
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mShownLayouts.remove(layout);
	}

	@Override
	public Mode getMode() {
		return mMode;
	}

	@Override
	public void setMode(Mode mode) {
		mMode = mode;
		closeAllExcept(null);
		mOpenPositions.clear();
	}

	@Override
	public boolean isOpen(int position) {
		return mOpenPositions.contains(position);
	}
}
