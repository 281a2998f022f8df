/*
 * Builds rows for a list of Attachment log entries, newest first. Each row shows an avatar, a name
 * and a formatted time. Depending on AdditionType, it then shows text, a file thumbnail or a
 * location image. Bitmaps come from three static caches keyed by account id, file id and
 * "lng,lat". A missing file or location image is requested from AvatarUtil, which calls back
 * fileImage or baiDuImage; these store the bitmap and post notifyDataSetChanged, so the next bind
 * reads the cache. The static handler also opens files or shows toasts for message codes 1 to 3,
 * using the context saved by the most recently constructed adapter.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enerprise.model.FileInfo;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.ui.CircularImage;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.FileUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 任务动态适配器
 */
public class DynamicAdapter extends BaseAdapter implements
		AvatarUtil.BaiduBitmapCallbacker, AvatarUtil.FileImageCallbacker {
	List<Attachment> tasklogs;
	static Context context;
	/**
	 * Location images, keyed by longitude and latitude joined with a comma. Being static, they are
	 * shared by every instance of this adapter.
	 */
	static Map<String, Bitmap> maps = new HashMap<String, Bitmap>();
	/**
	 * File thumbnails, keyed by FileId as a string.
	 */
	static Map<String, Bitmap> files = new HashMap<String, Bitmap>();
	/**
	 * Avatars, keyed by AccountId as a string. If getAvatar returns null, the null is stored, so
	 * the next lookup misses again and asks AvatarUtil once more.
	 */
	static Map<String, Bitmap> avatarMaps = new HashMap<String, Bitmap>();

	public DynamicAdapter(Context context, List<Attachment> tasklogs) {
		DynamicAdapter.context = context;
		this.tasklogs = new ArrayList<Attachment>();
		this.tasklogs = tasklogs;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tasklogs.size();
	}

	@Override
	public Object getItem(int arg0) {
		return tasklogs.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// newest entries first
		position = tasklogs.size() - position - 1;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_new_dynamic, null);
			viewHolder = new ViewHolder();
			viewHolder.discussionAvatar = (CircularImage) convertView
					.findViewById(R.id.discussion_avatar_image);
			viewHolder.discussionName = (TextView) convertView
					.findViewById(R.id.discussion_name);
			viewHolder.discussionDynamic = (TextView) convertView
					.findViewById(R.id.discussion_dynamic);
			viewHolder.discussionTime = (TextView) convertView
					.findViewById(R.id.discussion_time);
			viewHolder.discussionPosition = (ImageView) convertView
					.findViewById(R.id.discussion_position);
			viewHolder.discussionPositionBG = (ImageView) convertView
					.findViewById(R.id.list_accessory_iamge_bg);
			viewHolder.discussionPositionRL=(RelativeLayout)convertView.findViewById(R.id.discussion_position_rl);
			// New rows start with the attachment views hidden; the branches for types 0 to 3 below
			// set their visibility again on each bind.
			viewHolder.discussionPosition.setVisibility(View.GONE);
			viewHolder.discussionPositionBG.setVisibility(View.GONE);
			viewHolder.discussionPositionRL.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The date pattern is read from a string resource on every bind and formatted in the
		// device's default locale.
		String pattern = context.getResources().getString(R.string.datetime5);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		viewHolder.discussionTime.setVisibility(View.VISIBLE);
		// Final copy of the reversed index, so the click listener works on the same entry this row
		// draws. For example, with 5 entries, row 0 uses index 4, and 4 is what addFile receives.
		final int position1=position;
		viewHolder.discussionPositionRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tasklogs.get(position1).AdditionType==1)
					addFile.addFile(position1);
			}
		});
		// Avatars are fetched synchronously through AvatarUtil.getAvatar on a cache miss; the
		// result is cached and shown in the same bind.
		if(avatarMaps.get(tasklogs.get(position).AccountId+"")!=null)
			viewHolder.discussionAvatar.setImageBitmap(avatarMaps.get(tasklogs.get(position).AccountId+""));
		else{
			avatarMaps.put(tasklogs.get(position).AccountId+"",  AvatarUtil
					.getAvatar(context, tasklogs.get(position).AccountId+""));
			viewHolder.discussionAvatar.setImageBitmap(avatarMaps.get(tasklogs.get(position).AccountId+""));
		}
			
		viewHolder.discussionName.setText(tasklogs.get(position).AccountName
				+ "");
		viewHolder.discussionTime
				.setText(sdf.format(tasklogs.get(position).AddTime));
		// Types 0 and 2 show plain text and hide the whole attachment area.
		if (tasklogs.get(position).AdditionType == 0
				|| tasklogs.get(position).AdditionType == 2) {
			viewHolder.discussionDynamic.setText(tasklogs.get(position).Text);
			viewHolder.discussionDynamic.setVisibility(View.VISIBLE);
			viewHolder.discussionPosition.setVisibility(View.GONE);
			viewHolder.discussionPositionBG.setVisibility(View.GONE);
			viewHolder.discussionPositionRL.setVisibility(View.GONE);
		}
		else if (tasklogs.get(position).AdditionType == 1) {
			// For type 1, Text is JSON for a FileInfo. The extension is the last piece of FileName
			// split on dots: "report.final.pdf" gives "pdf", and a name with no dot gives the
			// whole name.
			String end=HttpUtil.gson
					.fromJson(tasklogs.get(position).Text, FileInfo.class).FileName.split("\\.")[HttpUtil.gson
							.fromJson(tasklogs.get(position).Text, FileInfo.class).FileName.split("\\.").length-1];
			// On a cache miss, the thumbnail is requested from FILEIMAGE_PATH/<FileId>.<ext> under
			// the FileId key, and the background image is shown meanwhile. After fileImage fills
			// the cache, the redraw takes the else branch and hides that background.
			if(files.get(HttpUtil.gson.fromJson(tasklogs.get(position).Text, FileInfo.class).FileId+"")==null){
				AvatarUtil.getfileImage(context, AvatarUtil.FILEIMAGE_PATH +
						"/"+HttpUtil.gson
						.fromJson(tasklogs.get(position).Text, FileInfo.class).FileId+"."+end,
						DynamicAdapter.this, HttpUtil.gson
						.fromJson(tasklogs.get(position).Text, FileInfo.class).FileId+"");
				viewHolder.discussionPositionBG.setVisibility(View.VISIBLE);
			}else{
				viewHolder.discussionPositionBG.setVisibility(View.GONE);
				viewHolder.discussionPosition.setBackgroundDrawable(new BitmapDrawable(files.get(HttpUtil.gson
						.fromJson(tasklogs.get(position).Text, FileInfo.class).FileId+"")));
			}
			viewHolder.discussionPositionRL.setVisibility(View.VISIBLE);
			viewHolder.discussionPosition.setVisibility(View.VISIBLE);
			viewHolder.discussionDynamic.setVisibility(View.GONE);
		} else if (tasklogs.get(position).AdditionType == 3) {
			viewHolder.discussionDynamic.setVisibility(View.GONE);
			viewHolder.discussionPosition.setVisibility(View.VISIBLE);
			viewHolder.discussionPositionRL.setVisibility(View.VISIBLE);
			Position p=new Position();
			p = HttpUtil.gson.fromJson(
					tasklogs.get(position).Text, p.getClass());
			if (maps.get(p.Lng
					+ "," + p.Lat) == null) {
				AvatarUtil.getBaiduBitmap(context, p.Lng
						, p.Lat,  DynamicAdapter.this);
			} else
				viewHolder.discussionPosition.setImageBitmap(maps.get(p.Lng
						+ "," + p.Lat));
		}
		return convertView;
	}

	/**
	 * Row views looked up once at inflation and kept as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		CircularImage discussionAvatar;
		TextView discussionName;
		TextView discussionDynamic;
		TextView discussionTime;
		ImageView discussionPosition;
		ImageView discussionPositionBG;
		RelativeLayout discussionPositionRL;
	}

	public interface ShowProgressBar {
		void showProgressBar(int position);
	}

	@Override
	public void baiDuImage(Bitmap bitmap, String key) {
		maps.put(key, bitmap);
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void fileImage(Bitmap bitmap, String key) {
		files.put(key, bitmap);
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	ShowProgressBar showProgressBar;

	public void setShowProgressBar(ShowProgressBar showProgressBar) {
		this.showProgressBar = showProgressBar;
	}

	public interface OpenFile {
		void openFile(int position);
	}

	OpenFile openFile;

	public void setOpenFile(OpenFile openFile) {
		this.openFile = openFile;
	}

	/**
	 * Receives the already reversed entry index when the attachment area of a type 1 row is
	 * clicked.
	 */
	public interface AddFile {
		void addFile(int position);
	}

	AddFile addFile;

	public void setAddFile(AddFile addfile) {
		this.addFile = addfile;
	}

	/**
	 * Code 1 expects msg.obj to be a file path and starts the intent built by FileUtil.openFile.
	 * Code 2 shows the network message and code 3 the no-file message; other codes are ignored.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 打开文件
				String filePath = (String) msg.obj;
				context.startActivity(FileUtil.openFile(filePath));
				break;
			case 2:
				Toast.makeText(
						context,
						context.getResources().getString(R.string.String_network),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(
						context,
						context.getResources().getString(R.string.Dynamic_nofile),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Shape of the JSON kept in Text for type 3 entries, filled in by Gson.
	 */
	class Position {
		public double Lng;
		public double Lat;
		public String Address;
	}
}
