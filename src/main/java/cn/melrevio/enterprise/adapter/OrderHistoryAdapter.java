/*
 * Shows an order history in which some entries are month headers and the rest are orders. Both
 * kinds use one row layout, and the adapter toggles which half is visible. A header is recognised
 * solely by a marker value in Note and shows the year and month of its CreateTime. An order row
 * shows the subject, the time and note, the fee and a payment status label.
 */
package cn.melrevio.enterprise.adapter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.melrevio.enerprise.model.Order;
import cn.melrevio.enterprise.R;

/**
 * 订单记录：Note 为 "WaNgPeNgChEnGoRdEr" 的是月份标题行（只带 CreateTime），其余为订单行。
 */
public class OrderHistoryAdapter extends BaseAdapter {
	Context context;
	List<Order> orders;
	SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年", Locale.getDefault());
	SimpleDateFormat monthFormat = new SimpleDateFormat("M月", Locale.getDefault());
	/**
	 * Built in the constructor because its pattern is the datetime3 string resource, which needs
	 * the Context.
	 */
	SimpleDateFormat timeFormat;

	static class ViewHolder {
		LinearLayout yearAndMonth, orderView;
		TextView year, month, body, note, pay, state;
	}

	public OrderHistoryAdapter(Context context, List<Order> orders) {
		this.context = context;
		this.orders = orders;
		timeFormat = new SimpleDateFormat(context.getResources().getString(R.string.datetime3),
				Locale.getDefault());
	}

	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	public Object getItem(int position) {
		return orders.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_history, null);
			holder = new ViewHolder();
			holder.yearAndMonth = (LinearLayout) convertView.findViewById(R.id.order_history_yearandmonth);
			holder.year = (TextView) convertView.findViewById(R.id.order_history_year);
			holder.month = (TextView) convertView.findViewById(R.id.order_history_month);
			holder.orderView = (LinearLayout) convertView.findViewById(R.id.order_history_view);
			holder.body = (TextView) convertView.findViewById(R.id.order_history_body);
			holder.note = (TextView) convertView.findViewById(R.id.order_history_note);
			holder.pay = (TextView) convertView.findViewById(R.id.order_history_pay);
			holder.state = (TextView) convertView.findViewById(R.id.order_history_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = orders.get(position);
		// Putting the literal on the left makes the comparison null-safe, so an order whose Note
		// is null is treated as an ordinary order.
		if ("WaNgPeNgChEnGoRdEr".equals(order.Note)) {
			// 月份标题
			holder.yearAndMonth.setVisibility(View.VISIBLE);
			holder.orderView.setVisibility(View.GONE);
			holder.year.setText(order.CreateTime == null ? "" : yearFormat.format(order.CreateTime));
			holder.month.setText(order.CreateTime == null ? "" : monthFormat.format(order.CreateTime));
		} else {
			// Each branch sets the visibility of both halves, because a recycled row may have been
			// the other kind.
			holder.yearAndMonth.setVisibility(View.GONE);
			holder.orderView.setVisibility(View.VISIBLE);
			holder.body.setText(order.Subject == null ? "" : order.Subject);
			String time = order.CreateTime == null ? "" : timeFormat.format(order.CreateTime);
			// With no note the line is just the time. When CreateTime is null but a note exists,
			// the line starts with a space before the note.
			holder.note.setText(order.Note == null ? time : time + " " + order.Note);
			// The fee is printed with two decimals in the default locale, so 12.5 becomes "12.50",
			// followed by the currency unit string.
			holder.pay.setText(String.format(Locale.getDefault(), "%.2f", order.Fee)
					+ context.getResources().getString(R.string.TeamUpgrade_teamyuan));
			// 订单状态：0 未付款，1 已付款，其他为付款失败
			int state = order.StatusCode == null ? 0 : order.StatusCode;
			// A missing StatusCode counts as 0 and shows the unpaid label. Any value other than 0
			// or 1 shows the failure label.
			holder.state.setText(context.getResources().getString(state == 0 ? R.string.Order_Payment
					: state == 1 ? R.string.Order_alreadypay : R.string.Order_PaymentFailure));
		}
		return convertView;
	}
}
