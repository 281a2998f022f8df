/*
 * Binds a list of Mapinfo entries to list rows, each showing a name, an address and a check image.
 * A new row view is inflated on every getView call. refresh() redraws the list after the caller
 * has changed the list it passed in.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Mapinfo;
import cn.melrevio.enterprise.R;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list, which may be null; getCount
	 * reports zero in that case.
	 */
	List<Mapinfo> infos = new ArrayList<Mapinfo>();
	Context context;

	public BaiduMapAdapter(Context context, List<Mapinfo> infos) {
		this.context = context;
		this.infos = infos;

	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	public Object getItem(int position) {
		return infos.get(position);
	}

	public long getItemId(int position) {
		return position;                //获取指定的position
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Mapinfo order = infos.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.item_baidumap,
				null);
		
		TextView name = (TextView) view.findViewById(R.id.baidumap_name);
		TextView address = (TextView) view.findViewById(R.id.baidumap_address);
		ImageView ok=(ImageView) view.findViewById(R.id.baidumap_image);
		// An entry whose name is the literal 无 shows only its name: the address text is left as
		// inflated and the image is hidden.
		if(!order.name.equals("无")){
			// Only isok == 1 shows the image; INVISIBLE still keeps its space in the row layout.
			if(order.isok==1){
				ok.setVisibility(View.VISIBLE);	
			}else{
				ok.setVisibility(View.INVISIBLE);
			}
			address.setText(order.address);
		}else{
			ok.setVisibility(View.INVISIBLE);
		}
		name.setText(order.name);
		
		return view;
	}


}
