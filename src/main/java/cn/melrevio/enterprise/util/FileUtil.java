/*
 * File helpers. One builds a view Intent for a local file, guessing the MIME type from the
 * extension. Another turns a picked Uri into a real file by copying its bytes into the cache
 * directory. copyToCache asks the content resolver for a display name, streams the data in 1 KB
 * blocks, and uses closeQuietly in finally so both streams get closed on success or failure.
 */
package cn.melrevio.enterprise.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

	/**按扩展名取类型，用对应的程序打开文件(可能由Application的context启动，需NEW_TASK)**/
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		// Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole name
		// is used as the extension.
		String end = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}

	/**选中的文件复制到缓存目录(内容提供者的Uri没有路径)，保留文件名；失败时返回null**/
	public static File copyToCache(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		// The fallback name drops everything up to the last slash or colon, so
		// "primary:Download/a.pdf" becomes "a.pdf". A Uri with no path segment makes this line
		// throw, outside the try.
		String name = uri.getLastPathSegment().replaceAll(".*[/:]", "");
		InputStream in = null;
		OutputStream out = null;
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					// The provider's display name wins when present, and any directory part is
					// stripped so the copy lands directly in the cache directory.
					name = cursor.getString(0).replaceAll(".*/", "");
				}
				cursor.close();
			}
			// Any cache file with the same name gets overwritten.
			File file = new File(context.getCacheDir(), name);
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			// Closed here so the data is flushed before the file is returned; finally closes both
			// streams again through closeQuietly.
			in.close();
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * A close that accepts null and logs failures instead of throwing, so a close error in finally
	 * cannot replace copyToCache's return value.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
