package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

// SKELETON: filled by its issue
public class RankingActivity extends Activity {

	public interface setAvatarBitmap {
		void avatarBitmap(Bitmap bitmap, String avatar);
	}

	public static void getAvatarBitmap(Context context, String avatar, setAvatarBitmap callback) {
	}
}
