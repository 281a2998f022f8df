/*
 * Loads the company's payment orders and shows them in a list grouped by date, with an empty view
 * and a network-error view that has a refresh button. queryOrder runs on every start and on each
 * refresh tap: it checks the network on the calling thread and fetches on a worker thread. Results
 * reach the views only through the handler: code 1 carries the built list, 2 means no orders, 3
 * means no network or service. While building the list the worker inserts an extra Order before
 * the first entry and wherever the formatted StatusTime changes.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Order;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.OrderHistoryAdapter;
import cn.melrevio.enterprise.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderHistoryActivity extends Activity {
	LinearLayout noOrderLL;
	LinearLayout refreshLayout;
	ImageView refreshImage;
	ProgressBar progressBar;
	TextView textView;
	ListView orderListView;
	OrderHistoryAdapter adapter;
	/**
	 * Set once in onCreate and replaced only by a non-empty result, so the adapter always receives
	 * a non-null list.
	 */
	List<Order> orders;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 获取到订单集合
				List<Order> copyorders = (List<Order>) msg.obj;
				// An empty result keeps the previous orders and still builds a new adapter from
				// them, while the list itself is hidden.
				if (copyorders.size() > 0) {
					// 获取到订单集合
					orders = copyorders;
					orderListView.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
					noOrderLL.setVisibility(View.GONE);
				} else {
					noOrderLL.setVisibility(View.VISIBLE);
					orderListView.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
				}
				adapter = new OrderHistoryAdapter(OrderHistoryActivity.this,
						orders);
				orderListView.setAdapter(adapter);
				break;
			case 2:
				// 没有获取到订单集合
				noOrderLL.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				break;
			case 3:
				// 显示重置按钮
				refreshImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				noOrderLL.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
				// The network message goes into the same text view the refresh layout shows, and
				// the refresh button is made visible only in this case.
				textView.setText(getResources().getString(
						R.string.String_network));
				break;
			}
			super.handleMessage(msg);
		};
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(
				getResources().getString(R.string.OrderHistory_title));
		// 没有订单布局
		noOrderLL = (LinearLayout) findViewById(R.id.no_order_history_ll);

		// 刷新布局
		refreshLayout = (LinearLayout) findViewById(R.id.order_history_ll);
		// 刷新条
		progressBar = (ProgressBar) findViewById(R.id.order_history_progress);
		// 刷新按钮
		refreshImage = (ImageView) findViewById(R.id.order_history_refresh);
		// Hidden at first; only the code 3 branch makes it visible.
		refreshImage.setVisibility(View.GONE);
		// 提示文字
		textView = (TextView) findViewById(R.id.order_history_text);
		// 给刷新按钮添加监听器
		refreshImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				queryOrder();
			}
		});

		orderListView = (ListView) findViewById(R.id.order_history_listview);
		orders = new ArrayList<Order>();

	}

	/**
	 * Querying in onStart reloads the orders every time the screen becomes visible again.
	 */
	protected void onStart() {
		queryOrder();
		super.onStart();
	}

	private void queryOrder() {
		// 如果有网络直接加载订单信息
		if (HttpUtil.isNetWork(getApplicationContext())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 检查网络服务是否可用
					if (HttpUtil.isNetWorkService()) {
						// 获取该公司的订单信息
						List<Order> copyOrders = HttpUtil
								.getPaymentListOrders(OrderHistoryActivity.this);
						// A new list is built for each query, so the grouping rows from an earlier
						// load are never carried over.
						List<Order> orders = new ArrayList<Order>();
						if (copyOrders != null) {
							// Two orders share a group only when their StatusTime formats to the
							// same string, so the size of each group follows the datetime4
							// pattern.
							SimpleDateFormat sdf = new SimpleDateFormat(
									getResources().getString(
											R.string.datetime4), Locale
											.getDefault());
							for (int i = 0; i < copyOrders.size(); i++) {
								// For three orders whose StatusTime formats as A, A, B the list
								// becomes extra row, o1, o2, extra row, o3. Each extra row carries
								// only the marker Note and the CreateTime of the order after it.
								if (i == 0) {
									Order order = new Order();
									order.CreateTime = copyOrders.get(i).CreateTime;
									order.Note = "WaNgPeNgChEnGoRdEr";
									orders.add(order);
								} else {
									if (!sdf.format(copyOrders.get(i)
											.StatusTime).equals(
											sdf.format(copyOrders.get(i - 1)
													.StatusTime))) {
										Order order = new Order();
										order.CreateTime = copyOrders.get(i).CreateTime;
										order.Note = "WaNgPeNgChEnGoRdEr";
										orders.add(order);
									}
								}
								orders.add(copyOrders.get(i));
							}
						}
						if (orders != null) {
							Message message = new Message();
							message.what = 1;
							message.obj = orders;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			// This message is sent from the main thread, so the handler processes it after the
			// current callback returns.
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isTrue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isTrue = true;
			break;
		}
		return isTrue;
	}
}
