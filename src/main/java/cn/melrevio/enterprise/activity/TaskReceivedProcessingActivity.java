/*
 * Shows the signed-in user's unfinished tasks grouped by day along a seven-slot timeline, with
 * per-slot counts, category counts and badges, and keeps a local database in step with the server.
 * onCreate binds the views, requests a single location fix whose arrival triggers a count
 * download, schedules two daily alarms from the Setting preferences, and starts profile and
 * version checks on worker threads. Every worker thread reports back through the static handler by
 * message code, and the handler alone touches views. Picking a slot sets the static isDay and
 * calls loadTasks, which queries the local database, posts the list as code 11 and, depending on
 * that slot's iswors flag, calls LogTasks2 to pull the day from the server, rewrite the local rows
 * and post the result as code 110. Static fields (isDay, iswors, tasks, handler, instance) outlive
 * a single instance; onDestroy resets isDay and, for the current instance, the handler.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enerprise.model.TaskNumber;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.MelreVioApplication;
import cn.melrevio.enterprise.adapter.TaskReceivedAdapter;
import cn.melrevio.enterprise.util.AlarmUtil;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.view.ProcessRefreshView;
import cn.melrevio.enterprise.view.XListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the add button and the seven time slots, and as the
 * footer-refresh listener of the empty-state view bound in onCreate.
 */
