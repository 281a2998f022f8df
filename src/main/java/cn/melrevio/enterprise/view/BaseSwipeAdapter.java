/*
 * Adapter base that passes every row through SwipeItemMangerImpl. getView builds a new row with
 * generateView and registers its SwipeLayout, or re-binds a recycled row to its new position, then
 * binds data with fillValues. getView is final, so subclasses cannot skip this order.
 */
package cn.melrevio.enterprise.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 行内带SwipeLayout的适配器：子类给出getSwipeLayoutResourceId、generateView（新建行）和fillValues（填数据）。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	/**
	 * One manager per adapter. It calls back into getSwipeLayoutResourceId and
	 * notifyDataSetChanged.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			mItemManger.initialize(v, position);
		} else {
			mItemManger.updateConvertView(v, position);
		}
		fillValues(position, v);
		return v;
	}
}
