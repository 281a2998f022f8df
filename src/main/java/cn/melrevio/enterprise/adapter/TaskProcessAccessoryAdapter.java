/*
 * Feeds a list of attachments to a list view, one row per attachment. Each row shows the author
 * and date, plus the file name and extension parsed from the attachment's JSON Text as a FileInfo.
 * It also shows a thumbnail looked up on disk by FileId and extension. The last row is drawn as a
 * fixed tile with its text and delete control hidden. Tapping delete opens a confirmation dialog
 * whose OK button passes the row position to the RemoveProcessList callback. The adapter never
 * changes the list itself, so the owner removes the item and calls refresh, and
 * setRemoveProcessList must be called before any delete is confirmed.
 */
package cn.melrevio.enterprise.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enerprise.model.FileInfo;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskProcessAccessoryAdapter extends BaseAdapter {
	Context context;
	List<Attachment> accessoryList;
	/**
	 * Month and day without leading zeros, so March 5 formats as "3月5日".
	 */
	SimpleDateFormat taskDateFormat = new SimpleDateFormat("M月d日", Locale.getDefault());

	public TaskProcessAccessoryAdapter(Context context,
			List<Attachment> accessoryList) {
		this.context = context;
		this.accessoryList = new ArrayList<Attachment>();
		// Keeps the caller's list itself rather than a copy, so removals the owner makes show up
		// on the next refresh.
		this.accessoryList = accessoryList;

	}

	/**
	 * Only notifies the view; the row data is always read live from accessoryList.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		int i = accessoryList.size();
		return i;
	}

	@Override
	public Object getItem(int position) {

		return accessoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, so visibility and backgrounds set for one
		// position never carry over to another.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_new_accessory, null);
		final TextView text = (TextView) itemView.findViewById(R.id.list_accessory_text);
		RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.accessory_rl);
		TextView nameText = (TextView) itemView.findViewById(R.id.list_accessory_name_text);
		TextView otherAndTimeText = (TextView) itemView.findViewById(R.id.list_accessory_other_text);
		LinearLayout imageDel = (LinearLayout) itemView.findViewById(R.id.list_accessory_del);
		ImageView addimage = (ImageView) itemView.findViewById(R.id.list_accessory_image);
		ImageView bGimage = (ImageView) itemView.findViewById(R.id.list_accessory_iamge_bg);
		bGimage.setVisibility(View.GONE);
		// With no AddTime the author/time text keeps whatever the layout defines.
		if (accessoryList.get(position).AddTime != null) {
			otherAndTimeText.setText(accessoryList.get(position).AccountName + "22" + taskDateFormat.format(
					accessoryList.get(position).AddTime) + "33");
		}
		// Skips the last row, which is the tile, and rows with no Text; the Text is parsed as
		// FileInfo JSON on each use below.
		if (position < accessoryList.size() - 1 && accessoryList.get(position).Text != null) {
			// The extension is the last piece after splitting on a literal dot, so
			// "report.final.pdf" gives "pdf".
			if (HttpUtil.gson.fromJson(accessoryList.get(position).Text, FileInfo.class).FileName.contains(".")) {
				text.setText(HttpUtil.gson.fromJson(accessoryList.get(position).Text,
						FileInfo.class).FileName.split("\\.")[HttpUtil
								.gson.fromJson(accessoryList.get(position).Text,
										FileInfo.class).FileName.split("\\.").length - 1]);
			}
			nameText.setText(HttpUtil.gson.fromJson(accessoryList.get(position).Text, FileInfo.class).FileName);
			// Without a dot the split returns the whole name, so "README" yields namehou "README".
			String namehou = HttpUtil.gson.fromJson(accessoryList.get(position).Text,
					FileInfo.class).FileName.split("\\.")[HttpUtil.gson.fromJson(accessoryList.get(position).Text,
							FileInfo.class).FileName.split("\\.").length - 1];
			// The thumbnail path is FILEIMAGE_PATH + "/" + FileId + "." + extension, so FileId 42
			// with "pdf" looks up ".../42.pdf".
			Bitmap bm = AvatarUtil.getfileImage(context, AvatarUtil.FILEIMAGE_PATH + "/" + HttpUtil.gson
					.fromJson(accessoryList.get(position).Text,
					FileInfo.class).FileId + "." + namehou);
			// When no cached image is found, the background and placeholder views are shown
			// instead.
			if (bm != null) {
				addimage.setBackgroundDrawable(new BitmapDrawable(bm));
			} else {
				bGimage.setVisibility(View.VISIBLE);
				addimage.setVisibility(View.VISIBLE);
			}
		}
		// The last position is the tile, so the extension text and delete control are hidden
		// there.
		if (position == accessoryList.size() - 1) {
			text.setVisibility(View.GONE);
			imageDel.setVisibility(View.GONE);
		}
		if (position == accessoryList.size() - 1) {
			layout.setVisibility(View.INVISIBLE);
			bGimage.setVisibility(View.VISIBLE);
			bGimage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_action_new_dr));
			addimage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_stroke));
		}
		// The listener captures this row's final position, which is later passed to the callback
		// unchanged.
		imageDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(
						context.getResources().getString(R.string.taskreceived_Prompt)).setMessage(
								context.getResources().getString(R.string.Accessory));
				builder.setPositiveButton(context.getResources().getString(R.string.String_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Only forwards the index; the owner must remove the item and
								// refresh.
								mRemoveList.removeItem(position);
							}
						});
				// Cancel does nothing beyond letting the dialog close.
				builder.setNegativeButton(context.getResources().getString(R.string.String_Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
		});
		return itemView;
	}

	RemoveProcessList mRemoveList;

	public void setRemoveProcessList(RemoveProcessList removeList) {
		mRemoveList = removeList;

	}

	/**
	 * Implemented by the owner of the list to perform the removal that the dialog confirms.
	 */
	public interface RemoveProcessList {
		public void removeItem(int position);
	}
}
