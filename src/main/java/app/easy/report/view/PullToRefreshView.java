package app.easy.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.easy.report.R;

/**
 * Vertical layout around one scrolling content view (its only child in XML), with a header
 * (refresh_header) above and a footer (refresh_footer) below it. Pulling down past the header
 * while the content is at its top calls onHeaderRefresh; pulling up past the footer while the
 * content is at its end calls onFooterRefresh. Each stays shown until the matching
 * on...RefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_TO_REFRESH = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2;
	private static final int[] HEADER_LABELS = { R.string.pull_to_refresh_pull_label,
			R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label };
	private static final int[] FOOTER_LABELS = { R.string.pull_to_refresh_footer_pull_label,
			R.string.pull_to_refresh_footer_release_label, R.string.pull_to_refresh_footer_refreshing_label };

	private View mHeaderView, mFooterView;
	private ImageView mHeaderImage, mFooterImage;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mHeaderUpdatedAt, mFooterText;
	private int mHeaderHeight, mFooterHeight, mTouchSlop, mDownY;
	/** 1 while pulling the header down, -1 while pulling the footer up, 0 otherwise. */
	private int mPull;
	private int mState = PULL_TO_REFRESH;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		// The header sits above the top edge until pulled down.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// After the content: below the bottom edge until pulled up.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * Hides the header again; lastUpdated is shown under the header label from now on.
	 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		mHeaderUpdatedAt.setText(lastUpdated);
		mHeaderUpdatedAt.setVisibility(VISIBLE);
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	private void reset() {
		mPull = 0;
		mState = PULL_TO_REFRESH;
		show(true, PULL_TO_REFRESH);
		show(false, PULL_TO_REFRESH);
		setHeaderTopMargin(-mHeaderHeight);
	}

	private void show(boolean header, int state) {
		ImageView image = header ? mHeaderImage : mFooterImage;
		image.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		image.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		(header ? mHeaderProgress : mFooterProgress).setVisibility(state == REFRESHING ? VISIBLE : GONE);
		(header ? mHeaderText : mFooterText).setText(header ? HEADER_LABELS[state] : FOOTER_LABELS[state]);
	}

	private void setState(int state) {
		if (state != mState) {
			mState = state;
			show(mPull > 0, state);
		}
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		mHeaderView.setLayoutParams(lp);
	}

	/** Starts a pull when the finger moved dy from where it went down and the content allows it. */
	private boolean startPull(int dy) {
		View content = getChildAt(1);
		if (dy > mTouchSlop && mOnHeaderRefreshListener != null && !content.canScrollVertically(-1)) {
			mPull = 1;
		} else if (dy < -mTouchSlop && mOnFooterRefreshListener != null && !content.canScrollVertically(1)) {
			mPull = -1;
		}
		return mPull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = y;
			mPull = 0;
			return false;
		}
		return e.getAction() == MotionEvent.ACTION_MOVE && mState != REFRESHING && startPull(y - mDownY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == REFRESHING || mPull == 0 && !startPull(y - mDownY)) {
				break;
			}
			// The header and footer follow the finger at half its speed.
			int pulled = (y - mDownY) / 2;
			if (mPull > 0) {
				pulled = Math.max(pulled, 0);
				setState(pulled >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else {
				pulled = Math.min(pulled, 0);
				setState(-pulled >= mFooterHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			setHeaderTopMargin(pulled - mHeaderHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPull != 0 && mState == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (mPull > 0) {
					setHeaderTopMargin(0);
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			} else if (mState != REFRESHING) {
				reset();
			}
			break;
		}
		return true;
	}
}
