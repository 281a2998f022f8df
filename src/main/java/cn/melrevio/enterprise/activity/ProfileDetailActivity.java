/*
 * Shows the signed-in account's name, email, phone, address, city and avatar, and lets the user
 * change them through dialogs, another activity, or a camera, gallery and crop flow. Each edit is
 * first sent to the server on a background thread through HttpUtil. On success, a message carrying
 * the new value goes to the static handler, which runs on the main thread, updates the in-memory
 * account and the matching view, and saves the account through DataHelper's DAO. onCreate must run
 * before onStart, because the threads started in onStart post to the handler that onCreate builds.
 * The account field and getAccount() are separate: handler cases change the field's object, while
 * getAccount() asks DataHelper afresh on each call.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.NumberFormat;

/**
*功能描述：个人信息管理
*/
public class ProfileDetailActivity extends Activity{

    /**
     * Request codes tell onActivityResult which step of the avatar flow has returned: camera and
     * gallery results go on to cropping, and the crop result starts the upload.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_GALLERY = 101;
    public static final int REQUEST_PHOTO = 102;
    /**
     * Text views filled in onStart from the current account and rewritten by the handler when a
     * change succeeds.
     */
    TextView fullnameView, phoneView, emailView, addressView, cityView;
    /**
     * Account object loaded in onCreate. The single-field handler cases edit it in place and save
     * it, and case 10 replaces it with a fresh row read from the DAO.
     */
    Account account;
    /**
     * Tappable rows that open the editor for each field; onStart finds them and gives them
     * listeners.
     */
    LinearLayout fullnameLayout, phoneLayout, emailLayout, addressLayout,
            cityLayout;
    /**
     * Avatar image and its tappable row; the image is reloaded from AvatarUtil after each finished
     * crop.
     */
    ImageView profileImage;
    LinearLayout profileImageLayout;
    /**
     * Static, so background threads can post to it without a reference to the activity. Each
     * onCreate replaces it, and later messages go to whichever instance was stored last.
     */
    public static Handler handler;                                                         //用于线程间通讯
    String VIPtime;
    public static String password;

