/*
 * Loads and saves avatar and file images in two local folders and downloads images over HTTP. The
 * local getters fall back step by step to default images, and download returns null on any
 * failure. The thread-based helpers call their callbacks on the worker thread, and only when a
 * bitmap was obtained, so callers must post to the main thread themselves. Saved avatars are keyed
 * by id, so what getSeekImageBitmap stores is what getAvatar later reads for the same id.
 */
package cn.melrevio.enterprise.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enterprise.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像、文件图片的本地缓存与下载
 */
public class AvatarUtil {
	/**头像存放路径**/
	public static final String AVATAR_PATH = MelreVioConfig.AVATAR_PATH;
	/**文件缩略图存放路径**/
	public static final String FILEIMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/melrevio/fileimage/";

	public interface BitmapCallbacker {
		void onBitmapCallback(Bitmap bitmap, String url);
	}

	public interface SeekBitmapCallbacker {
		void onSeekBitmapCallback(Bitmap bitmap, String id);
	}

	public interface BaiduBitmapCallbacker {
		void baiDuImage(Bitmap bitmap, String key);
	}

	public interface FileImageCallbacker {
		void fileImage(Bitmap bitmap, String key);
	}

	/**创建存放目录**/
	public static void createPath() {
		new File(AVATAR_PATH).mkdirs();
		new File(FILEIMAGE_PATH).mkdirs();
	}

	/**本地头像，没有时用默认头像**/
	public static Bitmap getAvatar(Context context, String id) {
		// The fallback order is the id's own file, then a shared avatar.jpg in the same folder,
		// then the bundled avatar drawable.
		Bitmap bitmap = decode(AVATAR_PATH + "/" + id + ".jpg");
		if (bitmap == null) {
			bitmap = decode(AVATAR_PATH + "/avatar.jpg");
		}
		return bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar);
	}

	/**本地企业头像，没有时用默认企业头像**/
	public static Bitmap getTeamAvatar(Context context, String key) {
		Bitmap bitmap = decode(AVATAR_PATH + "/" + key + ".jpg");
		if (bitmap == null) {
			bitmap = decode(AVATAR_PATH + "/teamavatar.jpg");
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.addteam);
		}
		// A 1 by 1 blank bitmap is the last resort, so this method does not return null.
		return bitmap != null ? bitmap : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}

	/**下载头像(阻塞，在线程中调用)，失败返回null**/
	public static Bitmap getBitmap(Context context, String avatar) {
		// A null path, an empty one or the literal text "null" skips the request and returns null.
		return isEmpty(avatar) ? null : download(context, HttpUtil.GET_IMAGE_URI + avatar);
	}

	/**下载企业头像(阻塞，在线程中调用)，失败返回null**/
	public static Bitmap getTeamBitmap(Context context, String avatar) {
		return isEmpty(avatar) ? null : download(context, HttpUtil.GET_TEAM_IMAGE_URI + avatar);
	}

	/**保存头像到头像目录**/
	public static void saveBitmap(String key, Bitmap bitmap) {
		save(AVATAR_PATH, key, bitmap);
	}

	/**保存图片到文件图片目录**/
	public static void savefielBitmap(String key, Bitmap bitmap) {
		save(FILEIMAGE_PATH, key, bitmap);
	}

	/**本地文件图片，没有时返回null**/
	public static Bitmap getfileImage(Context context, String path) {
		return decode(path);
	}

	/**在线程中读本地文件图片，读到后回调**/
	public static void getfileImage(Context context, final String path, final FileImageCallbacker callbacker, final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = decode(path);
				if (bitmap != null) {
					callbacker.fileImage(bitmap, key);
				}
			}
		}).start();
	}

	/**在线程中取位置的百度静态地图，取到后回调，key为"经度,纬度"**/
	public static void getBaiduBitmap(final Context context, final double lng, final double lat, final BaiduBitmapCallbacker callbacker) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 第三方地址，不带本应用的请求头
				Bitmap bitmap = download(null, MelreVioConfig.BAIDU_MAP_URL + "?width=400&height=200&zoom=16&center=" + lng + "," + lat
						+ "&markers=" + lng + "," + lat);
				if (bitmap != null) {
					// The key is built from the same doubles as the URL, so with lng 116.4 and lat
					// 39.9 the callback receives "116.4,39.9".
					callbacker.baiDuImage(bitmap, lng + "," + lat);
				}
			}
		}).start();
	}

	/**在线程中按账号id取用户资料再下载头像，存入缓存后回调**/
	public static void getSeekImageBitmap(final Context context, final String id, final SeekBitmapCallbacker callbacker) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Account account = HttpUtil.getAccount(id, context);
				// A failed account lookup or a failed download leaves bitmap null. In that case
				// nothing is saved and the callback is not called.
				Bitmap bitmap = account == null ? null : getBitmap(context, account.getAvatar());
				if (bitmap != null) {
					saveBitmap(id, bitmap);
					callbacker.onSeekBitmapCallback(bitmap, id);
				}
			}
		}).start();
	}

	private static Bitmap decode(String path) {
		// Checking isFile first returns null for a missing path or a folder without asking
		// BitmapFactory to decode it.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	private static boolean isEmpty(String path) {
		return path == null || "".equals(path) || "null".equals(path);
	}

	/**下载图片，context不为null时带上本应用的请求头**/
	private static Bitmap download(Context context, String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			if (context != null) {
				HttpUtil.setHttpURLConnection(con, context);
			}
			// The timeouts are 5 s to connect and 10 s to read. A non-200 status or any exception,
			// including a malformed URL, yields null, and the finally block always disconnects.
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != 200) {
				return null;
			}
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static void save(String dir, String key, Bitmap bitmap) {
		// A null bitmap writes nothing, leaving any earlier file for the key in place.
		if (bitmap == null) {
			return;
		}
		new File(dir).mkdirs();
		// written beside and renamed, so a screen reading the picture meanwhile never gets half of it
		try {
			// The prefix is the key plus "_tmp", which always meets createTempFile's
			// three-character minimum even for a short key. The temp file goes in the same folder
			// as the target, so the rename stays within one directory.
			File f = File.createTempFile(key + "_tmp", ".part", new File(dir));
			FileOutputStream out = new FileOutputStream(f);
			// PNG keeps the transparency of pictures such as the default avatar; the names stay as read
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			f.renameTo(new File(dir, key + ".jpg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
