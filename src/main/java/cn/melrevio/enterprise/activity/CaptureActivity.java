package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：用相机拍一张二维码的照片，在线程中用zxing识别，识别出的文字放在"result"中返回(RESULT_OK)。
 * 取消拍照或识别不出二维码时返回RESULT_CANCELED。
 */
public class CaptureActivity extends Activity {

	private static final int REQUEST_CAMERA = 100;
	/** 识别时图片的最长边，相机原图先按2的幂缩小到不超过它 */
	private static final int MAX_SIDE = 1280;

	ImageView previewView;
	File picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.scan_text));
		setContentView(R.layout.activity_capture);
		previewView = (ImageView) findViewById(R.id.preview_view);
		AvatarUtil.createPath();
		picture = new File(AvatarUtil.AVATAR_PATH + "/capture.jpg");
		if (savedInstanceState == null) {
			picture.delete();
			// 相机把照片写到capture.jpg
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
			startActivityForResult(openCameraIntent, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// 没有写文件的相机只返回缩略图
		final Bitmap thumbnail = data != null && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap ? (Bitmap) data.getExtras().get("data") : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = decodePicture(picture.getPath());
				if (bitmap == null) {
					bitmap = thumbnail;
				}
				if (bitmap != null) {
					Message preview = new Message();
					preview.what = 2;
					preview.obj = bitmap;
					handler.sendMessage(preview);
				}
				Message message = new Message();
				message.what = 1;
				message.obj = bitmap == null ? null : scanQRCode(bitmap);
				handler.sendMessage(message);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj == null) {
					scanFailed();
				} else {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", (String) msg.obj);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();
				}
				break;
			case 2:
				previewView.setImageBitmap((Bitmap) msg.obj);
				break;
			}
		}
	};

	private void scanFailed() {
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.capture_nocode),
				Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/** 读相机照片，大图按2的幂缩小，没有照片时返回null */
	private static Bitmap decodePicture(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 用zxing识别图中的二维码，识别不出时返回null */
	private static String scanQRCode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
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
		return false;
	}
}