    @SuppressLint("NewApi") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.Profile_detail));
        // Kept in a field so handler cases can change it in place; getAccount() instead asks
        // DataHelper on every call.
        account = DataHelper.get(getApplicationContext()).getAccount();
        //账户信息表相应操作
        handler = new Handler() {
            // The handler is built in onCreate on the main thread with the no-argument
            // constructor, so it binds to the main looper. handleMessage can therefore touch views
            // even though every sender is a worker thread. msg.what selects the case, and msg.obj
            // carries the new value or the sync result.
            @Override
            public void handleMessage(Message msg) {
                Account target;
                switch (msg.what) {
                    //名字修改
                    case 5:
                        // Name change (what 5), posted by the name dialog after the server returns
                        // 0. The value is set on the account, shown, then saved. If DataHelper has
                        // no current account, a row is created first, and update runs in both
                        // cases. A SQLException is only printed.
                        target = account;
                        target.setFullName((String) msg.obj);
                        fullnameView.setText((String) msg.obj);
                        try {
                            if (getAccount() == null) DataHelper.get(getApplicationContext()).getAccountDao().create(target);
                            DataHelper.get(getApplicationContext()).getAccountDao().update(target);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;

                    //email 修改
                    case 9:
                        // Email change (what 9), with the same save pattern as the name case. This
                        // class never posts what 9 itself; the public static handler lets another
                        // class do so.
                        target = account;
                        target.setEmail((String) msg.obj);
                        emailView.setText((String) msg.obj);
                        try {
                            if (getAccount() == null) DataHelper.get(getApplicationContext()).getAccountDao().create(target);
                            DataHelper.get(getApplicationContext()).getAccountDao().update(target);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;

                    //电话修改
                    case 8:
                        // Phone change (what 8), with the same save pattern. Like what 9, it is
                        // never posted from this class.
                        target = account;
                        target.setPhone((String) msg.obj);
                        phoneView.setText((String) msg.obj);
                        try {
                            if (getAccount() == null) DataHelper.get(getApplicationContext()).getAccountDao().create(target);
                            DataHelper.get(getApplicationContext()).getAccountDao().update(target);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;

                    //地址修改
                    case 4:
                        // Address change (what 4), posted by the address dialog after the server
                        // returns 0.
                        target = account;
                        target.setAddress((String) msg.obj);
                        addressView.setText((String) msg.obj);
                        try {
                            if (getAccount() == null) DataHelper.get(getApplicationContext()).getAccountDao().create(target);
                            DataHelper.get(getApplicationContext()).getAccountDao().update(target);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;

                    //城市修改
                    case 3:
                        // City change (what 3), posted by the city dialog after the server returns
                        // 0.
                        target = account;
                        target.setCity((String) msg.obj);
                        cityView.setText((String) msg.obj);
                        try {
                            if (getAccount() == null) DataHelper.get(getApplicationContext()).getAccountDao().create(target);
                            DataHelper.get(getApplicationContext()).getAccountDao().update(target);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;

                    //位置修改
                    case 2:
                        // Position change (what 2) only sets the value on the in-memory account:
                        // no view changes and nothing is written to the DAO here.
                        target = account;
                        target.setPosition((String) msg.obj);
                        break;

                    //同步成功
                    case 10:
                        // Profile sync result (what 10), posted by onStart's thread only when the
                        // server reported ErrorCode 0. The account is reloaded from the DAO by the
                        // current account's id, so fields the server does not send here, such as
                        // city, keep the stored row's values.
                        HttpUtil.AccountResult result = (HttpUtil.AccountResult) msg.obj;
                        try {
                            account = (Account) DataHelper.get(getApplicationContext()).getAccountDao().queryForId(DataHelper.get(getApplicationContext()).getAccount().getAccountId());
                            if (result.Data != null) {
                                account.setFullName(result.Data.getFullName());
                                account.setPhone(result.Data.getPhone());
                                account.setEmail(result.Data.getEmail());
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // The id is set again from DataHelper's account after the reload, before
                        // the save below.
                        account.setAccountId(DataHelper.get(getApplicationContext()).getAccount().getAccountId());
                        // When the server sent no Data, only the address view is cleared; the
                        // other views keep what onStart put in them.
                        if (result.Data != null) {
                            account.setAddress(result.Data.getAddress());
                            addressView.setText(result.Data.getAddress());
                            phoneView.setText(result.Data.getPhone());
                            fullnameView.setText(result.Data.getFullName());
                            emailView.setText(result.Data.getEmail());
                        } else {
                            addressView.setText("");
                        }
                        // Same create-then-update save used by the single-field cases.
                        try {
                            if (getAccount() == null) DataHelper.get(getApplicationContext()).getAccountDao().create(account);
                            DataHelper.get(getApplicationContext()).getAccountDao().update(account);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;

                    //更换头像
                    case 11:
                        // Avatar upload result (what 11). arg1 holds the code from
                        // uploadAccountImage, and only 0 gives the success toast. The image was
                        // already refreshed in onActivityResult, so a failure toast leaves the new
                        // picture on screen.
                        int errorCode = msg.arg1;
                        if (errorCode == 0) {
                            Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.ProfileDetail_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.ProfileDetail_nook), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    //网络异常
                    case 500:
                        // Network error toast; this class never posts what 500 itself.
                        Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Runs on every start of the activity, so views are looked up, filled and given listeners
     * again each time. A new sync thread is also started whenever the network is up.
     * super.onStart() is called last.
     */
    @Override
    public void onStart() {
        Log.i("TAG", "onStart");
        profileImage = (ImageView) findViewById(R.id.profile_imageview);
        profileImageLayout = (LinearLayout) findViewById(R.id.profile_image_Layout);
        fullnameLayout = (LinearLayout) findViewById(R.id.profile_fullname_Layout);
        fullnameView = (TextView) findViewById(R.id.profile_fullname_text);
        emailLayout = (LinearLayout) findViewById(R.id.profile_email_area);
        emailView = (TextView) findViewById(R.id.profile_email_text);
        phoneLayout = (LinearLayout) findViewById(R.id.profile_phone_area);
        phoneView = (TextView) findViewById(R.id.profile_phone_text);
        addressLayout = (LinearLayout) findViewById(R.id.profile_address_area);
        addressView = (TextView) findViewById(R.id.profile_address_text);
        cityLayout = (LinearLayout) findViewById(R.id.profile_City_area);
        cityView = (TextView) findViewById(R.id.profile_City_text);

        // The name has no null check: string concatenation turns a null name into the text null.
        // The other fields keep the layout's own text when their value is null.
        fullnameView.setText(getAccount().getFullName() + "");
        if (getAccount().getEmail() != null) emailView.setText(getAccount().getEmail() + "");
        if (getAccount().getPhone() != null) phoneView.setText(getAccount().getPhone() + "");
        if (getAccount().getAddress() != null) addressView.setText(getAccount().getAddress() + "");
        if (getAccount().getCity() != null) cityView.setText(getAccount().getCity() + "");
        // The avatar is looked up by the account id turned into a string, the same id string
        // cropPhoto puts in the cropped file's name.
        profileImage.setImageBitmap(AvatarUtil.getAvatar(this, DataHelper.get(this).getAccount().getAccountId() + ""));

        //当头像点击时
        profileImageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a network the chooser is not shown, since every chosen picture ends in
                // an upload.
                if (!HttpUtil.isNetWork(ProfileDetailActivity.this)) {
                    Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileDetailActivity.this);
                    // The index passed as which follows this array: 0 for taking a photo, 1 for
                    // choosing from the gallery.
                    builder.setTitle(getResources().getString(R.string.ProfileDetail_setimage)).setItems(new String[]{getResources().getString(R.string.ProfileDetail_Photograph), getResources().getString(R.string.ProfileDetail_Photo)}, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AvatarUtil.createPath();
                                    switch (which) {
                                        //拍照
                                        case 0:
                                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The camera writes its full picture to temp.png under
                                            // AVATAR_PATH. onActivityResult reads that same path
                                            // back for REQUEST_CAMERA, so the two file names must
                                            // match.
                                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(new File(AvatarUtil.AVATAR_PATH + "/" + "temp.png")));
                                            startActivityForResult(openCameraIntent,
                                                    REQUEST_CAMERA);
                                            break;
                                        //图库
                                        case 1:
                                            // ACTION_PICK returns the chosen image's URI in the
                                            // result data, which onActivityResult passes straight
                                            // to cropPhoto.
                                            Intent openGalleryIntent = new Intent(Intent.ACTION_PICK);
                                            // The pick intent is limited to images from the
                                            // external media store.
                                            openGalleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                            startActivityForResult(openGalleryIntent, REQUEST_GALLERY);
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }).setNegativeButton(getResources().getString(R.string.String_Cancel), null).create().show();
                }
            }
        });

        //更新个人信息
        if (HttpUtil.isNetWork(ProfileDetailActivity.this)) {
            // Pulls the server profile in the background. Only a non-null result with ErrorCode 0
            // is posted as what 10, so a failed sync sends no message and leaves the screen as
            // filled above.
            new Thread(new Runnable() {
                public void run() {
                    HttpUtil.AccountResult result = HttpUtil.syncProfile(getApplicationContext());
                    if (result != null) {
                        if (result.ErrorCode == 0) {
                            Message message = new Message();
                            message.obj = result;
                            message.what = 10;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);

        //更改名字
        fullnameLayout.setOnClickListener(new View.OnClickListener() {
            // Name editor: a dialog with an EditText prefilled from the stored account. The
            // network is checked only when the dialog opens, not when OK is pressed.
            public void onClick(View v) {
                if (!HttpUtil.isNetWork(ProfileDetailActivity.this)) {
                    Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
                } else {
                    final EditText fullnameText = new EditText(ProfileDetailActivity.this);
                    fullnameText.setText(getAccount().getFullName());
                    AlertDialog alertDialog = new AlertDialog.Builder(ProfileDetailActivity.this).setTitle(getResources().getString(R.string.ProfileDetail_name)).setView(fullnameText)
                            .setPositiveButton(getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Names must be shorter than 20 characters. A 19-character
                                    // name passes; 20 or more keeps the dialog open, as handled in
                                    // the else branch.
                                    if (fullnameText.getText().toString().length() < 20) {
                                        // Sets mShowing back to true so the dismiss AlertDialog
                                        // performs after a button click really closes the dialog,
                                        // even if an earlier too-long attempt cleared the flag.
                                        setShowing(dialog, true);
                                        // Text equal to what the view already shows sends nothing,
                                        // and the dialog just closes. The comparison is against
                                        // the view, not the stored account.
                                        if (!fullnameView.getText().toString().equals(fullnameText.getText().toString())) {
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    // changeMyName runs off the main thread. Only a 0
                                                    // result posts what 5; on any other result the view
                                                    // and database keep the old name and no message is
                                                    // shown.
                                                    int result = HttpUtil.changeMyName(fullnameText.getText().toString(), getApplicationContext());
                                                    if (result == 0) {
                                                        Message message = new Message();
                                                        message.obj = fullnameText.getText().toString();
                                                        message.what = 5;
                                                        handler.sendMessage(message);
                                                    }
                                                }
                                            }).start();
                                        }
                                    } else {
                                        // Too long: the mShowing field declared on Dialog, reached
                                        // as the superclass of the dialog's class, is set false.
                                        // Both this dismiss and the one that follows the click
                                        // then return without closing, so the user can shorten the
                                        // text. Any reflection error is swallowed.
                                        try {
                                            Field field = dialog.getClass()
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
                            }).setNegativeButton(getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {
                                // Cancel sets mShowing to true before dismissing, so a dialog left
                                // flagged as not showing by a too-long entry still closes.
                                public void onClick(DialogInterface dialog, int arg1) {
                                    try {
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, true);
                                        dialog.dismiss();
                                    } catch (Exception e) {

                                    }
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        });

        //更改电话界面
        phoneLayout.setOnClickListener(new View.OnClickListener() {

            // The phone number is edited in ChangePhoneNumberActivity, which receives the current
            // text under the CHANGE_PHONE extra.
            public void onClick(View v) {
                if (!HttpUtil.isNetWork(ProfileDetailActivity.this)) {
                    Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ProfileDetailActivity.this, ChangePhoneNumberActivity.class);
                    intent.putExtra("CHANGE_PHONE", phoneView.getText().toString());
                    startActivity(intent);
                }
            }
        });

        //更改email
        emailLayout.setOnClickListener(new View.OnClickListener() {
            // Email also opens ChangePhoneNumberActivity, told apart from the phone case by the
            // extra key CHANGE_EMAIL, which carries the current email text.
            public void onClick(View v) {
                if (!HttpUtil.isNetWork(ProfileDetailActivity.this)) {
                    Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ProfileDetailActivity.this, ChangePhoneNumberActivity.class);
                    intent.putExtra("CHANGE_EMAIL", emailView.getText().toString());
                    startActivity(intent);
                }
            }
        });

        //更改address
        addressLayout.setOnClickListener(new View.OnClickListener() {

            // Address editor, built the same way as the name editor. It is prefilled from the
            // account, or left empty when DataHelper has none.
            public void onClick(View v) {
                if (!HttpUtil.isNetWork(ProfileDetailActivity.this)) {
                    Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog alertDialog;
                    final EditText addressText = new EditText(ProfileDetailActivity.this);
                    if (getAccount() != null) addressText.setText(getAccount().getAddress());
                    else addressText.setText("");
                    alertDialog = new AlertDialog.Builder(ProfileDetailActivity.this).setTitle(getResources().getString(R.string.ProfileDetail_address)).setView(addressText)
                            .setPositiveButton(getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Addresses must be shorter than 50 characters; 50 or more
                                    // keeps the dialog open through the same mShowing trick.
                                    if (addressText.getText().toString().length() < 50) {
                                        setShowing(dialog, true);
                                        if (!addressView.getText().toString().equals(addressText.getText().toString())) {
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    // Only a 0 result from the server posts the new
                                                    // address to the handler as what 4.
                                                    int result = HttpUtil.changeMyAddress(addressText.getText().toString(), getApplicationContext());
                                                    if (result == 0) {

                                                        Message message = new Message();
                                                        message.obj = addressText.getText().toString();
                                                        message.what = 4;
                                                        handler.sendMessage(message);
                                                    }
                                                }
                                            }).start();
                                        }
                                    } else {
                                        // Same keep-open step as the name dialog: with mShowing
                                        // false, neither this dismiss nor the automatic one closes
                                        // the dialog.
                                        try {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, false);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {
                                        // Cancel restores mShowing first, so the dialog closes
                                        // even after a too-long entry.
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            try {
                                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                field.setAccessible(true);
                                                field.set(dialog, true);
                                                dialog.dismiss();
                                            } catch (Exception e) {

                                            }

                                        }
                                    }).create();
                    alertDialog.show();
                }
            }
        });

        //更改city
        cityLayout.setOnClickListener(new View.OnClickListener() {

            // City editor, built like the address editor, with the same limit of fewer than 50
            // characters.
            public void onClick(View v) {
                if (!HttpUtil.isNetWork(ProfileDetailActivity.this)) {
                    Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog alertDialog;
                    final EditText cityText = new EditText(ProfileDetailActivity.this);
                    if (getAccount() != null) cityText.setText(getAccount().getCity());
                    else cityText.setText("");
                    alertDialog = new AlertDialog.Builder(ProfileDetailActivity.this).setTitle(getResources().getString(R.string.ProfileDetail_City)).setView(cityText)
                            .setPositiveButton(getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (cityText.getText().toString().length() < 50) {
                                        setShowing(dialog, true);
                                        if (!cityView.getText().toString().equals(cityText.getText().toString())) {
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    // Only a 0 result from the server posts the new city
                                                    // to the handler as what 3.
                                                    int result = HttpUtil.changeMyCity(cityText.getText().toString(), getApplicationContext());
                                                    if (result == 0) {
                                                        Message message = new Message();
                                                        message.obj = cityText.getText().toString();
                                                        message.what = 3;
                                                        handler.sendMessage(message);
                                                    }
                                                }
                                            }).start();
                                        }
                                    } else {
                                        // Same keep-open step for an over-long city.
                                        try {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, false);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {
                                        // Cancel restores mShowing first, so the dialog closes
                                        // even after a too-long entry.
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            try {
                                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                field.setAccessible(true);
                                                field.set(dialog, true);
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }).create();
                    alertDialog.show();
                }
            }
        });

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the action bar's up button is handled, and it just finishes the activity; false is
     * returned for every item.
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

    /**
     * Drives the avatar flow: a camera or gallery result goes to cropPhoto, whose own result
     * (REQUEST_PHOTO) starts the upload. Any result other than RESULT_OK, such as a cancelled
     * camera, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            File temp = new File(AvatarUtil.AVATAR_PATH + "/" + "temp.png");
            cropPhoto(Uri.fromFile(temp));
        } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            // A gallery result without a data URI is ignored, and no crop starts.
            if (data.getData() != null) {
                cropPhoto(data.getData());
            }
        } else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            // The upload runs off the main thread and posts what 11 with the code in arg1 for
            // every result, success or not.
            new Thread(new Runnable() {
                public void run() {
                    int result = HttpUtil.uploadAccountImage(DataHelper.get(getApplicationContext()).getAccount().getAccountId() + "", getApplicationContext());
                    Message message = new Message();
                    message.arg1 = result;
                    message.what = 11;
                    handler.sendMessage(message);
                }
            }).start();

            // The cropped file is shown right away from local storage, without waiting for the
            // upload to finish.
            profileImage.setImageBitmap(AvatarUtil.getAvatar(getApplicationContext(), DataHelper.get(getApplicationContext()).getAccount().getAccountId() + ""));

        }
    }

    /**
     * Sends uri to a crop activity through the com.android.camera.action.CROP action. The crop is
     * square and saved as a 200 by 200 JPEG named after the account id under AVATAR_PATH. Its
     * result comes back with REQUEST_PHOTO.
     */
    public void cropPhoto(Uri uri) {
        Log.v("Profile", uri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        //aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("noFaceDetection", true);
        // The output URI is built from AVATAR_PATH and the account id. For example, an id of 42
        // gives 42.jpg in that folder, and AvatarUtil.getAvatar is later asked for the same id.
        intent.putExtra("output", Uri.parse("file:///" + AvatarUtil.AVATAR_PATH + "/" + DataHelper.get(getApplicationContext()).getAccount().getAccountId() + ".jpg"));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     *描述：获取当前账户
     *@return 当前账户
     */
    public Account getAccount() {
        // Asks DataHelper for its current account on every call instead of using the field, so it
        // reflects whatever DataHelper holds now. The result may be null, which the handler's save
        // code checks for.
        return DataHelper.get(getApplicationContext()).getAccount();
    }

    /**
     * Shared form of the mShowing reflection used by the OK buttons. It writes the flag on the
     * Dialog superclass of the dialog's class and ignores any failure, which leaves the dialog's
     * normal close behaviour in place.
     */
    private static void setShowing(DialogInterface dialog, boolean showing) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, showing);
        } catch (Exception e) {
        }
    }


    /**
     * Forwards dialog button messages. For what equal to BUTTON_POSITIVE, BUTTON_NEGATIVE or
     * BUTTON_NEUTRAL, it casts obj to a DialogInterface.OnClickListener and calls it with the
     * dialog and that button constant. The dialog is held only weakly, so once it has been
     * collected the listener receives null.
     */
    class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored, and obj is not touched.
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;
            }
        }
    }
}
