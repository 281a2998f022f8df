/*
 * Lists top-level industry categories and ticks each category that has at least one selected child
 * industry. Selection lives in the children's flag fields. The tick is recomputed from them on
 * every getView, so it reflects whatever flags the caller has set before the list redraws.
 */
package cn.melrevio.enterprise.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import cn.melrevio.enerprise.model.IndustryList;
import cn.melrevio.enterprise.R;

/**
 * 一级行业列表：显示行业大类名称，其下有已选中的行业时打勾
 */
public class IndustryAdapter extends BaseAdapter {

	Context context;
	List<IndustryList> list;

	public IndustryAdapter(Context context, List<IndustryList> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are reused through a ViewHolder stored as the tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_industry, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.industry_name);
			holder.isok = (ImageView) convertView.findViewById(R.id.industry_isok_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IndustryList industry = list.get(position);
		holder.name.setText(industry.ClassName);
		// 该大类下有选中的行业时打勾
		boolean selected = false;
		if (industry.Industrys != null) {
			for (int i = 0; i < industry.Industrys.size(); i++) {
				if (industry.Industrys.get(i).flag == 1) {
					selected = true;
				}
			}
		}
		// INVISIBLE rather than GONE keeps the tick's space, so rows keep the same layout whether
		// or not they are ticked.
		holder.isok.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView isok;
	}
}
