/*
 * Upgrades the current enterprise by letting the user pick a seat count and a number of months. It
 * shows the server's price for that choice and pays through Alipay's PayTask. onCreate shows the
 * locally stored enterprise first, and every onStart fetches the server copy (what 5), which then
 * replaces the view and the local row. Each new choice calls calculatePrice, which tags its
 * request with a sequence number so late replies for older choices are ignored. pay creates an
 * order, runs PayTask on a worker thread, then asks the server to process the order and reloads
 * the enterprise. Worker threads only read values captured beforehand and post results to the
 * handler.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.Order;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 企业升级：选择人数和时长，计算价格，创建订单，经支付宝支付后由服务器处理订单并告知其状态。
 */
public class UpgradeActivity extends Activity implements View.OnClickListener {
	TextView memberText, endtimeText, changememberText, changeendtimeText,
			moneyText;
	LinearLayout changememberLL, changeendtimeLL, payLL;
	String enterpriseId;
	Enterprise myEnterprise;
	SimpleDateFormat taskDateFormat;
	ProgressDialog progressDialog;
	// 选择的人数和月数
	int persons;
	int months = 1;
	// 当前价格，-1 表示未知
	double price = -1;
	// 最近一次价格请求的序号
	int priceRequest;

	/**
	 * 1 价格，2 创建订单失败（obj 为服务器的提示，null 为没有连接上），3 处理后的订单（null 为失败），5 服务器上的企业
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Drops stale prices. For example, choosing 3 months sends request 2 and then
				// choosing 6 months sends request 3. If reply 2 arrives last, 2 != 3 and it is
				// ignored.
				if (msg.arg1 != priceRequest) {
					break;
				}
				// obj is the Double autoboxed in calculatePrice. A negative price leaves the text
				// blank and keeps pay blocked.
				price = (Double) msg.obj;
				if (price < 0) {
					moneyText.setText("");
				} else {
					moneyText.setText(String.format(Locale.getDefault(), "%.2f", price)
							+ getResources().getString(R.string.TeamUpgrade_teamyuan));
				}
				break;
			case 2:
				// Closes the dialog that pay showed, since order creation failed.
				progressDialog.dismiss();
				Toast.makeText(UpgradeActivity.this, msg.obj == null
						? getResources().getString(R.string.String_network)
						: (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				progressDialog.dismiss();
				Order order = (Order) msg.obj;
				if (order == null) {
					Toast.makeText(UpgradeActivity.this, getResources().getString(
							R.string.Order_PaymentFailure), Toast.LENGTH_SHORT).show();
				} else {
					// 订单状态：0 未付款，1 已付款，其他为付款失败
					int state = order.StatusCode == null ? 0 : order.StatusCode;
					Toast.makeText(UpgradeActivity.this, getResources().getString(state == 0
							? R.string.Order_Payment : state == 1 ? R.string.Order_alreadypay
							: R.string.Order_PaymentFailure), Toast.LENGTH_SHORT).show();
				}
				// 人数和到期时间以服务器为准
				loadEnterprise();
				break;
			case 5:
				// The server copy replaces the field, is shown, and is written over the local row.
				// A database error is only logged and the view stays updated.
				myEnterprise = (Enterprise) msg.obj;
				showEnterprise();
				try {
					DataHelper.get(getApplicationContext()).getEnterpriseDao().update(myEnterprise);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getResources().getString(R.string.TeamUpgrade_teamtitle));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_upgrade);
		SharedPreferences enterpriseSp = getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "0");
		taskDateFormat = new SimpleDateFormat(getResources().getString(R.string.datetime1),
				Locale.getDefault());
		memberText = (TextView) findViewById(R.id.upgrade_member_text);
		endtimeText = (TextView) findViewById(R.id.upgrade_enttime_text);
		changememberLL = (LinearLayout) findViewById(R.id.upgrade_changemember_LL);
		changememberText = (TextView) findViewById(R.id.upgrade_changemember_text);
		changeendtimeLL = (LinearLayout) findViewById(R.id.upgrade_changeendtime_LL);
		changeendtimeText = (TextView) findViewById(R.id.upgrade_changeendtime_text);
		moneyText = (TextView) findViewById(R.id.upgrade_money_Text);
		payLL = (LinearLayout) findViewById(R.id.vip_alipay_layout);
		changememberLL.setOnClickListener(this);
		changeendtimeLL.setOnClickListener(this);
		payLL.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.TeamUpgrade_teampay2));
		progressDialog.setCancelable(false);
		// A non-numeric id or a database error leaves myEnterprise null, and showEnterprise then
		// does nothing.
		try {
			// 先显示本地的企业
			myEnterprise = DataHelper.get(getApplicationContext()).getEnterpriseDao()
					.queryForId(Integer.parseInt(enterpriseId));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (myEnterprise != null && myEnterprise.MaxEmployees != null) {
			persons = myEnterprise.MaxEmployees;
		}
		showEnterprise();
		changememberText.setText(persons + "人");
		changeendtimeText.setText(getResources().getString(R.string.Upgrade_changetime_0));
		// Requests a price for the initial choice (local seat count, 1 month) right away.
		calculatePrice();
	}

	@Override
	protected void onStart() {
		// Runs on every start, including when returning to this screen, so the server state is
		// fetched again each time.
		loadEnterprise();
		super.onStart();
	}

	private void showEnterprise() {
		if (myEnterprise == null) {
			return;
		}
		memberText.setText(myEnterprise.MaxEmployees + "人");
		if (myEnterprise.ExpireDate != null) {
			endtimeText.setText(taskDateFormat.format(myEnterprise.ExpireDate));
		} else {
			endtimeText.setText("");
		}
	}

	private void loadEnterprise() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Enterprise enterprise = HttpUtil.getOneTeam(Integer.parseInt(enterpriseId),
						getApplicationContext());
				// With no server reply nothing is posted, and the local copy stays on screen.
				if (enterprise != null) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = enterprise;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 计算当前选择的价格
	private void calculatePrice() {
		// Clears the old price first so pay is refused until the reply for this choice arrives.
		price = -1;
		moneyText.setText("");
		// Values are captured on the main thread, so later changes don't alter a request already
		// in flight.
		final String m = months + "", p = persons + "";
		final int request = ++priceRequest;
		new Thread(new Runnable() {
			@Override
			public void run() {
				double present = HttpUtil.getUpgradePresentPrice(getApplicationContext(),
						enterpriseId, m, p);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = request;
				// Autoboxed to Double; case 1 unboxes it.
				msg.obj = present;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 创建订单，支付，再请服务器处理订单
	private void pay() {
		// The dialog is not cancelable and closes only when case 2 or 3 is handled.
		progressDialog.show();
		final String m = months + "", p = persons + "";
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.CreateOrder createOrder = HttpUtil.getCreateorder(
						getApplicationContext(), enterpriseId, m, p);
				// Any of the three failures posts what 2. The server's Message goes along when
				// there was a reply, and null means no connection.
				if (createOrder == null || createOrder.ErrorCode != 0
						|| createOrder.Data == null) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = createOrder == null ? null : createOrder.Message;
					handler.sendMessage(msg);
					return;
				}
				Order order = createOrder.Data;
				// Builds the order string as key="value" pairs joined by "&", from the server's
				// order id, subject and fee.
				String orderInfo = "out_trade_no=\"" + order.OrderId + "\"&subject=\""
						+ order.Subject + "\"&total_fee=\"" + order.Fee
						+ "\"&notify_url=\"" + HttpUtil.GET_TEAM_TASK_PLUS_URL + "\"";
				// PayTask.pay blocks, which is why it runs on this thread. Its result is only
				// logged; the outcome shown comes from processing the order afterwards.
				String result = new PayTask(UpgradeActivity.this).pay(orderInfo);
				Log.i("UpgradeActivity", "支付结果：" + result);
				Message msg = new Message();
				msg.what = 3;
				// The processed Order, or null, goes to case 3 for the status toast and a reload.
				msg.obj = HttpUtil.getProcessorder(getApplicationContext(),
						order.OrderId + "");
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgrade_changemember_LL: {
			final String[] items = new String[] {
					getResources().getString(R.string.Upgrade_changemember_0),
					getResources().getString(R.string.Upgrade_changemember_1),
					getResources().getString(R.string.Upgrade_changemember_2),
					getResources().getString(R.string.Upgrade_changemember_3),
					getResources().getString(R.string.Upgrade_changemember_4),
					getResources().getString(R.string.Upgrade_changemember_5) };
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.Upgrade_changemember_title))
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// "20人" 去掉最后一个字为人数
							persons = Integer.parseInt(items[which].substring(0,
									items[which].length() - 1));
							changememberText.setText(items[which]);
							calculatePrice();
						}
					}).setNegativeButton(getResources().getString(R.string.String_Cancel), null)
					.create().show();
			break;
		}
		case R.id.upgrade_changeendtime_LL: {
			final String[] items = new String[] {
					getResources().getString(R.string.Upgrade_changetime_0),
					getResources().getString(R.string.Upgrade_changetime_1),
					getResources().getString(R.string.Upgrade_changetime_2),
					getResources().getString(R.string.Upgrade_changetime_3) };
			// Parallel to items: which = 2 picks the third label and 6 months.
			final int[] values = new int[] { 1, 3, 6, 12 };
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.Upgrade_changeendtime))
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							months = values[which];
							changeendtimeText.setText(items[which]);
							calculatePrice();
						}
					}).setNegativeButton(getResources().getString(R.string.String_Cancel), null)
					.create().show();
			break;
		}
		case R.id.vip_alipay_layout:
			// The network is checked before the price, so offline users get the network toast even
			// with a valid price.
			if (!HttpUtil.isNetWork(getApplicationContext())) {
				Toast.makeText(this, getResources().getString(R.string.String_network),
						Toast.LENGTH_SHORT).show();
			} else if (price <= 0) {
				// 价格未知或无需付费时不下单
				Toast.makeText(this, getResources().getString(R.string.Upgrade_nopay),
						Toast.LENGTH_SHORT).show();
			} else {
				pay();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns false even after handling Up by finishing.
		return false;
	}
}
