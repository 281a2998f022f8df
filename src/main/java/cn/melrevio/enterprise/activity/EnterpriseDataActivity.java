/*
 * Shows and edits one enterprise's profile: avatar, name, industries, region, street address and
 * website. onCreate reads the enterprise id from the "MyEnterprise" preferences, fills the views
 * from the local database and builds the Handler that is the single way back to the UI thread.
 * Worker threads post to that Handler with a numeric what code, and it updates views, preferences
 * and the local Enterprise row. onStart refetches the enterprise from the server on a thread,
 * passes it to the Handler as code 20 and rewrites the local industry rows. The avatar flow chains
 * camera or gallery, then crop, then upload, all routed through onActivityResult by request code.
 */
package cn.melrevio.enterprise.activity;

import android.app.ActionBar;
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
import android.provider.MediaStore;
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
 * One onClick serves the name, industry, region, address and website rows; the avatar row has its
 * own listener set in onCreate.
 */
public class EnterpriseDataActivity extends Activity implements View.OnClickListener {
	//相机
	public static final int REQUEST_CAMERA=100;
	//相册
	public static final int REQUEST_GALLERY=101;
	// 图片裁剪
	public static final int REQUEST_PHOTO=102;
	/**
	 * Region ids for the region update (code 5). They are static and package-visible, so code 5
	 * sends whatever values they hold when its thread runs.
	 */
	static String cityId;
	static String provinceId;
	/**
	 * Comma-joined industry names. onCreate builds it from the local rows, and code 4 shows it
	 * after the server accepts an industry change.
	 */
	static String industryname = "";
	/**
	 * Region label shown by code 6 on success; onCreate keeps it equal to the region text it sets.
	 */
	static String addressname = "";
	/**
	 * Industry ids joined with "|", sent to the server by code 1.
	 */
	static String industryid;
	//行业名字
	TextView descriptiontext;
	LinearLayout descriptionLL;
	//网址
	TextView webtext;
	LinearLayout webLL;
	//名字
	TextView nametext;
	LinearLayout nametextLL;
	//图像
	ImageView imageView;
	LinearLayout imageLL;
	//城市
	TextView citytext;
	LinearLayout cityLL;
	//地址
	TextView addresstext;
	LinearLayout addressLL;
	//企业ID
	String enterpriseId;
	/**
	 * Shared with the Handler, which reopens the same "MyEnterprise" preferences to store a
	 * changed name.
	 */
	SharedPreferences enterpriseSp;
	SimpleDateFormat taskDateFormat;
	/**
	 * Local copy of the enterprise. It stays null until the database lookup in onCreate or a code
	 * 20 message fills it, and the name, address and website rows ignore clicks while it is null.
	 */
	Enterprise myEnterprise=null;
	/**
	 * Static and replaced in each onCreate. Worker threads read this field when they send, so
	 * their messages go to the Handler of the most recently created activity.
	 */
	public static  Handler handler=new Handler(){
		
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar=getActionBar();
		actionBar.setTitle(getResources().getString(R.string.teamEdit_detail));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Mode 0 is private mode. Like the database lookup below, enterpriseId falls back to "0".
		enterpriseSp=getSharedPreferences("MyEnterprise", 0);
		enterpriseId=enterpriseSp.getString("enterpriseId", "0"); 
		// Codes handled: 20 swaps in the server copy; 3 stores an accepted name; 1 and 5 start the
		// industry and region updates, whose results come back as 4 and 6; 2 reports the avatar
		// upload; 7 and 8 report address and website changes. For result codes, arg1 0 means
		// success.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 20:
					// Only the field is replaced; the views keep the text set in onCreate. Later
					// edits write their change onto this server copy before saving it locally.
					myEnterprise= (Enterprise) msg.obj;
					break;
				case 3:
					String name = (String) msg.obj;
					// Code 3 is only sent after the server returned 0, so there is no arg1 check.
					// The name is written to preferences, the view and the local row, in that
					// order.
					enterpriseSp=getSharedPreferences("MyEnterprise", 0);
					SharedPreferences.Editor enterpriseEditor=enterpriseSp.edit();
					enterpriseEditor.putString("enterpriseName", name);
					enterpriseEditor.commit();
					nametext.setText(name);
					myEnterprise.Name=name;
					try {
						DataHelper.get(getApplicationContext()).getEnterpriseDao().update(myEnterprise);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// The network call runs on a new thread and its flag comes back in arg1 of a
					// code 4 message, so the view is only touched on the UI thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							int flag=HttpUtil.setModifyindustry(getApplicationContext(),enterpriseId, industryid);
							Message message=new Message();
							message.arg1=flag;
							message.what=4;
							handler.sendMessage(message);
						}
					}).start();
					break;
				case 5:
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Province and city ids are read when the thread runs, not when the
							// message was queued.
							int flag=HttpUtil.setModifyregion(getApplicationContext(),enterpriseId, provinceId,cityId);
							Message message=new Message();
							message.arg1=flag;
							message.what=6;
							handler.sendMessage(message);
						}
					}).start();
					break;
				case 4:
					// On success the view shows industryname; any nonzero flag shows a short toast
					// and leaves the old text.
					if (msg.arg1==0) {
						descriptiontext.setText(industryname);
					}else {
						Toast.makeText(getApplicationContext(), "\ufffd\u07b8\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
					}
					break;
				case 6:
					if (msg.arg1==0) {
						citytext.setText(addressname);
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.shibai), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					// The image view already shows the cropped picture, so this case only reports
					// the upload outcome.
					if (msg.arg1==0) {
						Toast.makeText(EnterpriseDataActivity.this, getResources().getString(R.string.teamEdit_imageok), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(EnterpriseDataActivity.this,  getResources().getString(R.string.teamEdit_imagenook), Toast.LENGTH_SHORT).show();
					}
					break;
				case 7:
					if (msg.arg1==0) {
						// The typed text arrives in obj. The view and local row change only when
						// the server returned 0.
						addresstext.setText((String)msg.obj);
						myEnterprise.Address=(String)msg.obj;
						try {
							DataHelper.get(getApplicationContext()).getEnterpriseDao().update(myEnterprise);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.shibai), Toast.LENGTH_SHORT).show();
					}
					break;
				case 8:
					if (msg.arg1==0) {
						// Same pattern as code 7, for the website field.
						webtext.setText((String)msg.obj);
						myEnterprise.Website=(String)msg.obj;
						try {
							DataHelper.get(getApplicationContext()).getEnterpriseDao().update(myEnterprise);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.shibai), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			};
		};
		// Pattern comes from the datetime2 resource and uses the device's default locale.
		taskDateFormat = new SimpleDateFormat(
				getResources().getString(R.string.datetime2),Locale.getDefault());
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_enterprise_data);
		imageLL=(LinearLayout)findViewById(R.id.enterprise_edit_ll);
		imageView=(ImageView)findViewById(R.id.enterprise_edit_image);
		nametext=(TextView)findViewById(R.id.enterprise_edit_name);
		nametextLL=(LinearLayout)findViewById(R.id.enterprise_edit_name_ll);
		descriptiontext=(TextView)findViewById(R.id.enterprise_edit_description);
		descriptionLL=(LinearLayout)findViewById(R.id.enterprise_edit_description_ll);
		citytext=(TextView)findViewById(R.id.enterprise_edit_city);
		cityLL=(LinearLayout)findViewById(R.id.enterprise_edit_city_ll);
		addresstext=(TextView)findViewById(R.id.enterprise_edit_address);
		addressLL=(LinearLayout)findViewById(R.id.enterprise_edit_address_ll);
		webtext=(TextView)findViewById(R.id.enterprise_edit_http);
		webLL=(LinearLayout)findViewById(R.id.enterprise_edit_http_ll);
		nametextLL.setOnClickListener(this);
		descriptionLL.setOnClickListener(this);
		cityLL.setOnClickListener(this);
		addressLL.setOnClickListener(this);
		webLL.setOnClickListener(this);
		// 点击头像显示对话框
		imageLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is offered only with a network connection, since the cropped image is
				// uploaded right after.
				if (HttpUtil.isNetWork(EnterpriseDataActivity.this)) {
					new AlertDialog.Builder(EnterpriseDataActivity.this)
							.setTitle(
									getResources().getString(
											R.string.ProfileDetail_setimage))
							.setItems(
									new String[] {
											getResources()
													.getString(
															R.string.ProfileDetail_Photograph),
											getResources()
													.getString(
															R.string.ProfileDetail_Photo) },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Creates the avatar folder before the camera is asked
											// to write temp.png into it.
											AvatarUtil.createPath();
											Intent intent = null;
											switch (which) {
											// 相机
											case 0:
												intent = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												// The camera writes the full image to temp.png.
												// onActivityResult reopens the same path, so the two
												// must stay equal.
												intent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(new File(
																AvatarUtil.AVATAR_PATH
																		+ "/temp.png")));
												startActivityForResult(intent,
														REQUEST_CAMERA);
												break;
											// 相册
											case 1:
												// The gallery answers with a content Uri in the
												// result intent, which is passed straight to the
												// crop step.
												intent = new Intent(
														Intent.ACTION_PICK);
												intent.setDataAndType(
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
														"image/*");
												startActivityForResult(intent,
														REQUEST_GALLERY);
												break;
											}
										}
									})
							.setNegativeButton(
									getResources().getString(
											R.string.String_Cancel), null)
							.create().show();
				} else {
					Toast.makeText(EnterpriseDataActivity.this,
							getResources().getString(R.string.String_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		//设置头像
		BitmapDrawable addPerson = new BitmapDrawable(CommonUtil.toRoundCorner(AvatarUtil.getTeamAvatar(EnterpriseDataActivity.this, "enterprise"+getSharedPreferences("MyEnterprise", 0).getString("enterpriseId","0")), 15));
		imageView.setBackgroundDrawable(addPerson);
		try {
			// A non-numeric stored id throws NumberFormatException, which is caught below.
			// myEnterprise then stays null and every field keeps its layout text.
			myEnterprise=DataHelper.get(getApplicationContext()).getEnterpriseDao().queryForId(Integer.parseInt(getSharedPreferences("MyEnterprise", 0).getString("enterpriseId","0")));
			if (myEnterprise != null) {
				nametext.setText(myEnterprise.Name+"");
				// Reads only this enterprise's industry rows, matched on the EnterpriseId column
				// that onStart sets when it stores rows.
				List<Industry> industrys=DataHelper.get(getApplicationContext()).getIndustryDao().queryBuilder().where().eq("EnterpriseId", myEnterprise.EnterpriseId).query();
				StringBuffer sBuffer=new StringBuffer();
				StringBuffer sBuffer2=new StringBuffer();
				if (industrys!=null) {
					if (industrys.size()>0) {
						for (int i = 0; i < industrys.size(); i++) {
							// Each entry adds a trailing separator, and the last one is cut off
							// below. For example, names A and B with ids 3 and 7 give "A,B," and
							// "3|7|", which become "A,B" and "3|7". The size check keeps substring
							// from getting an end of -1.
							sBuffer.append(industrys.get(i).IndustryName+",");
							sBuffer2.append(industrys.get(i).IndustryId+"|");
						}
						industryname=sBuffer.substring(0, sBuffer.length()-1).toString();
						industryid=sBuffer2.substring(0, sBuffer2.length()-1 ).toString();
						descriptiontext.setText(industryname);
						
					}else {
						descriptiontext.setText("");
					}
					
				}else {
					
					descriptiontext.setText("");
				}
				// No province gives an empty label; a province without a city gives just the
				// province; both give "Province City" joined by one space.
				if (myEnterprise.ProvinceName==null) {
					addressname="";
					citytext.setText("");
				}else if (myEnterprise.CityName==null) {
					addressname=myEnterprise.ProvinceName;
					citytext.setText(myEnterprise.ProvinceName);
				}else {
					addressname=myEnterprise.ProvinceName+" "+myEnterprise.CityName;
					citytext.setText(myEnterprise.ProvinceName+" "+myEnterprise.CityName);
				}
				// Null fields are shown as empty text rather than the word null.
				if (myEnterprise.Address==null) {
					
					addresstext.setText("");
				}else {
					addresstext.setText(myEnterprise.Address);
				}
				if (myEnterprise.Website==null) {
					
					webtext.setText("");
				}else {
					webtext.setText(myEnterprise.Website);
				}
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
	@Override
	protected void onStart() {
		// Runs on every start, so the screen reloads after returning from any child screen.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This runs on every start, so returning from the industry or region pickers
				// reloads from the server. enterpriseId must be numeric here, because this parse
				// is outside the try; with no stored id it is "0".
				Enterprise enterprise=HttpUtil.getOneTeam(Integer.parseInt(enterpriseId), getApplicationContext());
				// A null result from the server leaves local data and myEnterprise unchanged.
				if (enterprise!=null) {
					Message message=new Message();
					message.what=20;
					message.obj=enterprise;
					handler.sendMessage(message);
					// Local industries are replaced: existing rows for this enterprise are deleted
					// first, then the server's list is stored.
					try {
						List<Industry> hasIndustrys=DataHelper.get(getApplicationContext()).getIndustryDao().queryBuilder().where().eq("EnterpriseId", Integer.parseInt(enterpriseId)).query();
						if (hasIndustrys!=null) {
							DataHelper.get(getApplicationContext()).getIndustryDao().delete(hasIndustrys);
						}
						for (int i = 0; i < enterprise.Industrys.size(); i++) {
							// After the delete, the lookup normally finds nothing and the row is
							// created. If the server list repeats an IndustryId, the second copy
							// finds the first and is updated instead.
							if (DataHelper.get(getApplicationContext()).getIndustryDao().queryBuilder().where().eq("EnterpriseId", Integer.parseInt(enterpriseId)).and().eq("IndustryId", enterprise.Industrys.get(i).IndustryId).queryForFirst()==null) {
								// Stamps the owner id so these rows match the EnterpriseId query
								// in onCreate.
								enterprise.Industrys.get(i).EnterpriseId=enterprise.EnterpriseId;
								DataHelper.get(getApplicationContext()).getIndustryDao().create(enterprise.Industrys.get(i));
							}else {
								DataHelper.get(getApplicationContext()).getIndustryDao().update(enterprise.Industrys.get(i));
							}
						}
						// Uses update rather than create, so it only changes an enterprise row
						// that already exists locally.
						DataHelper.get(getApplicationContext()).getEnterpriseDao().update(enterprise);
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
	 * Home closes the screen. The method returns false in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results both lead to cropPhoto. Only the crop result (REQUEST_PHOTO)
		// starts an upload, and a cancelled step (result not OK) ends the chain.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			File temp = new File(AvatarUtil.AVATAR_PATH + "/temp.png");
			cropPhoto(Uri.fromFile(temp));
		} else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			// The gallery may return no Uri, and then no crop is started.
			if (data.getData() != null) {
				cropPhoto(data.getData());
			}
		}else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			// The crop has written teamcreate.jpg. The upload runs off the UI thread and reports
			// its flag as code 2.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					int flag=HttpUtil.uploadTeamFile(enterpriseId, getApplicationContext());
					Message message=new Message();
					message.arg1=flag;
					message.what=2;
					handler.sendMessage(message);
				}
			}).start();
			// The new picture is shown at once under the "teamcreate" key, before the upload
			// result arrives.
			BitmapDrawable addPerson = new BitmapDrawable(CommonUtil.toRoundCorner(AvatarUtil.getTeamAvatar(getApplicationContext(), "teamcreate"), 15));
			imageView.setBackgroundDrawable(addPerson);
			
		}
	}
	//裁剪
	public void cropPhoto(Uri uri) {
		Log.i("Profile", uri.toString());
		// Asks a crop activity for a square 200 by 200 JPEG written to AVATAR_PATH/teamcreate.jpg,
		// the file that the upload and the avatar refresh in onActivityResult use.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", true);
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX, outputY ：裁剪图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);// 不进行人脸检测
		intent.putExtra("output", Uri.parse("file:///"
				+ AvatarUtil.AVATAR_PATH + "/" + "teamcreate" + ".jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 图片格式
		startActivityForResult(intent, REQUEST_PHOTO);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enterprise_edit_name_ll:
			// The dialog prefills from myEnterprise.Name, so it is skipped until the enterprise is
			// loaded.
			if (myEnterprise == null) {
				break;
			}
			if (HttpUtil.isNetWork(EnterpriseDataActivity.this)) {
				final EditText fullnameText=new EditText(EnterpriseDataActivity.this);
				fullnameText.setText(myEnterprise.Name + "");
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.craete_Enterprise_name)).setView(fullnameText)
						.setPositiveButton(getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Entries under 20 characters are accepted: 19 passes and 20 is
								// rejected. On rejection, mShowing is cleared before dismiss, so
								// dismiss treats the dialog as already hidden. If the reflection
								// throws, the error is ignored and the dialog closes as usual.
								if (fullnameText.getText().toString()
										.length() < 20) {
									// A valid entry lets the dialog close again after a rejected one.
									setShowing(dialog, true);
									// Unchanged text makes no server call, and the dialog just
									// closes.
									if ((!nametext.getText()
											.toString()
											.equals(fullnameText
													.getText()
													.toString()))) {
										new Thread(new Runnable() {

											@Override
											public void run() {
												// 修改企业名称
												int flag = HttpUtil.changeEnterpriseName(myEnterprise.EnterpriseId+"", fullnameText.getText()
														.toString(),getApplicationContext());
												// Only a 0 result posts code 3. On failure nothing
												// is sent, so the old name stays with no message.
												if (flag == 0) {
													Message message=new Message();
													message.obj=fullnameText.getText().toString(); 
													message.what=3;
													handler.sendMessage(message);
													
												}
											}
										}).start();
									} 
								} else {
									try {
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为false，使对话框不被关闭
										field.set(dialog, false);
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							}
						})
						.setNegativeButton(getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel sets mShowing back to true so dismiss really closes the
								// dialog, even after an earlier rejected entry left it false.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使dismiss能关闭对话框
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}).create();
				dialog.show();
			} else {
				Toast.makeText(EnterpriseDataActivity.this,getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.enterprise_edit_description_ll:
			// The industry picker is opened with the extra "isEnterpriseData" set to "yes". The
			// onStart reload runs when this screen returns.
			if (HttpUtil.isNetWork(EnterpriseDataActivity.this)) {
				Intent intent=new Intent(EnterpriseDataActivity.this,IndustrylistActivity.class);
				intent.putExtra("isEnterpriseData", "yes");
				startActivity(intent);
			}else {
				Toast.makeText(EnterpriseDataActivity.this,getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.enterprise_edit_city_ll:
			if (HttpUtil.isNetWork(EnterpriseDataActivity.this)) {
				Intent intent=new Intent(EnterpriseDataActivity.this,ProvinceActivity.class);
				intent.putExtra("isEnterpriseData", "yes");
				startActivity(intent);
			} else {
				Toast.makeText(EnterpriseDataActivity.this,getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.enterprise_edit_address_ll:
			// Same null guard as the name row, because the dialog prefills from
			// myEnterprise.Address.
			if (myEnterprise == null) {
				break;
			}
			if (HttpUtil.isNetWork(EnterpriseDataActivity.this)) {
				final EditText fullnameText=new EditText(EnterpriseDataActivity.this);
				fullnameText.setText(myEnterprise.Address + "");
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.ProfileDetail_address)).setView(fullnameText)
						.setPositiveButton(getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Same under-20-character rule and dialog handling as the name
								// dialog. Unlike the name path, the address result is always
								// posted as code 7 with the flag in arg1, so a failure shows a
								// toast.
								if (fullnameText.getText().toString()
										.length() < 20) {
									// A valid entry lets the dialog close again after a rejected one.
									setShowing(dialog, true);
									if ((!addresstext.getText()
											.toString()
											.equals(fullnameText
													.getText()
													.toString()))) {
										new Thread(new Runnable() {

											@Override
											public void run() {
												// 修改地址
												int flag = HttpUtil.setModifyAddress(getApplicationContext(),myEnterprise.EnterpriseId+"", fullnameText.getText()
														.toString());
												Message message=new Message();
												message.obj=fullnameText.getText().toString(); 
												message.what=7;
												message.arg1=flag;
												handler.sendMessage(message);
											}
										}).start();
									} 
								} else {
									try {
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为false，使对话框不被关闭
										field.set(dialog, false);
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							}
						})
						.setNegativeButton(getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使dismiss能关闭对话框
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}).create();
				dialog.show();
			} else {
				Toast.makeText(EnterpriseDataActivity.this,getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.enterprise_edit_http_ll:
			// Same null guard, for myEnterprise.Website.
			if (myEnterprise == null) {
				break;
			}
			if (HttpUtil.isNetWork(EnterpriseDataActivity.this)) {
				final EditText fullnameText=new EditText(EnterpriseDataActivity.this);
				fullnameText.setText(myEnterprise.Website + "");
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.craete_Enterprise_http)).setView(fullnameText)
						.setPositiveButton(getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Same rule and dialog handling again; the result always goes to
								// the Handler as code 8.
								if (fullnameText.getText().toString()
										.length() < 20) {
									// A valid entry lets the dialog close again after a rejected one.
									setShowing(dialog, true);
									if ((!webtext.getText()
											.toString()
											.equals(fullnameText
													.getText()
													.toString()))) {
										new Thread(new Runnable() {

											@Override
											public void run() {
												// 修改网址
												int flag = HttpUtil.setModifyWebsite(getApplicationContext(),myEnterprise.EnterpriseId+"", fullnameText.getText()
														.toString());
												Message message=new Message();
												message.obj=fullnameText.getText().toString(); 
												message.what=8;
												message.arg1=flag;
												handler.sendMessage(message);
											}
										}).start();
									} 
								} else {
									try {
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为false，使对话框不被关闭
										field.set(dialog, false);
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							}
						})
						.setNegativeButton(getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使dismiss能关闭对话框
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}).create();
				dialog.show();
			} else {
				Toast.makeText(EnterpriseDataActivity.this,getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;
		// Opens the order history screen only when a network connection is present.
		case R.id.profile_new_order:
			if (HttpUtil.isNetWork(getApplicationContext())) {
				Intent intent=new Intent(this, OrderHistoryActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this,getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the mShowing field declared in the superclass of the dialog's runtime class. Any
	 * exception is swallowed, so when the field is not found the call changes nothing and the
	 * dialog closes as usual.
	 */
	private static void setShowing(DialogInterface dialog, boolean showing) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception e) {
		}
	}
}
