/*
 * Supplies list rows for saved email strings, one text view per entry; a null list shows nothing.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrevio.enterprise.R;

import java.util.List;

public class LoginSaveEmailAdapter extends BaseAdapter {

	Context context;
	List<String> email;

	public LoginSaveEmailAdapter(Context context, List<String> eamil) {
		this.context = context;
		this.email = eamil;
	}

	@Override
	public int getCount() {
		return email == null ? 0 : email.size();
	}

	@Override
	public Object getItem(int position) {
		return email.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		View view=LayoutInflater.from(context).inflate(R.layout.item_login_save_email, null);
		TextView textView=(TextView)view.findViewById(R.id.save_email);
		textView.setText(email.get(position));
		
		return view;
	}
}
