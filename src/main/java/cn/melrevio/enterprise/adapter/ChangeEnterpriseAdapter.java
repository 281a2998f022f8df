/*
 * Lists enterprises, each row showing a rounded avatar, the name, the numeric id and a marker
 * image. The marker is visible only on the row whose id matches the "enterpriseId" saved in the
 * "MyEnterprise" shared preferences. Row views are recycled through a ViewHolder stored as the
 * view tag. Avatars are fetched synchronously through AvatarUtil.getTeamAvatar. onBitmapCallback
 * stores the bitmap it receives and then posts a redraw through the adapter's handler.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

public class ChangeEnterpriseAdapter extends BaseAdapter implements
        AvatarUtil.BitmapCallbacker {

    Context context;
    List<Enterprise> list;
    /**
     * Filled by onBitmapCallback, keyed by the url that comes with each bitmap.
     */
    private HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

    public ChangeEnterpriseAdapter(Context context, List<Enterprise> list) {
        this.context = context;
        this.list = list;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookups run only for a fresh row; a recycled row gets the
        // same views back from getTag, so setTag must stay in this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_change_enterprise, null);
            holder = new ViewHolder();
            holder.teamImageView = (ImageView) convertView
                    .findViewById(R.id.change_enterprise_imageview);
            holder.teamName = (TextView) convertView
                    .findViewById(R.id.change_enterprise_name);
            holder.teamId = (TextView) convertView
                    .findViewById(R.id.change_enterprise_id);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.change_enterprise_image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar key is "enterprise" plus the id: for id 42 it is "enterprise42". It is then
        // rounded with a corner radius of 15.
        Bitmap msgAvatar = AvatarUtil.getTeamAvatar(context, "enterprise"
                + list.get(position).EnterpriseId);
        BitmapDrawable addPerson = new BitmapDrawable(
                CommonUtil.toRoundCorner(msgAvatar, 15));
        holder.teamImageView.setBackgroundDrawable(addPerson);
        holder.teamName.setText(list.get(position).Name);
        holder.teamName.setTextColor(context.getResources().getColor(
                R.color.black));
        holder.teamId.setText(list.get(position).EnterpriseId + "");
        // The preference is read again for every row, so a changed selection shows after the next
        // redraw. For id 42, the marker shows only when the stored value is "42"; GONE also
        // removes the marker's space.
        SharedPreferences userSp = context.getSharedPreferences("MyEnterprise",
                Context.MODE_PRIVATE);
        String enterId = userSp.getString("enterpriseId", "");
        if (!(list.get(position).EnterpriseId + "").equals(enterId)) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView teamImageView;
        TextView teamName;
        TextView teamId;
        ImageView imageView;
    }

    /**
     * The bitmap is stored first, and then notifyDataSetChanged runs inside the posted Runnable on
     * the handler's thread instead of in the caller's thread.
     */
    @Override
    public void onBitmapCallback(Bitmap bitmap, String url) {
        mCache.put(url, bitmap);
        handler.post(new Runnable() {

            public void run() {
                notifyDataSetChanged();
            }

        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * posted redraws run there.
     */
    Handler handler = new Handler();
}
