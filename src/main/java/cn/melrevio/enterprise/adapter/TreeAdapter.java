/*
 * Renders a flattened department list with one row per department, indenting each row by its depth
 * through a spacer view whose width is set on every bind.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enterprise.R;

import java.util.List;

/**
 * 部门树：按传入(已展开成先序)的顺序逐行显示部门名称，value(层级)越深缩进越多。
 * 行号与列表下标一一对应，点击时界面直接按position取部门。
 */
public class TreeAdapter extends BaseAdapter {

	Context context;
	List<Department> list;
	/** 每一层缩进的宽度(像素) */
	int indent;

	public TreeAdapter(Context context, List<Department> list) {
		this.context = context;
		this.list = list;
		// Converts 24 dp to pixels with rounding: at density 1.5 this gives 36.5, which truncates
		// to 36.
		indent = (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_tree, null);
		}
		Department department = list.get(position);
		TextView padding = (TextView) convertView.findViewById(R.id.tvPadding);
		// A null depth is treated as top level. Depth 3 at 36 px per level gives a spacer 108 px
		// wide and 1 px high. The params are replaced on each bind, so a recycled row never keeps
		// an old indent.
		int depth = department.value == null ? 0 : department.value;
		padding.setLayoutParams(new LinearLayout.LayoutParams(depth * indent, 1));
		((TextView) convertView.findViewById(R.id.tvText)).setText(department.Name);
		return convertView;
	}
}