public class TaskReceivedProcessingActivity extends Activity implements
		View.OnClickListener, ProcessRefreshView.OnFooterRefreshListener {

	/**
	 * Enterprise id read from the "MyEnterprise" preferences in onCreate; onStart compares it with
	 * the stored value to notice a switch, and the server calls in LogTasks2, case 1 and the badge
	 * thread read it at run time.
	 */
	String enterpriseId;
	/**
	 * Last counts row read from the TaskNumber table. onClick reads its fields on every slot
	 * click, so it is set to an empty TaskNumber in onCreate before any click can arrive and is
	 * replaced whenever a stored row is found.
	 */
	TaskNumber number;
	/**
	 * Wait dialog shown by handler code 201 and dismissed by code 200.
	 */
	private ProgressDialog progress;

	ImageView addTask;
	/**
	 * Empty-state view: shown and the list hidden when the current task list has no rows, and the
	 * reverse otherwise (codes 11, 110 and 112).
	 */
	ProcessRefreshView taskLL;
	/**
	 * Loading indicator that codes 11, 110, 111 and 112 hide once a result or a refresh state
	 * arrives.
	 */
	LinearLayout lodingDate;
	XListView listView;
	TaskReceivedAdapter adapter;
	TextView fullnameView;
	ImageView avatarBadge;
	ImageView avatarBadgeDown;

	// 时间轴改变
	TextView timeInbox;
	TextView timePriority;
	TextView timeLocation;

	/**
	 * The seven clickable timeline slots. Slot k maps to isDay k - 2 (time1 is -1, time2 is 0,
	 * time7 is 5) and to iswors[k - 1].
	 */
	LinearLayout time1;
	LinearLayout time2;
	LinearLayout time3;
	LinearLayout time4;
	LinearLayout time5;
	LinearLayout time6;
	LinearLayout time7;

	/**
	 * Marker images under the slots; onClick makes only the selected slot's marker VISIBLE and
	 * sets the other six INVISIBLE, so the row keeps its layout.
	 */
	ImageView time1Image;
	ImageView time2Image;
	ImageView time3Image;
	ImageView time4Image;
	ImageView time5Image;
	ImageView time6Image;
	ImageView time7Image;

	/**
	 * Static so that worker threads and the static getAvatarBitmap path reach one shared handler.
	 * onCreate replaces it with the dispatching handler; threads read the field when they send, so
	 * a message goes to whichever handler is current at that moment.
	 */
	public static Handler handler = new Handler();
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to the instance being
	 * destroyed.
	 */
	public static TaskReceivedProcessingActivity instance = null;

	/**
	 * Count labels of the seven slots, filled from number. Zero is drawn in textgray, a non-zero
	 * count in black, and the selected slot in blue.
	 */
	TextView timeNumber1;
	TextView timeNumber2;
	TextView timeNumber3;
	TextView timeNumber4;
	TextView timeNumber5;
	TextView timeNumber6;
	TextView timeNumber7;

	/**
	 * Caption labels of the seven slots. Captions 4 to 6 are overwritten with the dates two, three
	 * and four days from today.
	 */
	TextView timetext1;
	TextView timetext2;
	TextView timetext3;
	TextView timetext4;
	TextView timetext5;
	TextView timetext6;
	TextView timetext7;

	// 企业名称
	TextView enterpriseName;

	/**
	 * Badge images; codes 4 and 42 show them only when the fetched count in arg1 is non-zero.
	 */
	ImageView countImage;
	ImageView countImage2;
	ImageView enterpriseMembers;
	ImageView searchImage;

	// 层级关系
	LinearLayout addressLL;
	LinearLayout inboxLL;
	LinearLayout priorityLL;
	LinearLayout statusLL;

	/**
	 * Request codes for startActivityForResult; only REQUEST_DETAIL with RESULT_OK triggers work
	 * in onActivityResult.
	 */
	public static final int REQUEST_DETAIL = 11;
	public static final int REQUEST_CREATE_DETAIL = 12;
	/**
	 * Account id of the signed-in user, set in onCreate; its decimal string is the key under which
	 * the avatar bitmap is read and saved.
	 */
	static int myId = 0;

	SharedPreferences enterpriseSp;

	/**
	 * Selected day offset: -1 means tasks that ended before today's midnight, 0 to 5 mean that
	 * many days after today. Handlers 11 and 110 drop any list whose arg1 differs from it, so a
	 * slow query for a slot the user has already left cannot replace the current list. onDestroy
	 * sets it back to 0.
	 */
	static int isDay = 0;
	/**
	 * One flag per slot, indexed by isDay + 1. onStart sets every entry to 3; loadTasks sets an
	 * entry to 1 when the local query found rows and to 3 when it found none, and only syncs from
	 * the server when the passed flag is 2 or 3. Example: today has four local tasks, so the first
	 * load (flag 3) sets iswors[1] to 1 and syncs; clicking today again passes 1 and shows only
	 * local rows until the next onStart resets the flags.
	 */
	static int[] iswors = new int[] { 3, 3, 3, 3, 3, 3, 3 };
	static long time = 0;
	public static float homeLastY = -1;

	/**
	 * Static list bound to the adapter and indexed by the item-click listener. Codes 11 and 110
	 * clear it and then swap in the new list.
	 */
	private static List<Task> tasks = new ArrayList<Task>();
	/**
	 * Set to 0 in onCreate and incremented on each onStart.
	 */
	static int isloadTasks = 0;

	/**
	 * Setup order matters here: the handler must be replaced before the worker threads started
	 * below can post to it, and setContentView must precede every findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getActionBar().hide();

		isloadTasks = 0;

		// When no enterprise id is stored, the preference lookup returns the default literal,
		// which the next line compares against, and the enterprise list and create screen is
		// opened. Setup of this activity carries on either way.
		SharedPreferences preEnterprise = getSharedPreferences("MyEnterprise",
				Context.MODE_PRIVATE);
		String enterpriseID = preEnterprise.getString("enterpriseId", "\u951f\u65a4\u62f7");
		if (enterpriseID.equals("\u951f\u65a4\u62f7")) {
			Intent intent3 = new Intent(TaskReceivedProcessingActivity.this,
					EnterpriseListCreateActivity.class);
			startActivity(intent3);
		}

		instance = this;

		// 进度条
		progress = new ProgressDialog(TaskReceivedProcessingActivity.this);

		// 获取自己的Id
		myId = DataHelper.get(getApplicationContext()).getAccount()
				.getAccountId();
		// 开启定位
		locationClient = new LocationClient(
				TaskReceivedProcessingActivity.this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("LocationDemo");
		// 判断网络
		if (HttpUtil.isOPen(getApplicationContext())) {
			locationClient.setLocOption(option);
			locationClient.start();
		} else {
			// Without a network the client is not started, so no location callback arrives and
			// case 1 is not reached from here. This message is sent before the dispatching handler
			// below is assigned, so it reaches whatever the static field holds at this point.
			Message msg = new Message();
			msg.what = 121;
			handler.sendMessage(msg);
		}

		// On the first non-null fix the coordinates are stored, code 1 asks for fresh counts, and
		// the client is stopped, so one fix per creation is used.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					locationClient.stop();
				}
			}
		});
		setContentView(R.layout.activity_taskreceived_processing);

		// Kept as a field so onStart can reread the enterprise id and name. Here the default is
		// the empty string, unlike the literal used above.
		enterpriseSp = getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");

		// Starts empty so onClick can read counts before any row is loaded.
		number = new TaskNumber();
		// All UI updates go through this handler. Code 1 fetches counts, 2 shows counts, 3 fetches
		// the avatar, 4 and 42 set badges, 5 shows the avatar and 6 offers a newer version. Code 11
		// carries the local list and 110 the synced list. Codes 111 and 112 set refresh state, 200
		// and 201 drive the wait dialog, and 500 shows the network toast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs on the main thread; any branch that needs the network or the database
				// starts its own thread and posts a follow-up code.
				switch (msg.what) {
				case 1:
					// Coordinates go out as strings, so before a fix they are both "0.0". The
					// result, which may be null, comes back as code 2.
					new Thread(new Runnable() {
						@Override
						public void run() {
							TaskNumber number = HttpUtil.getTasks(
									getApplicationContext(),
									enterpriseId, latitude + "", longitude
											+ "", "2000");
							Message message = new Message();
							message.what = 2;
							message.obj = number;
							handler.sendMessage(message);
						}
					}).start();
					break;
				case 2:
					// A null result from the server leaves the display and the table unchanged.
					TaskNumber tasknumbers = (TaskNumber) msg.obj;
					if (tasknumbers != null) {
						// Stamps the row with the account id so that update targets this account's
						// row, the same key queryForId uses below.
						tasknumbers.Id = DataHelper
								.get(getApplicationContext()).getAccount()
								.getAccountId();
						try {
							DataHelper.get(getApplicationContext())
									.getTaskNumberDao().update(tasknumbers);
							// If no row existed, update had nothing to change and this lookup
							// returns null, so the else branch creates an empty row; the fresh
							// counts are drawn on the next code 2.
							TaskNumber numberd = (TaskNumber) DataHelper
									.get(getApplicationContext())
									.getTaskNumberDao()
									.queryForId(
											DataHelper
													.get(getApplicationContext())
													.getAccount().getAccountId());
							if (numberd != null) {
								number = (TaskNumber) DataHelper
										.get(getApplicationContext())
										.getTaskNumberDao()
										.queryForId(
												DataHelper
														.get(getApplicationContext())
														.getAccount()
														.getAccountId());
								// Each count gets a neutral color when zero and its category color
								// otherwise; the blue highlight below must come after these so it
								// wins for the selected slot.
								timeInbox.setText(number.Inbox + "");
								if (number.Inbox == 0) {
									timeInbox
											.setTextColor(getResources()
													.getColor(R.color.textgray));
								} else {
									timeInbox.setTextColor(getResources()
											.getColor(R.color.inbox));
								}

								timePriority.setText(number.Priority + "");
								if (number.Priority == 0) {
									timePriority.setTextColor(getResources()
											.getColor(R.color.textgray));
								} else {
									timePriority.setTextColor(getResources()
											.getColor(R.color.priority));
								}

								timeLocation.setText(number.Location + "");
								if (number.Location == 0) {
									timeLocation.setTextColor(getResources()
											.getColor(R.color.textgray));
								} else {
									timeLocation.setTextColor(getResources()
											.getColor(R.color.address));
								}

								timeNumber1.setText(number.DayPast + "");
								if (number.DayPast == 0) {
									timeNumber1.setTextColor(getResources()
											.getColor(R.color.textgray));
								} else {

									timeNumber1.setTextColor(getResources()
											.getColor(R.color.black));
								}

								timeNumber2.setText(number.DayToday + "");
								if (number.DayToday == 0) {
									timeNumber2.setTextColor(getResources()
											.getColor(R.color.textgray));
								} else {

									timeNumber2.setTextColor(getResources()
											.getColor(R.color.black));
								}

								timeNumber3.setText(number.DayTomorrow + "");
								if (number.DayTomorrow == 0) {
									timeNumber3.setTextColor(getResources()
											.getColor(R.color.textgray));
								} else {

									timeNumber3.setTextColor(getResources()
											.getColor(R.color.black));
								}

								timeNumber4.setText(number.DayNext1 + "");
								if (number.DayNext1 == 0) {
									timeNumber4.setTextColor(getResources()
											.getColor(R.color.textgray));
								} else {

									timeNumber4.setTextColor(getResources()
											.getColor(R.color.black));
								}

								timeNumber5.setText(number.DayNext2 + "");
								if (number.DayNext2 == 0) {
									timeNumber5.setTextColor(getResources()
											.getColor(R.color.textgray));
								} else {

									timeNumber5.setTextColor(getResources()
											.getColor(R.color.black));
								}

								timeNumber6.setText(number.DayNext3 + "");
								if (number.DayNext3 == 0) {
									timeNumber6.setTextColor(getResources()
											.getColor(R.color.textgray));
								} else {
									timeNumber6.setTextColor(getResources()
											.getColor(R.color.black));
								}

								timeNumber7.setText(number.DayFuture + "");
								if (number.DayFuture == 0) {
									timeNumber7.setTextColor(getResources()
											.getColor(R.color.textgray));
								} else {
									timeNumber7.setTextColor(getResources()
											.getColor(R.color.black));
								}

								// Re-applies the highlight to the slot matching isDay, since the
								// loop above reset every count to gray or black. Example: with
								// isDay 2, timeNumber4 and timetext4 turn blue.
								if (isDay == -1) {
									timeNumber1.setTextColor(getResources()
											.getColor(R.color.blue));
									timetext1.setTextColor(getResources()
											.getColor(R.color.blue));
								} else if (isDay == 0) {
									timeNumber2.setTextColor(getResources()
											.getColor(R.color.blue));
									timetext2.setTextColor(getResources()
											.getColor(R.color.blue));
								} else if (isDay == 1) {
									timeNumber3.setTextColor(getResources()
											.getColor(R.color.blue));
									timetext3.setTextColor(getResources()
											.getColor(R.color.blue));
								} else if (isDay == 2) {
									timeNumber4.setTextColor(getResources()
											.getColor(R.color.blue));
									timetext4.setTextColor(getResources()
											.getColor(R.color.blue));
								} else if (isDay == 3) {
									timeNumber5.setTextColor(getResources()
											.getColor(R.color.blue));
									timetext5.setTextColor(getResources()
											.getColor(R.color.blue));
								} else if (isDay == 4) {
									timeNumber6.setTextColor(getResources()
											.getColor(R.color.blue));
									timetext6.setTextColor(getResources()
											.getColor(R.color.blue));
								} else if (isDay == 5) {
									timeNumber7.setTextColor(getResources()
											.getColor(R.color.blue));
									timetext7.setTextColor(getResources()
											.getColor(R.color.blue));
								}

								// Adding to DAY_OF_WEEK moves the date like adding days. Starting
								// from now, the adds of 2, 1 and 1 give the dates two, three and
								// four days ahead for captions 4, 5 and 6.
								Calendar c = Calendar.getInstance();
								c.setTime(new Date());
								c.add(Calendar.DAY_OF_WEEK, 2);
								timetext4.setText(CommonUtil.displayDate(c));

								c.add(Calendar.DAY_OF_WEEK, 1);
								timetext5.setText(CommonUtil.displayDate(c));

								c.add(Calendar.DAY_OF_WEEK, 1);
								timetext6.setText(CommonUtil.displayDate(c));
							} else {
								// Creates the empty row so the next update has a target.
								TaskNumber number = new TaskNumber();
								number.Id = DataHelper
										.get(getApplicationContext())
										.getAccount().getAccountId();
								DataHelper.get(getApplicationContext())
										.getTaskNumberDao().create(number);
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:
					// The avatar is requested with the avatar value from DataHelper's stored
					// account. The whole branch is skipped without a network, and a failed service
					// check posts code 500.
					final Account obj = (Account) msg.obj;
					if (HttpUtil.isNetWork(TaskReceivedProcessingActivity.this)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (HttpUtil.isNetWorkService()) {
									Bitmap bitmap = AvatarUtil
											.getBitmap(
													TaskReceivedProcessingActivity.this,
													""
															+ DataHelper
																	.get(getApplicationContext())
																	.getAccount()
																	.getAvatar());

									Message message = new Message();
									message.obj = bitmap;
									message.what = 5;
									handler.sendMessage(message);
								} else {
									Log.i("\u951f\u65a4\u62f7\u9875",
											"\u951f\u776b\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u63a5\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
									Message message = new Message();
									message.what = 500;
									handler.sendMessage(message);

								}
							}
						}).start();
					}

					break;
				case 4:
					// Badge for new members: hidden when the count is zero, shown otherwise.
					if (msg.arg1 == 0) {
						countImage.setVisibility(View.GONE);
					} else {
						countImage.setVisibility(View.VISIBLE);
					}
					break;
				case 5:
					// A null bitmap leaves the current avatar in place. Saving it under myId lets
					// AvatarUtil.getAvatar show it at the next creation, before the network call
					// returns.
					Bitmap bitmap = (Bitmap) msg.obj;
					if (bitmap != null) {
						avatarBadge.setImageBitmap(bitmap);
						AvatarUtil.saveBitmap(myId + "", bitmap);
					}
					break;
				case 6:
					// 服务器上有新版本时提示下载
					final HttpUtil.AboutMelreVio about = (HttpUtil.AboutMelreVio) msg.obj;
					if (about != null && Integer.parseInt(about.VersioinCode) > HttpUtil
							.getVersionName(getApplicationContext()).versionCode) {
						new AlertDialog.Builder(TaskReceivedProcessingActivity.this)
								.setTitle(R.string.taskreceived_Prompt)
								.setMessage(getResources().getString(R.string.AboutTask2) + about.VersionName)
								.setPositiveButton(R.string.String_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(about.URL)));
									}
								}).setNegativeButton(R.string.String_Cancel, null).show();
					}
					break;
				case 42:
					// Same rule as code 4, for the employee application count badge.
					if (msg.arg1 == 0) {
						countImage2.setVisibility(View.GONE);
					} else {
						countImage2.setVisibility(View.VISIBLE);
					}
					break;
				case 500:
					Toast.makeText(
							TaskReceivedProcessingActivity.this,
							getResources().getString(R.string.String_network),
							Toast.LENGTH_SHORT).show();
					break;
				case 110:
					// Result of LogTasks2. The list is taken only when it belongs to the selected
					// slot and is not null; LogTasks2 sends null when its queries threw or the
					// category was outside -1 to 5.
					lodingDate.setVisibility(View.GONE);

					listView.stopRefresh();
					Log.i("TaskReceiver", "110,\u951f\u622a\u618b\u62f7");
					if (isDay == msg.arg1 && msg.obj != null) {
						// Clears the list currently held by the adapter, then replaces the static
						// reference. The adapter is built once and later refreshed with the new
						// list.
						if (tasks != null) {
							tasks.clear();
						}
						tasks = (List<Task>) msg.obj;
						if (adapter == null) {
							adapter = new TaskReceivedAdapter(
									getApplicationContext(), tasks, 0);
							listView.setAdapter(adapter);
						} else {
							adapter.refresh(tasks);
						}
						if (tasks != null) {
							if (tasks.size() == 0) {
								taskLL.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								listView.setVisibility(View.VISIBLE);
								taskLL.setVisibility(View.GONE);
							}
						}
					}

					break;
				case 111:
					// Posted by LogTasks2 when the slot already had local rows, so the list shows
					// its refresh header while the server sync runs.
					lodingDate.setVisibility(View.GONE);
					listView.homeShowRefresh();

					break;
				case 112:
					Log.i("TaskReceiver", "112,\u951f\u622a\u618b\u62f7");
					// The sync could not run (no network, or a null list from the server). The
					// empty-state view is then toggled from whatever list is already shown.
					lodingDate.setVisibility(View.GONE);
					listView.stopRefresh();
					if (tasks.size() == 0) {
						taskLL.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.VISIBLE);
						taskLL.setVisibility(View.GONE);
					}

					break;
				case 200:
					// Reloads the selected slot, always passing the past slot's flag iswors[0],
					// closes the wait dialog and asks for fresh counts.
					listView.stopRefresh();
					loadTasks(isDay, iswors[0]);
					progress.dismiss();
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					break;
				case 201:
					progress.setMessage(getResources().getString(
							R.string.changeaffirm_Wait));
					progress.show();
					break;
				case 11:
					// Local query result from loadTasks. It is applied only for the selected slot;
					// unlike code 110 there is no null check, since loadTasks always sends a list.
					lodingDate.setVisibility(View.GONE);

					listView.stopRefresh();

					if (isDay == msg.arg1) {
						tasks.clear();
						tasks = (List<Task>) msg.obj;
						if (adapter == null) {
							adapter = new TaskReceivedAdapter(
									getApplicationContext(), tasks, 0);
							listView.setAdapter(adapter);
						} else {
							adapter.refresh(tasks);
						}
						if (tasks != null) {
							if (tasks.size() == 0) {
								taskLL.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								listView.setVisibility(View.VISIBLE);
								taskLL.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		};

		addTask = (ImageView) findViewById(R.id.task_processing_add);
		enterpriseMembers = (ImageView) findViewById(R.id.task_processing_contact);
		countImage = (ImageView) findViewById(R.id.task_processing_context);
		countImage2 = (ImageView) findViewById(R.id.task_processing_context2);

		// Decodes four bundled drawables and saves each through AvatarUtil under a fixed key, so
		// other code can load these defaults by name. This runs on a worker thread and is not
		// awaited.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.file_deful);
				AvatarUtil.savefielBitmap("addfiles", bitmap);

				Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.login);
				AvatarUtil.savefielBitmap("login", bitmap1);

				Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar);
				AvatarUtil.saveBitmap("avatar", bitmap2);

				Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.addteam);
				AvatarUtil.saveBitmap("teamavatar", bitmap3);
			}
		}).start();

		// 开启闹钟
		Calendar c = Calendar.getInstance();
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		SharedPreferences settingSp = getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		String hour = settingSp.getString("setplanText", "9:00");
		Log.i("\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7", "\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6"
				+ hour + "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7");
		if (hour.equals(getResources().getString(R.string.String_wu))) {
		} else {
			// Integer.parseInt and the [1] index throw if the stored text lacks a colon or holds
			// non-digits, and these calls are not wrapped in a try.
			int hourhg = Integer.parseInt(hour.split(":")[0]);
			int minute = Integer.parseInt(hour.split(":")[1]);
			// 设置时间

			c.set(Calendar.HOUR_OF_DAY, hourhg);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);

			AlarmUtil.getInstance(getApplicationContext()).addSetAlarm(
					c,
					getResources().getString(
							R.string.MelreVioReceiver_shangwu3),
					-255);
		}
		Calendar t = Calendar.getInstance();
		SharedPreferences settingSp1 = getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		// Evening alarm, default "21:00", built the same way: "21:00" becomes today 21:00:00.000
		// with -254 as the last argument.
		String summary = settingSp1.getString("setsummaryText", "21:00");
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
		t.setTime(new Date());
		if (summary.equals(getResources().getString(R.string.String_wu))) {
		} else {
			int hourhg2 = Integer.parseInt(summary.split(":")[0]);
			int minute2 = Integer.parseInt(summary.split(":")[1]);
			t.set(Calendar.HOUR_OF_DAY, hourhg2);
			t.set(Calendar.MINUTE, minute2);
			t.set(Calendar.SECOND, 0);
			t.set(Calendar.MILLISECOND, 0);
			AlarmUtil.getInstance(getApplicationContext()).addSetAlarm(
					t,
					getResources().getString(
							R.string.MelreVioReceiver_xiawu3),
					-254);
		}

		// This is fetched only when isRuningProcess is 1 and the network check passes. The result
		// is posted as message 6.
		if (MelreVioApplication.isRuningProcess == 1) {
			if (HttpUtil.isNetWork(getApplicationContext())) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (HttpUtil.isNetWorkService()) {
							HttpUtil.AboutMelreVio aboutT = HttpUtil
									.aboutMelreVio(getApplicationContext());

							Message message = new Message();
							message.obj = aboutT;
							message.what = 6;
							handler.sendMessage(message);
						} else {
							Log.i("\u951f\u65a4\u62f7\u9875", "\u951f\u776b\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u63a5\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
							Message message = new Message();
							message.what = 500;
							handler.sendMessage(message);

						}
					}
				}).start();
			}
		}

		// The address screen opens only when the network check passes; otherwise a network toast
		// is shown.
		addressLL = (LinearLayout) findViewById(R.id.processing_address_ll);
		addressLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HttpUtil.isNetWork(getApplicationContext())) {
					Intent intent = new Intent(
							TaskReceivedProcessingActivity.this,
							AddressActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(R.string.String_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		statusLL = (LinearLayout) findViewById(R.id.status_ll);
		statusLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskReceivedProcessingActivity.this,
						StatusTaskActivity.class);
				startActivity(intent);
			}
		});

		priorityLL = (LinearLayout) findViewById(R.id.processing_priority_ll);
		priorityLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskReceivedProcessingActivity.this,
						PriorityActivity.class);
				startActivity(intent);
			}
		});

		avatarBadge = (ImageView) findViewById(R.id.task_processing_image);
		avatarBadgeDown = (ImageView) findViewById(R.id.task_processing_image_down);
		fullnameView = (TextView) findViewById(R.id.task_processing_fullname);
		enterpriseName = (TextView) findViewById(R.id.task_processing_enterprisename);

		searchImage = (ImageView) findViewById(R.id.task_processing_search);

		timeInbox = (TextView) findViewById(R.id.processing_inbox);
		timePriority = (TextView) findViewById(R.id.processing_priority);
		timeLocation = (TextView) findViewById(R.id.processing_location);

		time1 = (LinearLayout) findViewById(R.id.processing_time1);
		time2 = (LinearLayout) findViewById(R.id.processing_time2);
		time3 = (LinearLayout) findViewById(R.id.processing_time3);
		time4 = (LinearLayout) findViewById(R.id.processing_time4);
		time5 = (LinearLayout) findViewById(R.id.processing_time5);
		time6 = (LinearLayout) findViewById(R.id.processing_time6);
		time7 = (LinearLayout) findViewById(R.id.processing_time7);

		time1Image = (ImageView) findViewById(R.id.processing_time1_image);
		time2Image = (ImageView) findViewById(R.id.processing_time2_image);
		time3Image = (ImageView) findViewById(R.id.processing_time3_image);
		time4Image = (ImageView) findViewById(R.id.processing_time4_image);
		time5Image = (ImageView) findViewById(R.id.processing_time5_image);
		time6Image = (ImageView) findViewById(R.id.processing_time6_image);
		time7Image = (ImageView) findViewById(R.id.processing_time7_image);

		timeNumber1 = (TextView) findViewById(R.id.processing_time1_number);
		timeNumber2 = (TextView) findViewById(R.id.processing_time2_number);
		timeNumber3 = (TextView) findViewById(R.id.processing_time3_number);
		timeNumber4 = (TextView) findViewById(R.id.processing_time4_number);
		timeNumber5 = (TextView) findViewById(R.id.processing_time5_number);
		timeNumber6 = (TextView) findViewById(R.id.processing_time6_number);
		timeNumber7 = (TextView) findViewById(R.id.processing_time7_number);

		timetext1 = (TextView) findViewById(R.id.processing_time1_text);
		timetext2 = (TextView) findViewById(R.id.processing_time2_text);
		timetext3 = (TextView) findViewById(R.id.processing_time3_text);
		timetext4 = (TextView) findViewById(R.id.processing_time4_text);
		timetext5 = (TextView) findViewById(R.id.processing_time5_text);
		timetext6 = (TextView) findViewById(R.id.processing_time6_text);
		timetext7 = (TextView) findViewById(R.id.processing_time7_text);

		// Fills captions 4 to 6 right away with the same day-plus-two to day-plus-four dates as
		// case 2, so they show before any counts arrive.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(new Date());
		c1.add(Calendar.DAY_OF_WEEK, 2);
		timetext4.setText(CommonUtil.displayDate(c1));

		c1.add(Calendar.DAY_OF_WEEK, 1);
		timetext5.setText(CommonUtil.displayDate(c1));

		c1.add(Calendar.DAY_OF_WEEK, 1);
		timetext6.setText(CommonUtil.displayDate(c1));

		listView = (XListView) findViewById(R.id.task_processing_list);

		// Pulls on the empty-state view go to onFooterRefresh.
		taskLL = (ProcessRefreshView) findViewById(R.id.task_processing_textview);
		taskLL.setOnFooterRefreshListener(TaskReceivedProcessingActivity.this);
		lodingDate = (LinearLayout) findViewById(R.id.loding_Date);

		// The add button and all seven slots share onClick, which switches on the view id.
		addTask.setOnClickListener(this);
		time1.setOnClickListener(this);
		time2.setOnClickListener(this);
		time3.setOnClickListener(this);
		time4.setOnClickListener(this);
		time5.setOnClickListener(this);
		time6.setOnClickListener(this);
		time7.setOnClickListener(this);

		// 加载数据
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// After a 500 ms delay a worker thread asks for fresh counts and syncs the
				// selected slot. It passes -1 as the current count, so LogTasks2 posts neither 111
				// nor 120, because the pull already shows the header. LogTasks2 blocks on network
				// and database calls, which is why it runs off the main thread.
				handler.postDelayed(new Runnable() {
					public void run() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
								LogTasks2(isDay, -1);
							}
						}).start();
					}
				}, 500);
			}

			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					public void run() {

					}
				}, 500);
			}
		});

		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent taskCompleted = new Intent(
						TaskReceivedProcessingActivity.this,
						TaskHttpSearchActivity.class);
				// The "process" extra is passed to the search screen under the key "isAll".
				taskCompleted.putExtra("isAll", "process");
				startActivity(taskCompleted);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(
						TaskReceivedProcessingActivity.this,
						TaskProcessActivity.class);
				// List positions are offset by one from the tasks list, so position 0 is skipped
				// and position p opens tasks[p - 1]. The RowId goes out as a string, and the
				// result arrives in onActivityResult as REQUEST_DETAIL.
				if (position - 1 >= 0) {
					String taskId = tasks.get(position - 1).RowId + "";
					if (!taskId.equals("")) {
						intent.putExtra("RowId", taskId);
						startActivityForResult(intent, REQUEST_DETAIL);
					}
				}
			}
		});

		enterpriseMembers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskReceivedProcessingActivity.this,
						EnterpriseMembersActivity.class);
				startActivity(intent);
			}
		});

		avatarBadge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent profileIntent = new Intent(
						TaskReceivedProcessingActivity.this,
						NewProfileActivity.class);
				startActivity(profileIntent);
			}
		});

		// Swaps the background of the ring view behind the avatar on press and release. Returning
		// false leaves the event unconsumed, so the click listener above still opens the profile.
		avatarBadge.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.i("TAG", "ACTION_DOWN");
					avatarBadgeDown.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape_cicle_hui_84));
					break;
				case MotionEvent.ACTION_UP:
					Log.i("TAG", "ACTION_UP");
					avatarBadgeDown.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape_cicle_null_84));
					break;

				default:
					break;
				}
				return false;
			}
		});

		// Shows the avatar saved earlier under myId; case 5 replaces it once the download
		// succeeds.
		avatarBadge.setImageBitmap(AvatarUtil.getAvatar(
				TaskReceivedProcessingActivity.this, myId + ""));
		fullnameView.setText(DataHelper.get(getApplicationContext())
				.getAccount().getFullName());

		enterpriseName.setText(enterpriseSp.getString("enterpriseName", ""));
		// Profile sync runs only when the network check passes, and code 3 is posted only for a
		// non-null result with ErrorCode 0.
		if (HttpUtil.isNetWork(TaskReceivedProcessingActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpUtil.AccountResult accountResult = HttpUtil
							.syncProfile(getApplicationContext());
					if (accountResult != null
							&& accountResult.ErrorCode == 0) {
						Message msg = new Message();
						msg.obj = accountResult.Data;
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}

		// Draws the stored counts at creation with the same zero and non-zero colors as case 2.
		// Here the today slot is highlighted without reading isDay, which onDestroy resets to 0.
		// When no row exists for this account, an empty one is created for case 2 to update later.
		try {
			TaskNumber numberd = (TaskNumber) DataHelper
					.get(getApplicationContext())
					.getTaskNumberDao()
					.queryForId(
							DataHelper.get(getApplicationContext()).getAccount()
									.getAccountId());
			if (numberd != null) {
				number = (TaskNumber) DataHelper.get(getApplicationContext())
						.getTaskNumberDao()
						.queryForId(
								DataHelper.get(getApplicationContext())
										.getAccount().getAccountId());

				timeInbox.setText(number.Inbox + "");
				if (number.Inbox == 0) {
					timeInbox.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {
					timeInbox.setTextColor(getResources().getColor(
							R.color.inbox));
				}

				timePriority.setText(number.Priority + "");
				if (number.Priority == 0) {
					timePriority.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {

					timePriority.setTextColor(getResources().getColor(
							R.color.priority));
				}

				timeLocation.setText(number.Location + "");
				if (number.Location == 0) {
					timeLocation.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {

					timeLocation.setTextColor(getResources().getColor(
							R.color.address));
				}

				timeNumber1.setText(number.DayPast + "");
				if (number.DayPast == 0) {
					timeNumber1.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {

					timeNumber1.setTextColor(getResources().getColor(
							R.color.black));
				}

				timeNumber2.setText(number.DayToday + "");
				if (number.DayToday == 0) {
					timeNumber2.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {

					timeNumber2.setTextColor(getResources().getColor(
							R.color.black));
				}
				timeNumber2.setTextColor(getResources().getColor(R.color.blue));
				timetext2.setTextColor(getResources().getColor(R.color.blue));

				timeNumber3.setText(number.DayTomorrow + "");
				if (number.DayTomorrow == 0) {
					timeNumber3.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {

					timeNumber3.setTextColor(getResources().getColor(
							R.color.black));
				}

				timeNumber4.setText(number.DayNext1 + "");
				if (number.DayNext1 == 0) {
					timeNumber4.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {

					timeNumber4.setTextColor(getResources().getColor(
							R.color.black));
				}

				timeNumber5.setText(number.DayNext2 + "");
				if (number.DayNext2 == 0) {
					timeNumber5.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {

					timeNumber5.setTextColor(getResources().getColor(
							R.color.black));
				}

				timeNumber6.setText(number.DayNext3 + "");
				if (number.DayNext3 == 0) {
					timeNumber6.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {
					timeNumber6.setTextColor(getResources().getColor(
							R.color.black));
				}

				timeNumber7.setText(number.DayFuture + "");
				if (number.DayFuture == 0) {
					timeNumber7.setTextColor(getResources().getColor(
							R.color.textgray));
				} else {
					timeNumber7.setTextColor(getResources().getColor(
							R.color.black));
				}

				Calendar c2 = Calendar.getInstance();
				c2.setTime(new Date());
				c2.add(Calendar.DAY_OF_WEEK, 2);
				timetext4.setText(CommonUtil.displayDate(c2));

				c2.add(Calendar.DAY_OF_WEEK, 1);
				timetext5.setText(CommonUtil.displayDate(c2));

				c2.add(Calendar.DAY_OF_WEEK, 1);
				timetext6.setText(CommonUtil.displayDate(c2));
			} else {
				TaskNumber number = new TaskNumber();
				number.Id = DataHelper.get(getApplicationContext())
						.getAccount().getAccountId();
				DataHelper.get(getApplicationContext()).getTaskNumberDao()
						.create(number);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Callback for getAvatarBitmap, invoked on the worker thread that fetched the bitmap.
	 */
	public interface setAvatarBitmap {
		void avatarBitmap(Bitmap bitmap, String ApplyId);
	}

	/**
	 * Fetches the bitmap for the given id on a new thread. The callback runs on that thread and
	 * only when a bitmap was returned, so a caller that touches views must post to the main thread
	 * itself, and a null result produces no callback.
	 */
	public static void getAvatarBitmap(final Context context,
			final String ApplyerId, final setAvatarBitmap callbake) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = AvatarUtil.getBitmap(context, "" + ApplyerId);
				if (bitmap != null) {
					callbake.avatarBitmap(bitmap, ApplyerId);
				}
			}
		}).start();
	}

	/**
	 * Runs at every return to the foreground, including after child screens close. Resetting every
	 * flag to 3 lets each slot sync from the server once per start. The selected slot is then
	 * reloaded and code 1 asks for fresh counts.
	 */
	@Override
	protected void onStart() {

		iswors[0] = 3;
		iswors[1] = 3;
		iswors[2] = 3;
		iswors[3] = 3;
		iswors[4] = 3;
		iswors[5] = 3;
		iswors[6] = 3;
		loadTasks(isDay, iswors[1]);

		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);

		super.onStart();
		isloadTasks++;

		// When another screen switched the enterprise, the field is updated and the slot loaded
		// again with its own flag.
		if (!enterpriseSp.getString("enterpriseId", "").equals(enterpriseId)) {
			enterpriseId = enterpriseSp.getString("enterpriseId", "");
			loadTasks(isDay, iswors[isDay + 1]);
		}
		enterpriseName.setText(enterpriseSp.getString("enterpriseName", ""));

		// Two blocking network counts run one after the other on a worker thread; each result goes
		// back in arg1 under codes 4 and 42 for the badges.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int newMemberCount = HttpUtil.getNewMemberCounts(
						getApplicationContext(), enterpriseId + "");
				Message message = new Message();
				message.what = 4;
				message.arg1 = newMemberCount;
				handler.sendMessage(message);

				int count = HttpUtil
						.getAddemployeeapplyCount(getApplicationContext());
				Message message2 = new Message();
				message2.what = 42;
				message2.arg1 = count;
				handler.sendMessage(message2);
			}
		}).start();

	}

	/**
	 * Each slot case sets isDay, stops any refresh, loads that slot with its own flag, paints
	 * every count and caption darkgray with the chosen pair blue, then recolors every count except
	 * the selected one, which keeps its blue. In the position of the selected slot's check, each
	 * case tests DayPast and colors timeNumber1. Example: clicking slot 3 with DayToday 0 gives
	 * timeNumber2 textgray, timetext2 darkgray and timeNumber3 blue.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_processing_add:
			Intent intent9 = new Intent(
					TaskReceivedProcessingActivity.this,
					TaskCreateActivity.class);
			// The selected day offset goes to the create screen as the "isDay" extra. Nothing runs
			// for its result, but onStart reloads the slot when this screen returns.
			intent9.putExtra("isDay", isDay);
			startActivityForResult(intent9, REQUEST_CREATE_DETAIL);
			break;
		case R.id.processing_time1:
			isDay = -1;
			listView.stopRefresh();
			loadTasks(isDay, iswors[0]);
			timeNumber1.setTextColor(getResources().getColor(R.color.blue));
			timetext1.setTextColor(getResources().getColor(R.color.blue));
			timeNumber2.setTextColor(getResources().getColor(R.color.darkgray));
			timetext2.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber3.setTextColor(getResources().getColor(R.color.darkgray));
			timetext3.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber4.setTextColor(getResources().getColor(R.color.darkgray));
			timetext4.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber5.setTextColor(getResources().getColor(R.color.darkgray));
			timetext5.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber6.setTextColor(getResources().getColor(R.color.darkgray));
			timetext6.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber7.setTextColor(getResources().getColor(R.color.darkgray));
			timetext7.setTextColor(getResources().getColor(R.color.darkgray));

			timeNumber1.setText(number.DayPast + "");
			timeNumber2.setText(number.DayToday + "");
			if (number.DayToday == 0) {
				timeNumber2.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber2.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber3.setText(number.DayTomorrow + "");
			if (number.DayTomorrow == 0) {
				timeNumber3.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber3.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber4.setText(number.DayNext1 + "");
			if (number.DayNext1 == 0) {
				timeNumber4.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber4.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber5.setText(number.DayNext2 + "");
			if (number.DayNext2 == 0) {
				timeNumber5.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber5.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber6.setText(number.DayNext3 + "");
			if (number.DayNext3 == 0) {
				timeNumber6.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber6.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber7.setText(number.DayFuture + "");
			if (number.DayFuture == 0) {
				timeNumber7.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber7.setTextColor(getResources().getColor(R.color.black));
			}

			time1Image.setVisibility(View.VISIBLE);
			time2Image.setVisibility(View.INVISIBLE);
			time3Image.setVisibility(View.INVISIBLE);
			time4Image.setVisibility(View.INVISIBLE);
			time5Image.setVisibility(View.INVISIBLE);
			time6Image.setVisibility(View.INVISIBLE);
			time7Image.setVisibility(View.INVISIBLE);

			break;
		case R.id.processing_time2:
			isDay = 0;
			listView.stopRefresh();
			loadTasks(isDay, iswors[1]);
			timeNumber1.setTextColor(getResources().getColor(R.color.darkgray));
			timetext1.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber2.setTextColor(getResources().getColor(R.color.blue));
			timetext2.setTextColor(getResources().getColor(R.color.blue));
			timeNumber3.setTextColor(getResources().getColor(R.color.darkgray));
			timetext3.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber4.setTextColor(getResources().getColor(R.color.darkgray));
			timetext4.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber5.setTextColor(getResources().getColor(R.color.darkgray));
			timetext5.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber6.setTextColor(getResources().getColor(R.color.darkgray));
			timetext6.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber7.setTextColor(getResources().getColor(R.color.darkgray));
			timetext7.setTextColor(getResources().getColor(R.color.darkgray));

			timeNumber1.setText(number.DayPast + "");
			timeNumber2.setText(number.DayToday + "");
			if (number.DayPast == 0) {
				timeNumber1.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber1.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber3.setText(number.DayTomorrow + "");
			if (number.DayTomorrow == 0) {
				timeNumber3.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber3.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber4.setText(number.DayNext1 + "");
			if (number.DayNext1 == 0) {
				timeNumber4.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber4.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber5.setText(number.DayNext2 + "");
			if (number.DayNext2 == 0) {
				timeNumber5.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber5.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber6.setText(number.DayNext3 + "");
			if (number.DayNext3 == 0) {
				timeNumber6.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber6.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber7.setText(number.DayFuture + "");
			if (number.DayFuture == 0) {
				timeNumber7.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber7.setTextColor(getResources().getColor(R.color.black));
			}

			time1Image.setVisibility(View.INVISIBLE);
			time2Image.setVisibility(View.VISIBLE);
			time3Image.setVisibility(View.INVISIBLE);
			time4Image.setVisibility(View.INVISIBLE);
			time5Image.setVisibility(View.INVISIBLE);
			time6Image.setVisibility(View.INVISIBLE);
			time7Image.setVisibility(View.INVISIBLE);
			break;
		case R.id.processing_time3:
			isDay = 1;
			listView.stopRefresh();
			loadTasks(isDay, iswors[2]);
			timeNumber1.setTextColor(getResources().getColor(R.color.darkgray));
			timetext1.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber2.setTextColor(getResources().getColor(R.color.darkgray));
			timetext2.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber3.setTextColor(getResources().getColor(R.color.blue));
			timetext3.setTextColor(getResources().getColor(R.color.blue));
			timeNumber4.setTextColor(getResources().getColor(R.color.darkgray));
			timetext4.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber5.setTextColor(getResources().getColor(R.color.darkgray));
			timetext5.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber6.setTextColor(getResources().getColor(R.color.darkgray));
			timetext6.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber7.setTextColor(getResources().getColor(R.color.darkgray));
			timetext7.setTextColor(getResources().getColor(R.color.darkgray));

			timeNumber1.setText(number.DayPast + "");
			timeNumber2.setText(number.DayToday + "");
			if (number.DayToday == 0) {
				timeNumber2.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber2.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber3.setText(number.DayTomorrow + "");
			if (number.DayPast == 0) {
				timeNumber1.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber1.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber4.setText(number.DayNext1 + "");
			if (number.DayNext1 == 0) {
				timeNumber4.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber4.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber5.setText(number.DayNext2 + "");
			if (number.DayNext2 == 0) {
				timeNumber5.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber5.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber6.setText(number.DayNext3 + "");
			if (number.DayNext3 == 0) {
				timeNumber6.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber6.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber7.setText(number.DayFuture + "");
			if (number.DayFuture == 0) {
				timeNumber7.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber7.setTextColor(getResources().getColor(R.color.black));
			}

			time1Image.setVisibility(View.INVISIBLE);
			time2Image.setVisibility(View.INVISIBLE);
			time3Image.setVisibility(View.VISIBLE);
			time4Image.setVisibility(View.INVISIBLE);
			time5Image.setVisibility(View.INVISIBLE);
			time6Image.setVisibility(View.INVISIBLE);
			time7Image.setVisibility(View.INVISIBLE);
			break;
		case R.id.processing_time4:
			isDay = 2;
			listView.stopRefresh();
			loadTasks(isDay, iswors[3]);
			timeNumber1.setTextColor(getResources().getColor(R.color.darkgray));
			timetext1.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber2.setTextColor(getResources().getColor(R.color.darkgray));
			timetext2.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber3.setTextColor(getResources().getColor(R.color.darkgray));
			timetext3.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber4.setTextColor(getResources().getColor(R.color.blue));
			timetext4.setTextColor(getResources().getColor(R.color.blue));
			timeNumber5.setTextColor(getResources().getColor(R.color.darkgray));
			timetext5.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber6.setTextColor(getResources().getColor(R.color.darkgray));
			timetext6.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber7.setTextColor(getResources().getColor(R.color.darkgray));
			timetext7.setTextColor(getResources().getColor(R.color.darkgray));

			timeNumber1.setText(number.DayPast + "");
			timeNumber2.setText(number.DayToday + "");
			if (number.DayToday == 0) {
				timeNumber2.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber2.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber3.setText(number.DayTomorrow + "");
			if (number.DayTomorrow == 0) {
				timeNumber3.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber3.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber4.setText(number.DayNext1 + "");
			if (number.DayPast == 0) {
				timeNumber1.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber1.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber5.setText(number.DayNext2 + "");
			if (number.DayNext2 == 0) {
				timeNumber5.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber5.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber6.setText(number.DayNext3 + "");
			if (number.DayNext3 == 0) {
				timeNumber6.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber6.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber7.setText(number.DayFuture + "");
			if (number.DayFuture == 0) {
				timeNumber7.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber7.setTextColor(getResources().getColor(R.color.black));
			}

			time1Image.setVisibility(View.INVISIBLE);
			time2Image.setVisibility(View.INVISIBLE);
			time3Image.setVisibility(View.INVISIBLE);
			time4Image.setVisibility(View.VISIBLE);
			time5Image.setVisibility(View.INVISIBLE);
			time6Image.setVisibility(View.INVISIBLE);
			time7Image.setVisibility(View.INVISIBLE);
			break;
		case R.id.processing_time5:
			isDay = 3;
			listView.stopRefresh();
			loadTasks(isDay, iswors[4]);
			timeNumber1.setTextColor(getResources().getColor(R.color.darkgray));
			timetext1.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber2.setTextColor(getResources().getColor(R.color.darkgray));
			timetext2.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber3.setTextColor(getResources().getColor(R.color.darkgray));
			timetext3.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber4.setTextColor(getResources().getColor(R.color.darkgray));
			timetext4.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber5.setTextColor(getResources().getColor(R.color.blue));
			timetext5.setTextColor(getResources().getColor(R.color.blue));
			timeNumber6.setTextColor(getResources().getColor(R.color.darkgray));
			timetext6.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber7.setTextColor(getResources().getColor(R.color.darkgray));
			timetext7.setTextColor(getResources().getColor(R.color.darkgray));

			timeNumber1.setText(number.DayPast + "");
			timeNumber2.setText(number.DayToday + "");
			if (number.DayToday == 0) {
				timeNumber2.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber2.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber3.setText(number.DayTomorrow + "");
			if (number.DayTomorrow == 0) {
				timeNumber3.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber3.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber4.setText(number.DayNext1 + "");
			if (number.DayNext1 == 0) {
				timeNumber4.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber4.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber5.setText(number.DayNext2 + "");
			if (number.DayPast == 0) {
				timeNumber1.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber1.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber6.setText(number.DayNext3 + "");
			if (number.DayNext3 == 0) {
				timeNumber6.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber6.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber7.setText(number.DayFuture + "");
			if (number.DayFuture == 0) {
				timeNumber7.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber7.setTextColor(getResources().getColor(R.color.black));
			}

			time1Image.setVisibility(View.INVISIBLE);
			time2Image.setVisibility(View.INVISIBLE);
			time3Image.setVisibility(View.INVISIBLE);
			time4Image.setVisibility(View.INVISIBLE);
			time5Image.setVisibility(View.VISIBLE);
			time6Image.setVisibility(View.INVISIBLE);
			time7Image.setVisibility(View.INVISIBLE);
			break;
		case R.id.processing_time6:
			isDay = 4;
			listView.stopRefresh();
			loadTasks(isDay, iswors[5]);
			timeNumber1.setTextColor(getResources().getColor(R.color.darkgray));
			timetext1.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber2.setTextColor(getResources().getColor(R.color.darkgray));
			timetext2.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber3.setTextColor(getResources().getColor(R.color.darkgray));
			timetext3.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber4.setTextColor(getResources().getColor(R.color.darkgray));
			timetext4.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber5.setTextColor(getResources().getColor(R.color.darkgray));
			timetext5.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber6.setTextColor(getResources().getColor(R.color.blue));
			timetext6.setTextColor(getResources().getColor(R.color.blue));
			timeNumber7.setTextColor(getResources().getColor(R.color.darkgray));
			timetext7.setTextColor(getResources().getColor(R.color.darkgray));

			timeNumber1.setText(number.DayPast + "");
			timeNumber2.setText(number.DayToday + "");
			if (number.DayToday == 0) {
				timeNumber2.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber2.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber3.setText(number.DayTomorrow + "");
			if (number.DayTomorrow == 0) {
				timeNumber3.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber3.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber4.setText(number.DayNext1 + "");
			if (number.DayNext1 == 0) {
				timeNumber4.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber4.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber5.setText(number.DayNext2 + "");
			if (number.DayNext2 == 0) {
				timeNumber5.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber5.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber6.setText(number.DayNext3 + "");
			if (number.DayPast == 0) {
				timeNumber1.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber1.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber7.setText(number.DayFuture + "");
			if (number.DayFuture == 0) {
				timeNumber7.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber7.setTextColor(getResources().getColor(R.color.black));
			}

			time1Image.setVisibility(View.INVISIBLE);
			time2Image.setVisibility(View.INVISIBLE);
			time3Image.setVisibility(View.INVISIBLE);
			time4Image.setVisibility(View.INVISIBLE);
			time5Image.setVisibility(View.INVISIBLE);
			time6Image.setVisibility(View.VISIBLE);
			time7Image.setVisibility(View.INVISIBLE);
			break;
		case R.id.processing_time7:
			isDay = 5;
			listView.stopRefresh();
			loadTasks(isDay, iswors[6]);
			timeNumber1.setTextColor(getResources().getColor(R.color.darkgray));
			timetext1.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber2.setTextColor(getResources().getColor(R.color.darkgray));
			timetext2.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber3.setTextColor(getResources().getColor(R.color.darkgray));
			timetext3.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber4.setTextColor(getResources().getColor(R.color.darkgray));
			timetext4.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber5.setTextColor(getResources().getColor(R.color.darkgray));
			timetext5.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber6.setTextColor(getResources().getColor(R.color.darkgray));
			timetext6.setTextColor(getResources().getColor(R.color.darkgray));
			timeNumber7.setTextColor(getResources().getColor(R.color.blue));
			timetext7.setTextColor(getResources().getColor(R.color.blue));

			timeNumber1.setText(number.DayPast + "");
			timeNumber2.setText(number.DayToday + "");
			if (number.DayToday == 0) {
				timeNumber2.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber2.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber3.setText(number.DayTomorrow + "");
			if (number.DayTomorrow == 0) {
				timeNumber3.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber3.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber4.setText(number.DayNext1 + "");
			if (number.DayNext1 == 0) {
				timeNumber4.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber4.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber5.setText(number.DayNext2 + "");
			if (number.DayNext2 == 0) {
				timeNumber5.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber5.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber6.setText(number.DayNext3 + "");
			if (number.DayNext3 == 0) {
				timeNumber6.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber6.setTextColor(getResources().getColor(R.color.black));
			}
			timeNumber7.setText(number.DayFuture + "");
			if (number.DayPast == 0) {
				timeNumber1.setTextColor(getResources().getColor(
						R.color.textgray));
			} else {
				timeNumber1.setTextColor(getResources().getColor(R.color.black));
			}

			time1Image.setVisibility(View.INVISIBLE);
			time2Image.setVisibility(View.INVISIBLE);
			time3Image.setVisibility(View.INVISIBLE);
			time4Image.setVisibility(View.INVISIBLE);
			time5Image.setVisibility(View.INVISIBLE);
			time6Image.setVisibility(View.INVISIBLE);
			time7Image.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Only a detail screen closing with RESULT_OK asks for fresh counts here; the list itself is
	 * reloaded by onStart when this activity comes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CREATE_DETAIL) {
			if (resultCode == RESULT_OK) {
			}
		} else if (requestCode == REQUEST_DETAIL) {
			if (resultCode == RESULT_OK) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Queries the local database on a worker thread for one slot, ordered by CreateTime newest
	 * first and limited to StatusCode below 100. Day -1 takes tasks whose EndTime is before
	 * today's midnight. For day k from 0 to 5 the clauses combine left to right as ((EndTime after
	 * the lower bound or null) and StartTime before the upper bound). Example: for day 2 at 15:30,
	 * the bounds are midnight two and three days ahead, so a task running from tomorrow 09:00 to
	 * the day after 18:00 is listed for day 1 and day 2.
	 */
	void loadTasks(final int day, final int iswork) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This local list hides the static field; the result reaches the view only through
				// the message below.
				List<Task> tasks = new ArrayList<Task>();
				Calendar b = Calendar.getInstance();
				b.setTime(new Date());
				Calendar a = Calendar.getInstance();
				a.setTime(new Date());
				try {
					if (day == -1) {
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);
						tasks = DataHelper.get(getApplicationContext())
								.getTaskDao().queryBuilder()
								.orderBy("CreateTime", false).where()
								.lt("EndTime", b.getTime()).and()
								.lt("StatusCode", (byte) 100)
								.query();
					} else if (day == 0) {
						// For day 0 the lower bound a is today's midnight and b the next midnight,
						// so the comparison uses a first and b second. The day 1 to 5 branches use
						// b as the lower and a as the upper bound.
						b.add(Calendar.DATE, 1);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);
						tasks = DataHelper.get(getApplicationContext())
								.getTaskDao().queryBuilder()
								.orderBy("CreateTime", false).where()
								.gt("EndTime", a.getTime()).or().isNull("EndTime")
								.and().lt("StartTime", b.getTime()).and().lt("StatusCode", (byte) 100)
								.query();
					} else if (day == 1) {
						b.add(Calendar.DATE, 1);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 2);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);
						tasks = DataHelper.get(getApplicationContext())
								.getTaskDao().queryBuilder()
								.orderBy("CreateTime", false).where()
								.gt("EndTime", b.getTime()).or().isNull("EndTime")
								.and().lt("StartTime", a.getTime()).and().lt("StatusCode", (byte) 100)
								.query();
					} else if (day == 2) {
						b.add(Calendar.DATE, 2);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 3);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);
						tasks = DataHelper.get(getApplicationContext())
								.getTaskDao().queryBuilder()
								.orderBy("CreateTime", false).where()
								.gt("EndTime", b.getTime()).or().isNull("EndTime")
								.and().lt("StartTime", a.getTime()).and().lt("StatusCode", (byte) 100)
								.query();
					} else if (day == 3) {

						b.add(Calendar.DATE, 3);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 4);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);
						tasks = DataHelper.get(getApplicationContext())
								.getTaskDao().queryBuilder()
								.orderBy("CreateTime", false).where()
								.gt("EndTime", b.getTime()).or().isNull("EndTime")
								.and().lt("StartTime", a.getTime()).and().lt("StatusCode", (byte) 100)
								.query();
					} else if (day == 4) {
						b.add(Calendar.DATE, 4);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 5);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);
						tasks = DataHelper.get(getApplicationContext())
								.getTaskDao().queryBuilder()
								.orderBy("CreateTime", false).where()
								.gt("EndTime", b.getTime()).or().isNull("EndTime")
								.and().lt("StartTime", a.getTime()).and().lt("StatusCode", (byte) 100)
								.query();
					} else if (day == 5) {
						b.add(Calendar.DATE, 5);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 6);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);
						tasks = DataHelper.get(getApplicationContext())
								.getTaskDao().queryBuilder()
								.orderBy("CreateTime", false).where()
								.gt("EndTime", b.getTime()).or().isNull("EndTime")
								.and().lt("StartTime", a.getTime()).and().lt("StatusCode", (byte) 100)
								.query();
					}
					// arg1 carries the day so the handler can drop stale results. If a query
					// throws, no message is sent and the flag step below still runs with the empty
					// list.
					Message message = new Message();
					message.what = 11;
					message.arg1 = day;
					message.obj = tasks;
					handler.sendMessage(message);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Runs only for flags 2 and 3. It records whether local rows exist (1) or not (3)
				// and then syncs the day with the local count. Example: tomorrow has no local
				// rows, so iswors[2] becomes 3 and LogTasks2(1, 0) runs; with five rows iswors[2]
				// becomes 1 and LogTasks2(1, 5) posts 111 to show the refresh header. The flags
				// are written from this worker thread.
				if (iswork == 3 || iswork == 2) {
					if (day == -1) {
						if (tasks.size() > 0) {
							iswors[0] = 1;
						} else {
							iswors[0] = 3;
						}
					} else if (day == 0) {
						if (tasks.size() > 0) {
							iswors[1] = 1;
						} else {
							iswors[1] = 3;
						}
					} else if (day == 1) {
						if (tasks.size() > 0) {
							iswors[2] = 1;
						} else {
							iswors[2] = 3;
						}
					} else if (day == 2) {
						if (tasks.size() > 0) {
							iswors[3] = 1;
						} else {
							iswors[3] = 3;
						}
					} else if (day == 3) {
						if (tasks.size() > 0) {
							iswors[4] = 1;
						} else {
							iswors[4] = 3;
						}
					} else if (day == 4) {
						if (tasks.size() > 0) {
							iswors[5] = 1;
						} else {
							iswors[5] = 3;
						}
					} else if (day == 5) {
						if (tasks.size() > 0) {
							iswors[6] = 1;
						} else {
							iswors[6] = 3;
						}
					}

					LogTasks2(day, tasks.size());
				}
			}
		}).start();
	}

	/**
	 * Assigned in onCreate and stopped in the location callback and in onDestroy.
	 */
	private LocationClient locationClient = null;

	/**
	 * Both stay 0 until the first fix arrives, and case 1 sends them as they are.
	 */
	double latitude = 0;
	double longitude = 0;

	// Runs on the caller's thread: syncs the day's tasks from the server into the local database
	private void LogTasks2(final int DataCategory, final int curNumber) {

		// Remains null unless a category branch below completes, and the handler ignores a null
		// list under code 110.
		List<Task> newTask = null;
		Calendar b = Calendar.getInstance();
		b.setTime(new Date());
		Calendar a = Calendar.getInstance();
		a.setTime(new Date());

		// A positive count posts 111 so the list shows its refresh header, 0 posts 120, and a
		// negative count, as sent by pull-to-refresh, posts neither.
		if (curNumber > 0) {
			Message message1 = new Message();
			message1.what = 111;
			handler.sendMessage(message1);
		} else if (curNumber == 0) {
			Message message1 = new Message();
			message1.what = 120;
			handler.sendMessage(message1);
		}

		if (HttpUtil.isNetWork(getApplicationContext())) {
			// This local list hides the static field. Category is the day offset; a null result
			// posts 112.
			List<Task> tasks = HttpUtil.getNoFinishTeam(
					TaskReceivedProcessingActivity.this, enterpriseId,
					0, DataCategory);

			if (tasks != null) {
				// For every server task the actor and attachment counts are cached on the task.
				// Each actor is stamped with its task's id before the lookup, so rows are matched
				// on the pair (TaskId, ActorId); attachments are matched on AdditionId. A matching
				// row is updated, otherwise a new one is created. A failing row is printed and the
				// loop moves on.
				for (int i = 0; i < tasks.size(); i++) {
					if (tasks.get(i).Actors != null) {
						tasks.get(i).ActorsNumber = tasks.get(i).Actors
								.size();
						for (int j = 0; j < tasks.get(i).Actors.size(); j++) {
							try {
								tasks.get(i).Actors.get(j).TaskId = tasks
										.get(i).TaskId;
								if (DataHelper
										.get(getApplicationContext())
										.getActorDao()
										.queryBuilder()
										.where()
										.eq("TaskId",
												tasks.get(i).Actors
														.get(j).TaskId)
										.and()
										.eq("ActorId",
												tasks.get(i).Actors
														.get(j).ActorId)
										.queryForFirst() == null) {
									DataHelper
											.get(getApplicationContext())
											.getActorDao()
											.create(tasks.get(i).Actors
													.get(j));
								} else {
									DataHelper
											.get(getApplicationContext())
											.getActorDao()
											.update(tasks.get(i).Actors
													.get(j));
								}
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
						}
					}
					if (tasks.get(i).Attachments != null) {
						tasks.get(i).AttachmentNumber = tasks.get(i).Attachments
								.size();
						for (int j = 0; j < tasks.get(i).Attachments
								.size(); j++) {
							try {
								if (DataHelper
										.get(getApplicationContext())
										.getAttachmentDao()
										.queryBuilder()
										.where()
										.eq("AdditionId",
												tasks.get(i).Attachments
														.get(j).AdditionId)
										.queryForFirst() == null) {
									DataHelper
											.get(getApplicationContext())
											.getAttachmentDao()
											.create(tasks.get(i).Attachments
													.get(j));
								} else {
									DataHelper
											.get(getApplicationContext())
											.getAttachmentDao()
											.update(tasks.get(i).Attachments
													.get(j));
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}
				try {
					// Each category repeats the same three steps. It deletes every local task in
					// the day's window, with no StatusCode filter, so rows the server no longer
					// returns disappear. It then writes the server rows back by RowId, and
					// re-reads the window with StatusCode below 100, ordered by CreateTime. The
					// delete must come first; without it, stale rows would survive the sync.
					if (DataCategory == -1) {
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						List<Task> goodtask = DataHelper.get(
								getApplicationContext()).getTaskDao()
								.queryBuilder().where()
								.lt("EndTime", b.getTime()).query();
						if (goodtask != null) {
							DataHelper.get(TaskReceivedProcessingActivity.this).getTaskDao().delete(goodtask);
						}
						// After the delete, a RowId lookup finds only rows outside the window,
						// which are updated; rows inside the window are created again.
						for (int i = 0; i < tasks.size(); i++) {
							Task task = DataHelper
									.get(getApplicationContext())
									.getTaskDao().queryBuilder()
									.where()
									.eq("RowId", tasks.get(i).RowId)
									.queryForFirst();
							if (task != null) {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().update(tasks.get(i));
							} else {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().create(tasks.get(i));
							}
						}
						newTask = DataHelper
								.get(getApplicationContext())
								.getTaskDao()
								.queryBuilder()
								.orderBy("CreateTime", false)
								.where()
								.lt("EndTime", b.getTime())
								.and()
								.lt("StatusCode", (byte) 100)
								.query();

					} else if (DataCategory == 0) {
						b.add(Calendar.DATE, 1);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);

						List<Task> goodtask = DataHelper
								.get(getApplicationContext())
								.getTaskDao().queryBuilder().where()
								.gt("EndTime", a.getTime()).or()
								.isNull("EndTime").and()
								.lt("StartTime", b.getTime()).query();
						if (goodtask != null) {
							DataHelper.get(TaskReceivedProcessingActivity.this).getTaskDao().delete(goodtask);
						}

						for (int i = 0; i < tasks.size(); i++) {
							Task task = DataHelper
									.get(getApplicationContext())
									.getTaskDao().queryBuilder()
									.where()
									.eq("RowId", tasks.get(i).RowId)
									.queryForFirst();
							// For today an existing row is deleted and created afresh instead of
							// updated.
							if (task != null) {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().delete(task);
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().create(tasks.get(i));
							} else {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().create(tasks.get(i));
							}
						}

						newTask = DataHelper
								.get(getApplicationContext())
								.getTaskDao()
								.queryBuilder()
								.orderBy("CreateTime", false)
								.where()
								.gt("EndTime", a.getTime())
								.or()
								.isNull("EndTime")
								.and()
								.lt("StartTime", b.getTime())
								.and()
								.lt("StatusCode", (byte) 100)
								.query();

					} else if (DataCategory == 1) {
						b.add(Calendar.DATE, 1);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 2);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);

						SimpleDateFormat ssa = new SimpleDateFormat(
								"yyyy\u951f\u65a4\u62f7M\u951f\u65a4\u62f7d\u951f\u65a4\u62f7  HH:mm E",
								Locale.getDefault());

						List<Task> goodtask = DataHelper
								.get(getApplicationContext())
								.getTaskDao().queryBuilder().where()
								.gt("EndTime", b.getTime()).or()
								.isNull("EndTime").and()
								.lt("StartTime", a.getTime()).query();
						if (goodtask != null) {
							DataHelper.get(TaskReceivedProcessingActivity.this).getTaskDao().delete(goodtask);
						}
						for (int i = 0; i < tasks.size(); i++) {
							Task task = DataHelper
									.get(getApplicationContext())
									.getTaskDao().queryBuilder()
									.where()
									.eq("RowId", tasks.get(i).RowId)
									.queryForFirst();
							if (task != null) {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().update(tasks.get(i));
							} else {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().create(tasks.get(i));
							}

						}
						newTask = DataHelper
								.get(getApplicationContext())
								.getTaskDao()
								.queryBuilder()
								.orderBy("CreateTime", false)
								.where()
								.gt("EndTime", b.getTime())
								.or()
								.isNull("EndTime")
								.and()
								.lt("StartTime", a.getTime())
								.and()
								.lt("StatusCode", (byte) 100)
								.query();

					} else if (DataCategory == 2) {
						b.add(Calendar.DATE, 2);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 3);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);

						List<Task> goodtask = DataHelper
								.get(getApplicationContext())
								.getTaskDao().queryBuilder().where()
								.gt("EndTime", b.getTime()).or()
								.isNull("EndTime").and()
								.lt("StartTime", a.getTime()).query();
						if (goodtask != null) {
							DataHelper.get(TaskReceivedProcessingActivity.this).getTaskDao().delete(goodtask);
						}
						for (int i = 0; i < tasks.size(); i++) {
							Task task = DataHelper
									.get(getApplicationContext())
									.getTaskDao().queryBuilder()
									.where()
									.eq("RowId", tasks.get(i).RowId)
									.queryForFirst();
							if (task != null) {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().update(tasks.get(i));
							} else {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().create(tasks.get(i));
							}
						}

						newTask = DataHelper
								.get(getApplicationContext())
								.getTaskDao()
								.queryBuilder()
								.orderBy("CreateTime", false)
								.where()
								.gt("EndTime", b.getTime())
								.or()
								.isNull("EndTime")
								.and()
								.lt("StartTime", a.getTime())
								.and()
								.lt("StatusCode", (byte) 100)
								.query();

					} else if (DataCategory == 3) {
						b.add(Calendar.DATE, 3);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 4);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);

						List<Task> goodtask = DataHelper
								.get(getApplicationContext())
								.getTaskDao().queryBuilder().where()
								.gt("EndTime", b.getTime()).or()
								.isNull("EndTime").and()
								.lt("StartTime", a.getTime()).query();
						if (goodtask != null) {
							DataHelper.get(TaskReceivedProcessingActivity.this).getTaskDao().delete(goodtask);
						}
						for (int i = 0; i < tasks.size(); i++) {
							Task task = DataHelper
									.get(getApplicationContext())
									.getTaskDao().queryBuilder()
									.where()
									.eq("RowId", tasks.get(i).RowId)
									.queryForFirst();
							if (task != null) {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().update(tasks.get(i));
							} else {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().create(tasks.get(i));
							}
						}
						newTask = DataHelper
								.get(getApplicationContext())
								.getTaskDao()
								.queryBuilder()
								.orderBy("CreateTime", false)
								.where()
								.gt("EndTime", b.getTime())
								.or()
								.isNull("EndTime")
								.and()
								.lt("StartTime", a.getTime())
								.and()
								.lt("StatusCode", (byte) 100)
								.query();
					} else if (DataCategory == 4) {
						b.add(Calendar.DATE, 4);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 5);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);

						List<Task> goodtask = DataHelper
								.get(getApplicationContext())
								.getTaskDao().queryBuilder().where()
								.gt("EndTime", b.getTime()).or()
								.isNull("EndTime").and()
								.lt("StartTime", a.getTime()).query();
						if (goodtask != null) {
							DataHelper.get(TaskReceivedProcessingActivity.this).getTaskDao().delete(goodtask);
						}
						for (int i = 0; i < tasks.size(); i++) {
							Task task = DataHelper
									.get(getApplicationContext())
									.getTaskDao().queryBuilder()
									.where()
									.eq("RowId", tasks.get(i).RowId)
									.queryForFirst();
							if (task != null) {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().update(tasks.get(i));
							} else {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().create(tasks.get(i));
							}
						}
						newTask = DataHelper
								.get(getApplicationContext())
								.getTaskDao()
								.queryBuilder()
								.orderBy("CreateTime", false)
								.where()
								.gt("EndTime", b.getTime())
								.or()
								.isNull("EndTime")
								.and()
								.lt("StartTime", a.getTime())
								.and()
								.lt("StatusCode", (byte) 100)
								.query();
					} else if (DataCategory == 5) {
						b.add(Calendar.DATE, 5);
						b.set(Calendar.HOUR_OF_DAY, 0);
						b.set(Calendar.MINUTE, 0);
						b.set(Calendar.SECOND, 0);
						b.set(Calendar.MILLISECOND, 0);

						a.add(Calendar.DATE, 6);
						a.set(Calendar.HOUR_OF_DAY, 0);
						a.set(Calendar.MINUTE, 0);
						a.set(Calendar.SECOND, 0);
						a.set(Calendar.MILLISECOND, 0);

						List<Task> goodtask = DataHelper
								.get(getApplicationContext())
								.getTaskDao().queryBuilder().where()
								.gt("EndTime", b.getTime()).or()
								.isNull("EndTime").and()
								.lt("StartTime", a.getTime()).query();
						if (goodtask != null) {
							DataHelper.get(TaskReceivedProcessingActivity.this).getTaskDao().delete(goodtask);
						}
						for (int i = 0; i < tasks.size(); i++) {
							Task task = DataHelper
									.get(getApplicationContext())
									.getTaskDao().queryBuilder()
									.where()
									.eq("RowId", tasks.get(i).RowId)
									.queryForFirst();
							if (task != null) {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().update(tasks.get(i));
							} else {
								DataHelper
										.get(TaskReceivedProcessingActivity.this)
										.getTaskDao().create(tasks.get(i));
							}
						}
						newTask = DataHelper
								.get(getApplicationContext())
								.getTaskDao()
								.queryBuilder()
								.orderBy("CreateTime", false)
								.where()
								.gt("EndTime", b.getTime())
								.or()
								.isNull("EndTime")
								.and()
								.lt("StartTime", a.getTime())
								.and()
								.lt("StatusCode", (byte) 100)
								.query();
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				// Posts the re-read list under 110 with the category in arg1, so the handler can
				// discard it if the user has moved to another slot.
				Message process = new Message();
				process.what = 110;
				process.arg1 = DataCategory;
				process.obj = newTask;
				handler.sendMessage(process);
			} else {
				// Server returned no list; 112 hides the loader and sets the empty-state view from
				// the list already shown.
				Message msg = new Message();
				msg.what = 112;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.what = 112;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onFooterRefresh(ProcessRefreshView view) {
		taskLL.postDelayed(new Runnable() {
			@Override
			public void run() {

			}
		}, 500);
	}

	/**
	 * isDay returns to 0 so the next creation starts on today, matching the highlight drawn in
	 * onCreate. The handler is reset only while instance is still this one: pending messages are
	 * dropped and a plain Handler takes the field, so worker threads that finish later post to it
	 * instead of to this destroyed activity's views. If a newer instance already took over, its
	 * handler is left alone.
	 */
	@Override
	protected void onDestroy() {
		isDay = 0;
		locationClient.stop();
		if (instance == this) {
			instance = null;
			handler.removeCallbacksAndMessages(null);
			handler = new Handler();
		}
		super.onDestroy();
	}

}
