/*
 * Shows tasks near a location on a Baidu map and lets the user open a task or start turn-by-turn
 * navigation to it. The first location fix, and each time the map stops moving, starts a
 * background fetch of tasks around that point. Fetched tasks, their actors and attachments are
 * written into the local database, then the list is handed to the main thread through handler,
 * which redraws one marker per task. tasks and markers are parallel lists in which marker i stands
 * for task i, and the marker click relies on this. ll, set once on the first fix, is the start
 * point for navigation.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Actor;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.ui.CircularImage;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends Activity {

	MapView mMapView;
	BaiduMap mBaiduMap;
	/**
	 * Set only on the first location fix and never cleared; it is read by the first fetch thread
	 * and as the route start in launchNavigator.
	 */
	LatLng ll;
	
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Each fix updates the my-location dot; only the first fix also centers the map and triggers a
	 * fetch.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Replaced wholesale on the main thread after each successful fetch; its order must match
	 * markers, since initOverlay builds markers from it index by index.
	 */
	List<Task> tasks = new ArrayList<Task>();
	/**
	 * Holds the markers currently on the map, in the same order as tasks, so a clicked marker's
	 * index is also its task's index.
	 */
	List<Marker> markers = new ArrayList<Marker>();
	SharedPreferences enterpriseSp;
	/**
	 * Read once in onCreate and sent with every fetch; it is empty when no enterprise id was ever
	 * stored.
	 */
	String enterpriseId;
	private ProgressDialog progressDialog;
	private GeoCoder coder = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because the inflated layout contains a MapView, which needs
		// the SDK initialized first.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_address);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(
				getResources().getString(R.string.MelreVioReceiver_near));
		//获取企业id
		enterpriseSp = getSharedPreferences("MyEnterprise", 0);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable by the user, so the dialog goes away only through handler messages 1 and
		// 2 or the no-network branch below.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		

		// The engine starts with the external storage path, or null when storage isn't mounted;
		// success only flips mIsEngineInitSuccess.
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
		        mNaviEngineInitListener, new LBSAuthManagerListener() {
					public void onAuthResult(int status, String msg) {
						
					}
				});

		
		coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			// Called after each reverse geocode requested when the map stops moving; the result's
			// location, the queried map center, becomes the fetch point and later the point
			// initOverlay recenters on.
			public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {

				progressDialog.setMessage(getResources().getString(R.string.changeaffirm_Wait));
				progressDialog.show(); 
				if (HttpUtil.isNetWork(getApplicationContext())) {
				new Thread(new Runnable() {					
					public void run() {
						List<Task> tasks = new ArrayList<Task>();
						// Longitude is passed before latitude, both as strings, with 2000 as the
						// last argument; a null return means the fetch failed.
						tasks = HttpUtil.getAddressTask(getApplicationContext(), enterpriseId+"", result.getLocation().longitude+"", result.getLocation().latitude+"", 2000);
						if (tasks!=null) {
							// 将获取到的任务信息存入数据库
							for(int i=0;i<tasks.size();i++){
								try {
									// Tasks are matched on RowId: an existing row is updated,
									// otherwise a new one is created, so refetching the same area
									// doesn't duplicate tasks.
									if (DataHelper.get(getApplicationContext()).getTaskDao().queryBuilder()
											.where().eq("RowId", tasks.get(i).RowId).queryForFirst() !=null) {
										DataHelper.get(getApplicationContext()).getTaskDao().update(tasks.get(i));
									}else {
										DataHelper.get(getApplicationContext()).getTaskDao().create(tasks.get(i));
									}
								} catch (SQLException e) {
									// A failed write is only logged, and the loop goes on to the
									// task's actors and the next task.
									e.printStackTrace();
								}
								if (tasks.get(i).Actors !=null) {
									// The counts are filled in on the fetched objects here, which
									// is what the marker info window later displays.
									tasks.get(i).ActorsNumber =  tasks.get(i).Actors.size();
										for(int j=0;j<tasks.get(i).Actors.size();j++)
										{
												try {			
													// Actors arrive without a task id, so each is tied
													// to its task before lookup and insert.
													tasks.get(i).Actors.get(j).TaskId = tasks.get(i).TaskId;
													// Actors are keyed on the (TaskId, ActorId) pair and
													// only ever inserted; an actor already stored is
													// left as it is.
													if (DataHelper.get(getApplicationContext()).getActorDao().queryBuilder().
													where().eq("TaskId", tasks.get(i).Actors.get(j).TaskId).and().
													eq("ActorId", tasks.get(i).Actors.get(j).ActorId).
													queryForFirst() == null) {
																DataHelper.get(getApplicationContext()).getActorDao().create(tasks.get(i).Actors.get(j));
															}
												} catch (SQLException e) {
													e.printStackTrace();
												}
											
									}
								}
								if (tasks.get(i).Attachments !=null) {
									tasks.get(i).AttachmentNumber = tasks.get(i).Attachments.size();
									for(int j =0;j<tasks.get(i).Attachments.size();j++){
										try {
											// Attachments are keyed on AdditionId alone and
											// updated when found, created otherwise.
											if (DataHelper.get(getApplicationContext()).
													getAttachmentDao().queryBuilder().where().
													eq("AdditionId", tasks.get(i).Attachments.get(j).AdditionId).
													queryForFirst()==null) {
												DataHelper.get(getApplicationContext()).getAttachmentDao().create(tasks.get(i).Attachments.get(j));
											}else {
												DataHelper.get(getApplicationContext()).getAttachmentDao().update(tasks.get(i).Attachments.get(j));
											}
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}					
								
								}
							}
							final List<Task> fetched = tasks;
							// The list is swapped on the main thread because initOverlay and the
							// marker click read it there; posting before sending message 1 keeps
							// the swap ahead of initOverlay in the handler queue.
							handler.post(new Runnable() {
								public void run() {
									AddressActivity.this.tasks  = fetched;
								}
							});
							Message message = new Message();
							// Message 1 carries the center to pan back to once markers are
							// redrawn.
							message.obj = result.getLocation();
							message.what = 1;
							handler.sendMessage(message);
						}else {
							Message message = new Message();
							// Message 2 only dismisses the spinner, leaving the old markers and
							// tasks in place.
							message.what = 2;
							handler.sendMessage(message);
						}
						
					}
				}).start();
				}else {
					// No request was started, so the spinner shown above is dismissed here
					// directly.
					progressDialog.dismiss();
					Toast.makeText(
							getApplicationContext(),getResources().getString(R.string.String_network),
							Toast.LENGTH_SHORT).show();
				}
			}
			
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
				
				
			}
		});
		mMapView = (MapView) findViewById(R.id.address_mapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		
		// 隐藏bar信息框
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			public void onMapClick(LatLng arg0) {
				// Passing null closes any open task info window when the map is tapped outside a
				// marker.
				mBaiduMap.showInfoWindow(null);
			}
		});
		
		//地图移动结束后按地图中心查询附近任务
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() { 
			

			
			public void onMapStatusChangeStart(MapStatus ms) { 

			} 
			
			// Fires after panning or zooming ends; the current center is reverse-geocoded, and the
			// callback above does the fetch.
			public void onMapStatusChangeFinish(MapStatus ms) { 
				LatLng ll = mBaiduMap.getMapStatus().target; 
	            coder.reverseGeoCode(new ReverseGeoCodeOption()
	            .location(ll));
			} 
			
			public void onMapStatusChange(MapStatus ms) {

			} 
			});
				
		//点击图标显示任务信息
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			// Finds the clicked marker by identity in markers; with three tasks, clicking the
			// second pin gives a = 1 and shows tasks.get(1).
			public boolean onMarkerClick(final Marker marker) {
				int a = -1;
				for(int i=0;i<markers.size();i++)
				{
					if (marker == markers.get(i))
					{
						a=i;
						break;
					}
				}
				if (a < 0) {
					// Returning true still consumes the click, so a marker not in the list opens
					// nothing.
					return true;
				}
				// A final copy is needed because the click listeners below capture it.
				final int position = a;
				View view=LayoutInflater.from(AddressActivity.this).inflate(R.layout.item_new_processing_task2, null);
				CircularImage avatar = (CircularImage) view.findViewById(R.id.item_new_processing_task_avatar);
				avatar.setImageBitmap(AvatarUtil.getAvatar(AddressActivity.this, tasks.get(a).CreatorId+""));
				TextView body = (TextView) view.findViewById(R.id.item_new_processing_task_avatar_body);
				body.setText(tasks.get(a).Body);
				LinearLayout timeLL = (LinearLayout) view.findViewById(R.id.home_time_ll);//时间隐藏
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.home_body_ll);
				// The time row is hidden in this map popup, and the navigation button is made
				// visible.
				timeLL.setVisibility(View.GONE);

				TextView teamName = (TextView) view.findViewById(R.id.item_new_processing_task_avatar_teamname);
				TextView memberText = (TextView) view.findViewById(R.id.item_new_processing_task_avatar_memberText);
				TextView accessoryText = (TextView) view.findViewById(R.id.item_new_processing_task_avatar_accessoryText);
				ImageView naozhongImage = (ImageView) view.findViewById(R.id.item_new_processing_task_avatar_naozhongImage);
				TextView gotoImage= (TextView) view.findViewById(R.id.item_new_processing_task_goto);
				gotoImage.setVisibility(View.VISIBLE);

						//跳转详情
						view.findViewById(R.id.home_body2_ll).setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
	
								Intent intent = new Intent(getApplicationContext(), TaskProcessActivity.class);
								String rowid = tasks.get(position).RowId+"";
								if (!rowid.equals("")) {
									intent.putExtra("RowId", rowid);
									startActivity(intent);
								}
							}
						});

				gotoImage.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Navigates from the first fix to this marker's position; it does nothing
						// while ll is still null.
						launchNavigator(markers.get(position).getPosition().latitude, markers.get(position).getPosition().longitude,getResources().getString(R.string.taskreceived_Prompt1));
						
				               
					}
				});
				
				if (tasks.get(a).ActorsNumber!=null) {
					memberText.setText(tasks.get(a).ActorsNumber+"");
					// The reminder icon starts hidden and is shown only for the row whose ActorId
					// equals the signed-in account id and that has a RemindMode and a RemindTime
					// still in the future.
					naozhongImage.setVisibility(View.GONE);
					try {
						List<Actor> actors  = DataHelper.get(AddressActivity.this).getActorDao().queryBuilder().where().eq("TaskId", tasks.get(a).TaskId).query();	
						if (actors !=null) {
							for(int i=0;i<actors.size();i++)
							{
								if (actors.get(i).ActorId.intValue() == DataHelper.get(AddressActivity.this).getAccount().getAccountId()) 
								{
									if (actors.get(i).RemindMode != null) {
										if (actors.get(i).RemindTime!=null) {
											if (actors.get(i).RemindTime.getTime() > System.currentTimeMillis()) {
												naozhongImage.setVisibility(View.VISIBLE);
											}else {
												naozhongImage.setVisibility(View.GONE);
											}	
										}else {
											naozhongImage.setVisibility(View.GONE);
										}
										
									}else {
										naozhongImage.setVisibility(View.GONE);
									}				
								}
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if (tasks.get(a).AttachmentNumber!=null)
				{
					accessoryText.setText(tasks.get(a).AttachmentNumber+"");
				}
				if (tasks.get(a).EnterpriseId !=null) {
					// A null or zero EnterpriseId shows the collection label in the inbox color;
					// any other id shows the stored enterprise's name in gray, or keeps the
					// layout's text when no such enterprise is stored.
					if (tasks.get(a).EnterpriseId == 0) {
						teamName.setText(getResources().getString(R.string.MelreVioReceiver_collection));
						teamName.setTextColor(getResources().getColor(R.color.inbox));	
					}else if (tasks.get(a).EnterpriseId != 0) {
						try {
							if (DataHelper.get(AddressActivity.this).getEnterpriseDao().queryForId(tasks.get(a).EnterpriseId)!=null) {
								teamName.setText(((Enterprise) DataHelper.get(AddressActivity.this).getEnterpriseDao().queryForId(tasks.get(a).EnterpriseId)).Name);
								teamName.setTextColor(getResources().getColor(R.color.textgray));	
							}
							teamName.setVisibility(View.VISIBLE);
						} catch (SQLException e) {
							e.printStackTrace();
						}	
					}
				}else{
					teamName.setText(getResources().getString(R.string.MelreVioReceiver_collection));
					teamName.setTextColor(getResources().getColor(R.color.inbox));	
				}
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {  
		            public void onInfoWindowClick() {  
		                  
		            }  
		        };
		        LatLng ll = marker.getPosition();  
		        // Anchored at the marker's position with -47 passed as the vertical offset;
		        // showing it replaces any window already open.
		        mInfoWindow = new InfoWindow(view, ll, -47); 
		        mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
	
			}
		});
		
		
		// 定位初始化
		mLocClient = new LocationClient(this);
		// Coordinates are requested as bd09ll, the same system the map and the fetched task
		// positions are drawn in.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();

	}
	
	@Override
	protected void onStart() {
		// When HttpUtil.isOPen reports false, a prompt is shown on every start; its only button
		// just closes it.
		if (!HttpUtil.isOPen(AddressActivity.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.taskreceived_Prompt))  
					.setMessage(getResources().getString(R.string.taskreceived_Address)); 
				builder.setNegativeButton(getResources().getString(R.string.String_Cancel),
		                new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            
		            }

		        });
			builder.create().show();	
		}
		super.onStart();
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

		default:
			break;
		}
		// Always returns false, even after handling the home button.
		return false;
	}
	
	/**
	 * Must run on the main thread, which handler guarantees. Old markers are removed first so each
	 * fetch replaces the pins instead of adding to them; with an empty tasks list the map is only
	 * recentered on ll.
	 */
	public void initOverlay(LatLng ll) {
		BitmapDescriptor bdA = BitmapDescriptorFactory
				.fromResource(R.drawable.pin_red);
		for (Marker old : markers) {
			old.remove();
		}
		markers.clear();
		for (int i=0;i<tasks.size();i++){
			// LatLng takes latitude first, so LocationLat and LocationLng must stay in this order.
			LatLng llA = new LatLng(tasks.get(i).LocationLat, tasks.get(i).LocationLng);
			OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
					.zIndex(9).draggable(true);
			// Each marker is appended right after its task index, keeping markers parallel to
			// tasks.
			Marker mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
			markers.add(mMarkerA);
		}		
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.setMapStatus(u);
	}
	

	private InfoWindow mInfoWindow;
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes onReceiveLocation ignore fixes that arrive after destruction.
		mMapView = null;
		super.onDestroy();
	}

	public class MyLocationListenner implements BDLocationListener {
		
		/**
		 * Every fix refreshes the my-location dot with its accuracy radius and a fixed direction
		 * of 100.
		 */
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			
			// 第一次定位时，将地图位置移动到当前位置
			if (isFirstLoc) {
				// Cleared before anything else so only the first fix recenters the map and starts
				// a fetch; later fixes move just the dot.
				isFirstLoc = false;
				ll = new LatLng(location.getLatitude(),location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				//进行网络请求
				if (HttpUtil.isNetWork(getApplicationContext())) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						List<Task> tasks = new ArrayList<Task>();
						// Same fetch and database writes as the reverse-geocode path, around the
						// first fix, except that no spinner is shown and a failed fetch sends no
						// message.
						tasks = HttpUtil.getAddressTask(getApplicationContext(), enterpriseId+"", ll.longitude+"", ll.latitude+"", 2000);
						if (tasks != null) {
							// 将获取到的任务信息存入数据库
							for(int i=0;i<tasks.size();i++){
								try {
									if (DataHelper.get(getApplicationContext()).getTaskDao().queryBuilder()
											.where().eq("RowId", tasks.get(i).RowId).queryForFirst() !=null) {
										DataHelper.get(getApplicationContext()).getTaskDao().update(tasks.get(i));
									}else {
										DataHelper.get(getApplicationContext()).getTaskDao().create(tasks.get(i));
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
								if (tasks.get(i).Actors !=null) {
									tasks.get(i).ActorsNumber =  tasks.get(i).Actors.size();
										for(int j=0;j<tasks.get(i).Actors.size();j++)
										{
												try {			
													tasks.get(i).Actors.get(j).TaskId = tasks.get(i).TaskId;
													if (DataHelper.get(getApplicationContext()).getActorDao().queryBuilder().
													where().eq("TaskId", tasks.get(i).Actors.get(j).TaskId).and().
													eq("ActorId", tasks.get(i).Actors.get(j).ActorId).
													queryForFirst() == null) {
															DataHelper.get(getApplicationContext()).getActorDao().create(tasks.get(i).Actors.get(j));
														}
												} catch (SQLException e) {
													e.printStackTrace();
												}
											
									}	
								}
								if (tasks.get(i).Attachments !=null) {
									tasks.get(i).AttachmentNumber = tasks.get(i).Attachments.size();
									for(int j =0;j<tasks.get(i).Attachments.size();j++){
										try {
											if (DataHelper.get(getApplicationContext()).getAttachmentDao()
													.queryBuilder().where().eq("AdditionId", tasks.get(i).Attachments.get(j).AdditionId).queryForFirst()==null) {
												DataHelper.get(getApplicationContext()).getAttachmentDao().create(tasks.get(i).Attachments.get(j));
											}else {
												DataHelper.get(getApplicationContext()).getAttachmentDao().update(tasks.get(i).Attachments.get(j));
											}
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}					
								}
							}
							final List<Task> fetched = tasks;
							handler.post(new Runnable() {
								public void run() {
									AddressActivity.this.tasks  = fetched;
								}
							});
							Message message = new Message();				
							// ll is the first fix, so initOverlay recenters there after drawing
							// the pins.
							message.obj = ll;
							message.what = 1;
							handler.sendMessage(message);
						}
						
					}
				}).start();
				} else {
					Toast.makeText(
							AddressActivity.this.getApplicationContext(),getResources().getString(R.string.String_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs on the UI thread. Case 1 redraws markers and recenters on the LatLng in
	 * obj; case 2 only dismisses the spinner.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				LatLng ll = (LatLng) msg.obj;
				initOverlay(ll);	
				progressDialog.dismiss();
				break;
			case 2:

				progressDialog.dismiss();
				break;
			}
			
		}
			
	};
	
	/**
	 * Returns null when external storage is not mounted; the result goes to the navigation engine
	 * as its directory.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	/**
	 * Starts at ll with a fixed start label and ends at the given point with the label passed as
	 * destin.
	 */
	private void launchNavigator(double endLatitude,double endLongitude,String destin){
		// Without a first fix in ll there is no route start, so nothing is launched.
		if (ll == null) {
			return;
		}
		Log.i("adds", ll.latitude+"-----------"+ll.longitude);
		Log.i("adds", endLatitude+"-----------"+endLongitude+"=="+destin);
		 BaiduNaviManager.getInstance().launchNavigator(this, 
				 ll.latitude, ll.longitude, getResources().getString(R.string.taskreceived_Prompt2),           // 起点信息 
				 endLatitude, endLongitude, destin,        // 终点信息 
				 2,  //算路方式 
				 true,                         // 真实导航 
				 1,  // 在离线策略 
				 new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听 
				 @Override 
				 public void onJumpToNavigator(Bundle configParas) { 
				 // The settings Bundle from the SDK is forwarded unchanged to BNavigatorActivity,
				 // which shows the route.
				 Intent intent = new Intent(AddressActivity.this,
				 BNavigatorActivity.class);
				 intent.putExtras(configParas); 
				 startActivity(intent); 
				 } 
			    @Override 
			    public void onJumpToDownloader() { 
		 } 
		 });
				
	}
	/**
	 * Only success has an effect, setting mIsEngineInitSuccess; start and failure are ignored.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {
			mIsEngineInitSuccess = true;
		}

		public void engineInitStart() {
		}

		public void engineInitFail() {
		}
	};

	private boolean mIsEngineInitSuccess = false;
	
	
}
