/*
 * Lists enterprises the user can apply to join; each row has a team image, a name and a join
 * button. Team images live in a static cache keyed by EnterpriseId. A missing image shows a
 * rounded placeholder and asks TeamAddListActivity.getTeamImage to fetch it, and the teamImage
 * callback stores the bitmap and refreshes the list. A join click marks the team in applied at
 * once, sends the request on a worker thread and reports the result as a toast through the static
 * handler; on failure it removes the mark and refreshes. The static context and cache are shared
 * by all instances.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.activity.TeamAddListActivity;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamAddAdapter extends BaseAdapter implements TeamAddListActivity.setTeamImage {

	/**
	 * Static so the static handler can show toasts. Each constructor call overwrites it with the
	 * newest adapter's context.
	 */
	static Context context;
	List<Enterprise> list;
	/** EnterpriseIds that have been applied to through this adapter. */
	Set<Integer> applied = new HashSet<Integer>();
	/**
	 * Holds bitmaps by EnterpriseId and is shared across adapters. It is written by teamImage and
	 * by the handler's what 3 case.
	 */
	static Map<Integer, Bitmap> maps = new HashMap<Integer, Bitmap>();

	public TeamAddAdapter(Context context, List<Enterprise> list) {
		TeamAddAdapter.context = context;
		this.list = list;
	}

	/** 刷新adapter */
	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Enterprise team = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_team_add, null);
			holder = new ViewHolder();
			holder.teamImageView = (ImageView) convertView.findViewById(R.id.team_add_imageview);
			holder.teamName = (TextView) convertView.findViewById(R.id.team_add_name_text);
			holder.addTeam = (Button) convertView.findViewById(R.id.team_add_team_btn);
			holder.view = convertView.findViewById(R.id.team_add_list_view);
			// The button's original background and text colors are saved at inflation. A recycled
			// row that showed the applied style can then be restored in the else branch below.
			holder.addTeamBackground = holder.addTeam.getBackground();
			holder.addTeamTextColors = holder.addTeam.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bind of a row whose image is not yet cached draws the placeholder and calls
		// getTeamImage again. A cached bitmap is rounded with radius 15 on every bind.
		if (maps.get(team.EnterpriseId) != null) {
			BitmapDrawable bd = new BitmapDrawable(CommonUtil.toRoundCorner(maps.get(team.EnterpriseId), 15));
			holder.teamImageView.setBackgroundDrawable(bd);
		} else {
			Drawable d = context.getResources().getDrawable(R.drawable.addteam);
			// The cast requires R.drawable.addteam to be a bitmap drawable.
			BitmapDrawable temp = (BitmapDrawable) d;
			Bitmap bit = temp.getBitmap();
			BitmapDrawable b = new BitmapDrawable(CommonUtil.toRoundCorner(bit, 15));
			holder.teamImageView.setBackgroundDrawable(b);

			TeamAddListActivity.getTeamImage(context, team.EnterpriseId, this);
		}

		// Hides the divider on the last row only.
		if (position < list.size() - 1) {
			holder.view.setVisibility(View.VISIBLE);
		} else {
			holder.view.setVisibility(View.GONE);
		}
		holder.teamName.setText(team.Name);
		// Button state comes from applied, not from the view, because rows are recycled and a view
		// may have shown another team.
		if (applied.contains(team.EnterpriseId)) {
			holder.addTeam.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
			holder.addTeam.setText(context.getResources().getString(R.string.Teamlist_Alreadyapply));
			holder.addTeam.setTextColor(context.getResources().getColor(R.color.darkgray));
		} else {
			holder.addTeam.setBackgroundDrawable(holder.addTeamBackground);
			holder.addTeam.setText(context.getResources().getString(R.string.Teamlist_teamadd));
			holder.addTeam.setTextColor(holder.addTeamTextColors);
		}
		final ViewHolder holder1 = holder;
		holder.addTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label doubles as state, so a button already showing the applied text ignores
				// clicks.
				if (holder1.addTeam.getText().toString().equals(context.getResources().getString(R.string.Teamlist_teamadd))) {
					try {
						// The current enterprise id comes from the "MyEnterprise" preferences;
						// without a current enterprise ("0" or no local row) there is nothing to
						// expire.
						Enterprise enterprise = (Enterprise) DataHelper.get(context).getEnterpriseDao().queryBuilder().where()
								.eq("EnterpriseId", Integer.parseInt(context.getSharedPreferences("MyEnterprise", Context.MODE_PRIVATE).getString("enterpriseId", "0"))).queryForFirst();
						// An expired enterprise blocks the request only when MaxEmployees exceeds
						// 5. An expired one with 10 shows the toast and returns, while one with 5
						// proceeds. A non-numeric stored id throws NumberFormatException before
						// applied changes, so the row stays as it was.
						if (enterprise != null && enterprise.ExpireDate.getTime() <= System.currentTimeMillis()) {
							if (enterprise.MaxEmployees.intValue() > 5) {
								Toast.makeText(context, "您当前的企业已过期", Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// The label changes before the request is sent, and it is restored if
						// the request fails.
						applied.add(team.EnterpriseId);
						holder1.addTeam.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
						holder1.addTeam.setText(context.getResources().getString(R.string.Teamlist_Alreadyapply));
						holder1.addTeam.setTextColor(context.getResources().getColor(R.color.darkgray));

						// The join request runs off the UI thread. Its outcome goes to handler as
						// what 1 for success or 2 for failure. A null response counts as failure.
						new Thread(new Runnable() {
							@Override
							public void run() {
								HttpUtil.AccountImage account = HttpUtil.JoinTeam(team.EnterpriseId, context);
								if (account != null) {
									if (account.ErrorCode == 0) {
										// 申请加入团队成功
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									} else {
										// 申请加入团队失败
										Message msg = new Message();
										msg.what = 2;
										handler.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
								// The failure message is sent before this rollback is posted to
								// the same handler, so the toast appears before the button
								// reverts.
								if (account == null || account.ErrorCode != 0) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											applied.remove(team.EnterpriseId);
											TeamAddAdapter.this.notifyDataSetChanged();
										}
									});
								}
							}
						}).start();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView teamImageView;
		TextView teamName;
		Button addTeam;
		View view;
		Drawable addTeamBackground;
		ColorStateList addTeamTextColors;
	}

	@Override
	public void teamImage(Bitmap bit, int id) {
		// Runs on whatever thread delivers the image, so the map write happens there and only the
		// refresh is posted to handler.
		maps.put(id, bit);
		handler.post(new Runnable() {
			@Override
			public void run() {
				TeamAddAdapter.this.notifyDataSetChanged();
			}
		});
	}

	/** handler处理申请加入团队的结果及团队图片缓存 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, context.getResources().getString(R.string.Teamlist_applyok), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, context.getResources().getString(R.string.Teamlist_noapply), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Caches msg.obj under the enterprise id in arg1 without refreshing the list,
				// unlike teamImage.
				maps.put(msg.arg1, (Bitmap) msg.obj);
				break;
			default:
				break;
			}
		}
	};

}
