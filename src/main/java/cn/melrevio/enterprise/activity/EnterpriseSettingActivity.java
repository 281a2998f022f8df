/*
 * Shows an enterprise's settings screen and keeps the local database in step with the server.
 * onCreate fills the views from the locally stored enterprise row, then onStart fetches a fresh
 * copy on a worker thread and posts it to the main-thread handler. The handler redraws the views,
 * and numbered messages from worker threads apply uploads, renames and password changes to the
 * shared myEnterprise object and its database row. Picked photos go through a square crop, are
 * saved under a fixed file name and are then uploaded. Each navigation row and the password dialog
 * first check for a network connection.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.Industry;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener itself, so the rows registered with setOnClickListener(this) are
 * told apart by view id in onClick.
 */
@SuppressLint("CutPasteId")
public class EnterpriseSettingActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Formats for the expiry date (datetime1) and the creation time (datetime3), both read from
	 * string resources in the default locale.
	 */
	SimpleDateFormat taskDateFormat;
	SimpleDateFormat taskCreateDateFormat;
	/**
	 * Enterprise id read from the "MyEnterprise" preferences, defaulting to "", so every
	 * Integer.parseInt on it can throw NumberFormatException.
	 */
	String enterpriseId;
	SharedPreferences enterpriseSp;

	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
	 */
	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_PHOTO = 102;

	ImageView imageView;
	TextView nametext, memberstext, createMemberNametext, createTimetext,
			endTimetext, passwordText;
	LinearLayout orderLayout;
	LinearLayout imageLL, enterpriseQrcodeLL;
	LinearLayout transferLL, memberLL, passwordLL;
	LinearLayout endtimeLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(
				getResources()
						.getString(R.string.enterprise_setting_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The enterprise id must be read before the database queries below, which parse it.
		enterpriseSp = getSharedPreferences("MyEnterprise",
				MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		taskDateFormat = new SimpleDateFormat(
				getResources().getString(R.string.datetime1), Locale.getDefault());
		taskCreateDateFormat = new SimpleDateFormat(
				getResources().getString(R.string.datetime3), Locale.getDefault());

		setContentView(R.layout.activity_enterprise_setting);
		imageLL = (LinearLayout) findViewById(R.id.enterprise_edit_ll);
		enterpriseQrcodeLL = (LinearLayout) findViewById(R.id.enterprise_qrcode_ll);
		imageView = (ImageView) findViewById(R.id.enterprise_edit_image);
		nametext = (TextView) findViewById(R.id.enterprise_edit_name);
		memberstext = (TextView) findViewById(R.id.enterprise_edit_members);
		orderLayout = (LinearLayout) findViewById(R.id.profile_new_order);
		createMemberNametext = (TextView) findViewById(R.id.enterprise_edit_create_member_name);
		createTimetext = (TextView) findViewById(R.id.enterprise_edit_create_time);
		endTimetext = (TextView) findViewById(R.id.enterprise_edit_endtime);
		transferLL = (LinearLayout) findViewById(R.id.enterprise_transfer_ll);
		memberLL = (LinearLayout) findViewById(R.id.enterprise_member_ll);
		endtimeLL = (LinearLayout) findViewById(R.id.enterprise_endtime_ll);
		passwordLL = (LinearLayout) findViewById(R.id.enterprise_edit_password_ll);
		// If the id is "" the parse throws, the catch only logs, and passwordLL keeps the
		// visibility set in the layout.
		try {
			// Only the enterprise admin may edit the join password
			Enterprise myEnterprise = DataHelper.get(getApplicationContext()).getEnterpriseDao().queryBuilder().where()
                    .eq("EnterpriseId", Integer.parseInt(enterpriseId)).queryForFirst();
			// Compares the signed-in account id with the enterprise's AdminId, unboxed by
			// intValue().
			if (myEnterprise != null && DataHelper.get(getApplicationContext()).getAccount().getAccountId() ==
                    myEnterprise.AdminId.intValue()){
				passwordLL.setVisibility(View.VISIBLE);
			}else {
				passwordLL.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		passwordText = (TextView) findViewById(R.id.enterprise_edit_password_text);
		orderLayout.setOnClickListener(this);
		transferLL.setOnClickListener(this);
		memberLL.setOnClickListener(this);
		endtimeLL.setOnClickListener(this);
		passwordLL.setOnClickListener(this);
		
		enterpriseQrcodeLL.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(EnterpriseSettingActivity.this, MyQRcodeActivity.class);
                intent.putExtra("enterprise","yes");
                startActivity(intent);
                
            }
        });
		imageLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnterpriseSettingActivity.this,
						EnterpriseDataActivity.class);
				startActivity(intent);

			}
		});
		// Mode 0 is MODE_PRIVATE, and the default here is "0" rather than "", so a missing id
		// gives avatar key "enterprise0" and a lookup of id 0 instead of a parse failure.
		SharedPreferences enteriseSp = getSharedPreferences("MyEnterprise",
                0);
		// Draws the cached avatar stored under "enterprise" plus the id, the same key that handler
		// case 1 saves a downloaded bitmap under, with corners rounded at radius 15.
		BitmapDrawable addPerson = new BitmapDrawable(
				CommonUtil.toRoundCorner(AvatarUtil
						.getTeamAvatar(
								EnterpriseSettingActivity.this,
								"enterprise"+enteriseSp.getString("enterpriseId", "0")),
						15));

		imageView.setBackgroundDrawable(addPerson);
		try {
			// Assigns the field myEnterprise, which the handler, the crop upload and the password
			// dialog all read later.
			myEnterprise = DataHelper.get(getApplicationContext()).getEnterpriseDao().queryForId(Integer.parseInt(enteriseSp.getString("enterpriseId", "0")));
			if (myEnterprise != null) {
				nametext.setText(myEnterprise.Name + "");
				// Gives a member count such as CurrentEmployees 3 and MaxEmployees 10 as "3/10人".
				memberstext.setText(myEnterprise.CurrentEmployees
						+ "/" + myEnterprise.MaxEmployees + "人");
				createMemberNametext
						.setText(myEnterprise.AdminName + "");
				if(myEnterprise.CreateTime != null){
					createTimetext.setText(taskCreateDateFormat.format(myEnterprise.CreateTime));
				} else {
					createTimetext.setText("");
				}
				if(myEnterprise.ExpireDate != null){
					endTimetext.setText(taskDateFormat.format(myEnterprise.ExpireDate) + "");
				} else {
					endTimetext.setText("");
				}
				
				// Appending "" turns the value into text, so a password stored as the literal
				// string "null" is also shown as empty.
				if (myEnterprise.JoinPassword != null) {
					passwordText.setText(myEnterprise.JoinPassword + "");
					if ("null".equals(myEnterprise.JoinPassword
							+ "")) {
						passwordText.setText("");
					}
				} else {
					passwordText.setText("");
				}

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared enterprise state, first set in onCreate and replaced by handler case 1 with the copy
	 * fetched from the server.
	 */
	Enterprise myEnterprise = null;

	/**
	 * Created when the activity object is built on the main thread, so the worker threads below
	 * post to it to touch views and run the database updates.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A fresh server copy replaces myEnterprise and refills every view in the same way as
			// onCreate.
			case 1:
				myEnterprise = (Enterprise)msg.obj;
				nametext.setText(myEnterprise.Name + "");
				memberstext.setText(myEnterprise.CurrentEmployees
						+ "/" + myEnterprise.MaxEmployees + "人");
				createMemberNametext
						.setText(myEnterprise.AdminName + "");
				if(myEnterprise.CreateTime != null){
					createTimetext.setText(taskCreateDateFormat.format(myEnterprise.CreateTime));
				} else {
					createTimetext.setText("");
				}
				if(myEnterprise.ExpireDate != null){
					endTimetext.setText(taskDateFormat.format(myEnterprise.ExpireDate) + "");
				} else {
					endTimetext.setText("");
				}
				
				if (myEnterprise.JoinPassword != null) {
					passwordText.setText(myEnterprise.JoinPassword + "");
					if ("null".equals(myEnterprise.JoinPassword
							+ "")) {
						passwordText.setText("");
					}
				} else {
					passwordText.setText("");
				}
				// Downloads the avatar off the main thread, caches it under "enterprise" plus the
				// id, then sends message 5 even when the download returned null, so the view is
				// redrawn from whatever is cached.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Bitmap bitmap = AvatarUtil.getTeamBitmap(
								EnterpriseSettingActivity.this,
								myEnterprise.Avatar
										+ "");
						if (bitmap != null) {
							AvatarUtil.saveBitmap("enterprise"
									+ myEnterprise.EnterpriseId,
									bitmap);
						}
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				}).start();
				break;
			// arg1 carries the upload status, where 0 means success and any other value shows the
			// failure toast.
			case 2:
				int status2 = msg.arg1;
				if (status2 == 0) {
					Toast.makeText(
							EnterpriseSettingActivity.this,
							getResources().getString(
									R.string.teamEdit_imageok),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(
							EnterpriseSettingActivity.this,
							getResources().getString(
									R.string.teamEdit_imagenook),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// A new name goes to three places: the preferences key "enterpriseName", the view and
			// the database row.
			case 3:
				String name = (String) msg.obj;
				SharedPreferences enterpriseSp = getSharedPreferences(
						"MyEnterprise", MODE_PRIVATE);
				// commit() writes synchronously before the database update runs.
				SharedPreferences.Editor enterpriseEditor = enterpriseSp.edit();
				enterpriseEditor.putString("enterpriseName", name);
				enterpriseEditor.commit();

				nametext.setText(name);
				myEnterprise.Name = name;
				try {
					DataHelper.get(getApplicationContext()).getEnterpriseDao().update(myEnterprise);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			// Only the business scope changes here, and nothing is redrawn because no view on this
			// screen shows it.
			case 4:
				String scope = (String) msg.obj;
				myEnterprise.BusinessScope = scope;
				try {
					DataHelper.get(getApplicationContext()).getEnterpriseDao().update(myEnterprise);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			// Reloads the avatar by the id in preferences, using "0" if the id is missing, rather
			// than by myEnterprise.EnterpriseId.
			case 5:
				BitmapDrawable addPerson = new BitmapDrawable(
						CommonUtil.toRoundCorner(AvatarUtil
								.getTeamAvatar(
										EnterpriseSettingActivity.this,
										"enterprise"
												+ getSharedPreferences(
														"MyEnterprise", MODE_PRIVATE)
														.getString(
																"enterpriseId",
																"0")),
								15));

				imageView.setBackgroundDrawable(addPerson);
				break;
			// Sent only after the server reports status 0 for a password change, so the label and
			// the database row change only once the server has accepted it.
			case 6:
				passwordText
						.setText((String) msg.obj);
				myEnterprise.JoinPassword = (String) msg.obj;
				try {
					DataHelper.get(getApplicationContext()).getEnterpriseDao().update(myEnterprise);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			// Case 6 has no break and falls into default, which only breaks.
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {

		// The network fetch runs off the main thread and the views are updated only through
		// message 1.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This local variable hides the field, and the same object is handed to the
				// handler while this thread goes on writing it to the database.
				Enterprise myEnterprise = HttpUtil
						.getOneTeam(Integer.parseInt(enterpriseId),getApplicationContext());
				if (myEnterprise != null) {
					
					Message msg = new Message();
					msg.what = 1;
					msg.obj = myEnterprise;
					handler.sendMessage(msg);

					try {
						// Removes every stored industry row for this enterprise, so the downloaded
						// list becomes the full local set.
						List<Industry> itmp = DataHelper.get(getApplicationContext()).getIndustryDao().queryBuilder().where().eq("EnterpriseId",Integer.parseInt(enterpriseId)).query();
						if (itmp != null) {
							DataHelper.get(getApplicationContext()).getIndustryDao().delete(itmp);
						}
						// After the delete, each downloaded industry normally finds no row and is
						// created with this enterprise's id; only a repeated IndustryId in the
						// list finds a row and takes the update branch.
						for (int i = 0; i < myEnterprise.Industrys.size(); i++) {
							Industry t = DataHelper.get(getApplicationContext()).getIndustryDao().queryBuilder().where().
									eq("EnterpriseId",Integer.parseInt(enterpriseId)).
									and().eq("IndustryId", myEnterprise.Industrys.get(i).IndustryId).queryForFirst();
							if (t == null) {
								myEnterprise.Industrys.get(i).EnterpriseId = Integer.parseInt(enterpriseId);
								Industry ls = myEnterprise.Industrys.get(i);
								DataHelper.get(getApplicationContext()).getIndustryDao().create(ls);
							} else {
								DataHelper.get(getApplicationContext()).getIndustryDao().update(myEnterprise.Industrys.get(i));
							}
						}
						DataHelper.get(getApplicationContext()).getEnterpriseDao().update(myEnterprise);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		super.onStart();
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home finishes the activity, and false is returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 判断请求码，是否是裁剪相机的请求码
		
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is read from the fixed temp.png under AVATAR_PATH, so the crop step
		// needs that file to exist already.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			File tempFile = new File(AvatarUtil.AVATAR_PATH
					+ "/temp.png");
			// 开始对图片进行裁剪处理
			cropPhoto(Uri.fromFile(tempFile));
		} else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			// 需要对相册返回的Uri进行判断一下是否为空
			if (data.getData() != null) {
				cropPhoto(data.getData());
			}
		} else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			// 上传裁剪后的图片并更新UI

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Needs myEnterprise to have been set by onCreate or handler case 1, because
					// its id names the enterprise whose image is uploaded; the result comes back
					// as message 2.
					int status = HttpUtil.uploadTeamFile(myEnterprise.EnterpriseId
							+ "",getApplicationContext());
					Message msg = new Message();
					msg.arg1 = status;
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}).start();

			// Shows the cropped image at once from the "teamcreate" name that cropPhoto writes to,
			// without waiting for the upload to finish.
			BitmapDrawable addPerson = new BitmapDrawable(
					CommonUtil.toRoundCorner(AvatarUtil
							.getTeamAvatar(getApplicationContext(),
									"teamcreate"), 15));

			imageView.setBackgroundDrawable(addPerson);

		}
	}

	/**
	 * 裁剪处理
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		Log.i("Profile", uri.toString());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// Extra keys are read by the crop activity, so their effect depends on which app handles
		// this action.
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra(
				"output",
				Uri.parse("file:///" + AvatarUtil.AVATAR_PATH
						+ "/teamcreate.jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, REQUEST_PHOTO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Every row below checks the network first and shows the String_network toast instead of
		// opening a screen.
		case R.id.enterprise_transfer_ll:
			if(HttpUtil.isNetWork(getApplicationContext())) {
    			Intent intent0 = new Intent(this,
        				TransferActivity.class);

                startActivity(intent0);
            }else{
                String str = getResources().getString(R.string.String_network);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.profile_new_order:
			if (HttpUtil.isNetWork(getApplicationContext())) {
    			Intent intent0 = new Intent(this,
    			        OrderHistoryActivity.class);

                startActivity(intent0);
                
            }else{
                String str = getResources().getString(R.string.String_network);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            }
			break;
		// The member row and the expiry row both open UpgradeActivity.
		case R.id.enterprise_member_ll:
			if (HttpUtil.isNetWork(getApplicationContext())) {
    			Intent intent0 = new Intent(this,
    			        UpgradeActivity.class);
    			
                startActivity(intent0);
                
            }else{
                String str = getResources().getString(R.string.String_network);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.enterprise_endtime_ll:
			if (HttpUtil.isNetWork(getApplicationContext())) {
    			Intent intent0 = new Intent(this,
    			        UpgradeActivity.class);
    			
                startActivity(intent0);
                
            }else{
                String str = getResources().getString(R.string.String_network);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.enterprise_edit_password_ll:
			if(HttpUtil.isNetWork(this)){
				// The field takes only digits and a decimal point with no sign
				// (DigitsKeyListener(false, true)), at most 10 characters, and starts from the
				// current password.
				final EditText fullnameText = new EditText(this);
				fullnameText.setKeyListener(new DigitsKeyListener(false, true));
				fullnameText.setText(myEnterprise.JoinPassword+"");
				fullnameText.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(10) 
						} );
				// Clears the field when the password prints as "null", matching how the label
				// shows it.
				if ("null".equals(myEnterprise.JoinPassword +"")) {
					fullnameText.setText("");
				}
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.enterprise_joinpasswrod))
						.setView(fullnameText)
						.setPositiveButton(
								getResources().getString(R.string.String_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										
										// The entered text is compared with the label, so no
										// request is sent when the password is unchanged.
										if (fullnameText.getText().toString()
												.length() < 20) {
											// A valid entry lets the dialog close again after a rejected one.
											try {
												// Sets the private mShowing field of the dialog's
												// superclass by reflection; any exception is
												// swallowed, and the dialog then keeps its default
												// button behavior.
												Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
												field.setAccessible(true);
												field.set(dialog, true);
											} catch (Exception e) {
											}
											if (!passwordText
													.getText()
													.toString()
													.equals(fullnameText
															.getText()
															.toString())) {
												new Thread(
														new Runnable() {
															@Override
															public void run() {
																// Runs on a worker thread, and the handler gets
																// message 6 with the new password only when the
																// server returns status 0.
																int status = HttpUtil
																		.changeEnterprisePassword(
																				enterpriseId
																				,fullnameText
																						.getText()
																						.toString(),getApplicationContext());
																if (status == 0) {
																	Message msg = new Message();
																	msg.obj = fullnameText
																			.getText()
																			.toString();
																	msg.what = 6;
																	handler.sendMessage(msg);

																}

															}
														}).start();

											}
										}else{
											// Sets mShowing to false before calling dismiss(), so
											// this branch runs dismiss() while the dialog is
											// flagged as already closed.
											try {  
												Field field = dialog.getClass()  
														.getSuperclass().getDeclaredField(  
																"mShowing");  
												field.setAccessible(true);  
												// 将mShowing变量设为false，表示对话框已关闭  
												field.set(dialog, false);  
												dialog.dismiss();  
											} catch (Exception e) {  
											}  
										}

									}

								})
						.setNegativeButton(
								getResources().getString(R.string.String_Cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int arg1) {
										
										// Cancel sets mShowing back to true before dismissing, so
										// a dialog flagged closed by the other branch can still
										// close.
										try {  
											Field field = dialog.getClass()  
													.getSuperclass().getDeclaredField(  
															"mShowing");  
											field.setAccessible(true);  
											// 将mShowing变量设为true，使对话框可以被关闭  
											field.set(dialog, true);  
											dialog.dismiss();  
										} catch (Exception e) {  
										}  
									}
								}).create();

				dialog.show();
			}else{
                String str = getResources().getString(R.string.String_network);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            }
			break;
		}
	}	


}
