package cn.melrevio.enterprise.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**按扩展名取类型，用对应的程序打开文件(可能由Application的context启动，需NEW_TASK)**/
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		String end = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}
}
