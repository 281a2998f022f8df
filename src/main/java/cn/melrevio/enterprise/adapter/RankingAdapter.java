/*
 * Binds a list of RanKingInfo entries to ranking rows that show rank id, name, contribution value,
 * satisfaction rate and an avatar. Avatars go through the map cache. On a miss, getView shows
 * AvatarUtil's bitmap for the AccountId and asks RankingActivity.getAvatarBitmap to fetch the
 * image, passing this adapter as the callback. avatarBitmap then stores the result and posts
 * notifyDataSetChanged, so the next bind finds the cached bitmap.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrevio.enerprise.model.RanKingInfo;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.activity.RankingActivity;
import cn.melrevio.enterprise.ui.CircularImage;
import cn.melrevio.enterprise.util.AvatarUtil;

import java.util.HashMap;
import java.util.List;

public class RankingAdapter extends BaseAdapter implements
		RankingActivity.setAvatarBitmap {

	Context context;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * initializes this class; being static, every instance posts to this one handler.
	 */
	public static Handler handler = new Handler();

	static class ViewHolder {
		CircularImage avatar;

		TextView name;

		TextView contributionValue;

		TextView id;

		TextView satisfactionRate;
	}

	/**
	 * Avatar cache keyed by the Avatar field converted with + "", so a null Avatar becomes the key
	 * "null".
	 */
	HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
	List<RanKingInfo> list;

	public RankingAdapter(Context context, List<RanKingInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps in the caller's list reference and redraws; avatars already cached in map are kept.
	 */
	public void refresh(List<RanKingInfo> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : this.list.size(); // 返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Rows are reused: a new row is inflated only when convertView is null, and its views are
		// looked up once and kept in the ViewHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ranking, null);
			viewHolder = new ViewHolder();
			viewHolder.id = (TextView) convertView.findViewById(R.id.rankingid);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.ranking_name);
			viewHolder.contributionValue = (TextView) convertView
					.findViewById(R.id.ranking_ContributionValue);
			viewHolder.satisfactionRate = (TextView) convertView
					.findViewById(R.id.ranking_SatisfactionRate);
			viewHolder.avatar = (CircularImage) convertView
					.findViewById(R.id.ranking_avatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.id.setText(list.get(position).rankingId + "");
		viewHolder.name.setText(list.get(position).FullName + "");
		viewHolder.contributionValue.setText("贡献值"+":" + list.get(position).ContributionValue);
		viewHolder.satisfactionRate.setText("满意度"+":" + list.get(position).SatisfactionRate);

		if (map.get(list.get(position).Avatar + "") != null) {
			viewHolder.avatar.setImageBitmap(map.get(list.get(position).Avatar + ""));
		} else {
			// Placeholder until the fetched bitmap arrives; every bind that misses the cache
			// issues another fetch request.
			viewHolder.avatar.setImageBitmap(AvatarUtil.getAvatar(context,
					list.get(position).AccountId + ""));
			RankingActivity.getAvatarBitmap(context, list.get(position).Avatar + "", this);
		}

		return convertView;
	}

	@Override
	public void avatarBitmap(Bitmap bitmap, String avatar) {
		
		map.put(avatar, bitmap);
		// Posting runs the redraw on the handler's thread, whichever thread delivers the bitmap.
		handler.post(new Runnable( ) {
			@Override
			public void run(){
				RankingAdapter.this.notifyDataSetChanged();
			}
		});
		
		
	}

}
