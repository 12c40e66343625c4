package app.easy.report.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of rows holding a SwipeLayout (id from getSwipeLayoutResourceId). Subclasses make a row
 * in generateView and bind it in fillValues; open rows are tracked by a SwipeItemMangerImpl.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
		}
		mItemManger.bind(convertView, position);
		fillValues(position, convertView);
		return convertView;
	}
}
