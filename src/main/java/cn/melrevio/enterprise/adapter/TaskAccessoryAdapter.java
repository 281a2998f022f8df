/*
 * Shows task accessories as rows, either a file entry or a text body, chosen by each accessory's
 * Type. Every row also carries a header with the name and avatar of the account from DataHelper
 * and the current time. File rows show the extension as a label, a thumbnail for jpg files, and a
 * delete button. Its confirmation dialog reports the row position through the RemoveList callback
 * given to setRemoveList. The adapter keeps the list it was given, so callers change that list and
 * then call refresh.
 */
package cn.melrevio.enterprise.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Accessory;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskAccessoryAdapter extends BaseAdapter {

	RemoveList mRemoveList;
	Context context;

	List<Accessory> accessoryList;

	/**
	 * Used only for the header time, which formats the moment of binding, not any time stored on
	 * the accessory.
	 */
	SimpleDateFormat taskDateFormat = new SimpleDateFormat("M\ufffd\ufffdd\ufffd\ufffd  HH:mm",
			Locale.getDefault());

	public TaskAccessoryAdapter(Context context, List<Accessory> accessoryList) {
		this.context = context;
		this.accessoryList = accessoryList;
	}

	/**
	 * Only redraws; the adapter holds the constructor's list reference, so changes made to that
	 * list appear after this call.
	 */
	public void refresh() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (accessoryList == null) ? 0 : this.accessoryList.size();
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

		// convertView is ignored, so each call inflates a fresh row, and every visibility set
		// below starts from the layout defaults.
		View view = View.inflate(context, R.layout.item_new_accessory, null);

		TextView text = (TextView) view.findViewById(R.id.list_accessory_text);
		RelativeLayout ImagellAdd = (RelativeLayout) view
				.findViewById(R.id.accessory_rl);

		final TextView nameText = (TextView) view
				.findViewById(R.id.list_accessory_name_text);
		final TextView otherAndTimeText = (TextView) view
				.findViewById(R.id.list_accessory_other_text);
		final LinearLayout imageDel = (LinearLayout) view
				.findViewById(R.id.list_accessory_del);
		final ImageView addimage = (ImageView) view
				.findViewById(R.id.list_accessory_image);
		final ImageView bGimage = (ImageView) view
				.findViewById(R.id.list_accessory_iamge_bg);
		FrameLayout fileFL = (FrameLayout) view
				.findViewById(R.id.accessory_fl);

		final ImageView myAvatar = (ImageView) view
				.findViewById(R.id.discussion_avatar_image);
		final TextView myNameText = (TextView) view
				.findViewById(R.id.discussion_name);
		final TextView timetext = (TextView) view
				.findViewById(R.id.discussion_time);
		// The same account name, avatar and current time are shown on every row, whatever the
		// accessory.
		myNameText.setText(DataHelper.get(context).getAccount().getFullName());
		timetext.setText(taskDateFormat.format(new Date()));
		myAvatar.setImageBitmap(AvatarUtil.getAvatar(context, DataHelper.get(
				context).getAccount().getAccountId()
				+ ""));

		LinearLayout accessoryll = (LinearLayout) view
				.findViewById(R.id.accessory_ll);
		TextView accessoryText = (TextView) view
				.findViewById(R.id.accessory_body_text);

		// Type 1 marks a file accessory; any other Type value, for example 0 or 2, shows the Body
		// text instead.
		if (accessoryList.get(position).Type == 1) {
			fileFL.setVisibility(View.VISIBLE);
			ImagellAdd.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.GONE);
			otherAndTimeText.setVisibility(View.GONE);
			imageDel.setVisibility(View.VISIBLE);
			addimage.setVisibility(View.VISIBLE);
			accessoryll.setVisibility(View.GONE);
			accessoryText.setVisibility(View.GONE);
			bGimage.setVisibility(View.GONE);
			nameText.setText(accessoryList.get(position).fileName);
			// Only the text after the last dot is compared, ignoring case. For example, "a.jpg",
			// "a.JPG" and "a.b.jpg" all get a thumbnail.
			if (accessoryList.get(position).fileName.contains(".")
					&& accessoryList.get(position).fileName.substring(
							accessoryList.get(position).fileName.lastIndexOf('.') + 1)
							.equalsIgnoreCase("jpg")) {
				Bitmap bm = AvatarUtil.getfileImage(context,
						accessoryList.get(position).filePath);
				if (bm != null)
					addimage.setBackgroundDrawable(new BitmapDrawable(bm));
				else {
					// A jpg whose bitmap cannot be loaded keeps an empty slot, because INVISIBLE
					// holds the space where GONE would collapse it.
					addimage.setVisibility(View.INVISIBLE);
				}
			} else {
				addimage.setVisibility(View.INVISIBLE);
			}
			// The type label is the same last segment, e.g. "report.pdf" shows "pdf". A name
			// without a dot leaves the layout's own text.
			if (accessoryList.get(position).fileName.contains(".")) {
				text.setText(accessoryList.get(position).fileName.substring(
						accessoryList.get(position).fileName.lastIndexOf('.') + 1));
			}
			// position is captured when the row is bound, so the dialog reports that index even if
			// the list changed before the tap.
			imageDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context)
							.setTitle(
									context.getResources().getString(
											R.string.taskreceived_Prompt))
							.setMessage(
									context.getResources().getString(
											R.string.Accessory));
					builder.setPositiveButton(context.getResources()
							.getString(R.string.String_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Requires setRemoveList to have been called; with no listener
									// set, confirming throws a NullPointerException. The adapter
									// itself removes nothing.
									mRemoveList.removeItem(position);
								}
							});
					builder.setNegativeButton(context.getResources()
							.getString(R.string.String_Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					builder.create().show();
				}
			});
		} else {
			fileFL.setVisibility(View.GONE);
			// Here the extension label is hidden; the file branch never sets its visibility, so
			// there it keeps the layout's own setting.
			text.setVisibility(View.GONE);
			ImagellAdd.setVisibility(View.GONE);
			nameText.setVisibility(View.GONE);
			otherAndTimeText.setVisibility(View.GONE);
			imageDel.setVisibility(View.GONE);
			addimage.setVisibility(View.GONE);
			accessoryll.setVisibility(View.VISIBLE);
			accessoryText.setVisibility(View.VISIBLE);
			bGimage.setVisibility(View.GONE);
			accessoryText.setText(accessoryList.get(position).Body);
		}

		return view;
	}

	/**
	 * Receives the position confirmed for deletion; removing the item and calling refresh are left
	 * to the implementer.
	 */
	public interface RemoveList {
		public void removeItem(int position);
	}

	public void setRemoveList(RemoveList removeList) {
		mRemoveList = removeList;
	}

}
