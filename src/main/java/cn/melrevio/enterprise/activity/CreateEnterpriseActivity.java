/*
 * Collects the fields for a new enterprise, submits them, and can then upload a logo. The name is
 * edited in a dialog here; industry, address and employee count are chosen on other activities and
 * shown from static fields that onCreate resets and onStart reads back. A logo comes from camera
 * or gallery, goes through the platform crop activity into teamcreate.jpg, and sets isImage. The
 * create button sends the request on a worker thread, and the handler then finishes, uploads the
 * logo and finishes, or reports failure.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.io.File;
import java.lang.reflect.Field;

@SuppressLint("CutPasteId")
public class CreateEnterpriseActivity extends Activity {

	// 请求码
	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_PHOTO = 102;

	private ProgressDialog progressDialog;
	// 地址
	LinearLayout addressLL;
	LinearLayout industryLL;
	LinearLayout employeeLL;
	LinearLayout enterpriseNameLL;

	TextView enterpriseTV;
	TextView industryTV;
	TextView addressTV;
	TextView employeeTV;

	/**
	 * Static, so values survive while other screens are in front. employee must end in a
	 * one-character unit that the create request strips, e.g. "10人" is sent as "10".
	 */
	static String addressname = "";
	static String employee = "10人";
	static String industryname;

	/**
	 * Sent with the create request as they stand; empty strings until something sets them after
	 * onCreate.
	 */
	static String provinceId;
	static String cityId;
	static String industryid;

	public static final int INDUSTRY = 1;
	public static final int ADDRESS = 2;

	ImageView enterpriseImage;

	// 创建按钮
	Button create;

	/**
	 * Becomes 1 only after a successful crop; handler case 1 uses it to decide whether a logo
	 * upload follows.
	 */
	static int isImage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(
				getResources().getString(R.string.craete_Enterprise_title));
		addressname = "";
		provinceId = "";
		cityId = "";
		industryid = "";
		industryname = "";
		employee = "10人";
		// Back and outside taps cannot close the progress dialog, so it stays until handler case 1
		// or 3 dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		setContentView(R.layout.activity_createenterprise);
		isImage = 0;
		enterpriseImage = (ImageView) findViewById(R.id.enterprise_image);
		enterpriseNameLL = (LinearLayout) findViewById(R.id.profile_fullname_Layout);
		industryLL = (LinearLayout) findViewById(R.id.profile_industry_Layout);
		addressLL = (LinearLayout) findViewById(R.id.profile_address_Layout);
		employeeLL = (LinearLayout) findViewById(R.id.profile_employee_Layout);
		enterpriseTV = (TextView) findViewById(R.id.profile_fullname_text);
		industryTV = (TextView) findViewById(R.id.profile_industry_text);
		addressTV = (TextView) findViewById(R.id.profile_address_text);
		employeeTV = (TextView) findViewById(R.id.profile_employee_text);

		enterpriseImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens only when HttpUtil reports a network; otherwise only a toast is
				// shown.
				if (HttpUtil.isNetWork(CreateEnterpriseActivity.this)) {
					AlertDialog dialog = new AlertDialog.Builder(
							CreateEnterpriseActivity.this)
							.setTitle(
									getResources().getString(
											R.string.enterprise_setimage))
							.setItems(
									new String[] {
											getResources()
													.getString(
															R.string.ProfileDetail_Photograph),
											getResources().getString(
													R.string.ProfileDetail_Photo) },
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											AvatarUtil.createPath();
											switch (which) {
											case 0:
												// 相机
												Intent openCameraIntent = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												// 设置过程照片存放的目标文件夹
												openCameraIntent
														.putExtra(
																MediaStore.EXTRA_OUTPUT,
																Uri.fromFile(new File(
																		AvatarUtil.AVATAR_PATH
																				+ "/temp.png")));
												// The camera writes its picture to temp.png instead
												// of returning it, so onActivityResult reads that
												// file, not the intent.
												startActivityForResult(
														openCameraIntent,
														REQUEST_CAMERA);
												break;
											case 1:
												// 从相册选取
												Intent openGalleryIntent = new Intent(
														Intent.ACTION_PICK);
												openGalleryIntent.setDataAndType(
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
														"image/*");
												startActivityForResult(
														openGalleryIntent,
														REQUEST_GALLERY);
												break;
											}

										}
									})
							.setNegativeButton(
									getResources()
											.getString(R.string.String_Cancel),
									null).create();
					dialog.show();
				} else {
					Toast.makeText(
							CreateEnterpriseActivity.this,
							getResources().getString(R.string.String_network),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		employeeLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateEnterpriseActivity.this,
						EmployeesActivity.class);
				startActivity(intent);
			}
		});

		industryLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateEnterpriseActivity.this,
						IndustrylistActivity.class);
				startActivity(intent);
			}
		});

		addressLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateEnterpriseActivity.this,
						ProvinceActivity.class);
				// ADDRESS is passed as request code, but onActivityResult has no branch for it;
				// the address text is refreshed from addressname in onStart.
				startActivityForResult(intent, ADDRESS);
			}
		});

		enterpriseNameLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText fullnameText = new EditText(
						CreateEnterpriseActivity.this);
				fullnameText.setText(enterpriseTV.getText().toString());
				AlertDialog dialog = new AlertDialog.Builder(
						CreateEnterpriseActivity.this)
						.setTitle(
								getResources().getString(
										R.string.craete_Enterprise_name))
						.setView(fullnameText)
						.setPositiveButton(
								getResources()
										.getString(R.string.String_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// mShowing is a private flag of the platform Dialog class,
										// reached by reflection; it is set back to true first so
										// that an earlier keep-open click cannot stop this one
										// from closing the dialog. A reflection failure is ignored
										// and the dialog closes normally.
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
										}
										// Up to 19 characters are accepted: a 19-character name
										// closes the dialog, a 20-character one keeps it open. The
										// view is rewritten only when the text changed.
										if (fullnameText.getText().toString()
												.length() < 20) {
											if (!enterpriseTV.getText()
													.toString()
													.equals(fullnameText
															.getText()
															.toString())) {
												enterpriseTV
														.setText(fullnameText
																.getText()
																.toString());

											}

										} else {
											// 名称过长时保持对话框不关闭
											try {
												// With the flag cleared the dialog treats itself as
												// already hidden, so both this dismiss and the one
												// the button click triggers leave it on screen.
												Field field = dialog
														.getClass()
														.getSuperclass()
														.getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												field.set(dialog, false);
												dialog.dismiss();
											} catch (Exception e) {
											}

										}
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.String_Cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											// Restores the flag before dismissing, so Cancel
											// closes the dialog even after a rejected name left it
											// marked as hidden.
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
											dialog.dismiss();
										} catch (Exception e) {
										}
									}
								}).create();
				dialog.show();
			}
		});

		create = (Button) findViewById(R.id.create_Enterprise);

		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				progressDialog.setMessage(getResources().getString(
						R.string.changeaffirm_Wait));
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The fixed "1" and empty strings fill the remaining parameters; result 0
						// posts message 1, any other code posts 3.
						int code = HttpUtil.createEnterprise(enterpriseTV
								.getText().toString(),
								employee.substring(0, employee.length() - 1),
								industryid, "1", provinceId, cityId, "", "",
								"", "", "", getApplicationContext());
						if (code == 0) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						}
					}
				}).start();

			}
		});

	}

	@Override
	protected void onStart() {
		// Runs each time this screen returns to the front, so values stored in the static fields
		// while another activity was shown appear here.
		addressTV.setText(addressname);
		employeeTV.setText(employee);
		industryTV.setText(industryname);
		super.onStart();
	}

	/**
	 * 处理图像的拍取
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or unmatched result fails every branch below and changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		// 从相机拍取
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// 从相机返回的数据
			File file = new File(AvatarUtil.AVATAR_PATH + "/temp.png");
			cropPhoto(Uri.fromFile(file));
		}
		// 从相册中拉图像
		else if (requestCode == REQUEST_GALLERY
				&& resultCode == Activity.RESULT_OK) {
			// A gallery result without a data URI is ignored, leaving any earlier logo in place.
			if (data.getData() != null) {
				cropPhoto(data.getData());
			}
		}
		// 裁剪完成，显示图像
		else if (requestCode == REQUEST_PHOTO
				&& resultCode == Activity.RESULT_OK) {
			// The cropped picture is read back through AvatarUtil under the same name as the crop
			// output and drawn with corners rounded at radius 15.
			isImage = 1;
			BitmapDrawable Image = new BitmapDrawable(
					CommonUtil.toRoundCorner(AvatarUtil.getTeamAvatar(
							getApplicationContext(),"teamcreate"), 15));
			enterpriseImage.setBackgroundDrawable(Image);
		}

	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// The crop writes its result to the file named by the output extra instead of returning it
		// in the intent, so REQUEST_PHOTO handling reads it from storage.
		Log.i("Profile", uri.toString());
		// 调用剪切功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", true);
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 输出图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		// 将剪切的图片保存到头像目录中
		intent.putExtra("output", Uri.parse("file:///" + AvatarUtil.AVATAR_PATH
				+ "/teamcreate.jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 调用activity
		startActivityForResult(intent, REQUEST_PHOTO);

	}

	/**
	 * 处理消息
	 */
	Handler handler = new Handler() {
		// what 1 is a created enterprise, 2 a logo upload result carried in arg1, 3 a failed
		// create.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// With a logo chosen, the create button is disabled so no second create can be
				// sent while the upload runs; without one the screen closes at once.
				if (isImage != 0) {
					create.setEnabled(false);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The upload uses the enterpriseId stored in the MyEnterprise
							// preferences, or the empty string if none is stored.
							String enterpriseId = getSharedPreferences(
									"MyEnterprise", 0).getString("enterpriseId",
									"");
							int image = HttpUtil.uploadTeamFile(enterpriseId + "",
									getApplicationContext());
							Message message = new Message();
							message.arg1 = image;
							message.what = 2;
							handler.sendMessage(message);

						}

					}).start();

				} else {
					finish();
				}

				break;
			case 2:
				int code = msg.arg1;
				if (code == 0) {
					Toast.makeText(
							CreateEnterpriseActivity.this,
							getResources()
									.getString(R.string.teamEdit_imageok),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							CreateEnterpriseActivity.this,
							getResources()
									.getString(R.string.teamEdit_imagenook),
							Toast.LENGTH_SHORT).show();

				}
				// The screen closes whatever the upload result, since the enterprise was already
				// created.
				finish();
				break;
			case 3:
				// After a failed create the screen stays open with its inputs, so the user can
				// retry.
				progressDialog.dismiss();
				Toast.makeText(
						CreateEnterpriseActivity.this,
						getResources().getString(R.string.craete_Enterprise_no),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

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
		return false;
	}

}
