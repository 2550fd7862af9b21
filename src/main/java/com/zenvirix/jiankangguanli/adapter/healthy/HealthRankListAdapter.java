/*
 * Fills each row of a health-score ranking list from HealthFriendListModel entries, reusing
 * inflated rows through a ViewHolder kept as the row's tag. getView binds the avatar, a shortened
 * nickname, the score and a rank badge. It then compares the stored user id with the row's user to
 * decide which controls appear: other users get a follow control, plus a praise control when
 * enabled at construction, while the user's own row hides both. Taps on the avatar, name, praise
 * or follow view all go to one AdapterViewClickListener with the row position and the tapped view,
 * so the receiver tells actions apart by the view.
 */
package com.zenvirix.jiankangguanli.adapter.healthy;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.healthy.HealthFriendListModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * 健康排行包含好友的排行
 *
 */

public class HealthRankListAdapter extends HHBaseAdapter<HealthFriendListModel> {


    /**
     * Receives row taps; it stays null until setListener is called, and while it is null every tap
     * is dropped.
     */
    private AdapterViewClickListener listener;

    //是否显示点赞控件
    private boolean isShow = true;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param list    数据源
     */
    public HealthRankListAdapter(Context context, List<HealthFriendListModel> list, boolean isShow) {
        super(context, list);
        // isShow only governs the praise control on other users' rows; the follow control shows
        // regardless of it.
        this.isShow = isShow;
    }

    /**
     * Can be called after the list is on screen, because each MyClickListener reads this field at
     * tap time rather than holding its own copy.
     */
    public void setListener(AdapterViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // Holder is stored as the tag, so recycled rows skip the getViewByID lookups.
            convertView = View.inflate(getContext(), R.layout.item_friend_list, null);
            holder.numTextView = HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_num);
            holder.nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_name);
            holder.stepTextView = HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_step_num);
            holder.followTextView = HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_follow);
            holder.praiseTextView = HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_praise);
            holder.imageView = HHViewHelper.getViewByID(convertView, R.id.img_item_friend_list_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position indexes straight into the backing list, so the list must hold at least
        // position+1 entries when the row is bound.
        HealthFriendListModel model = getList().get(position);
        ImageLoader.getInstance().loadCircleImage(getContext(),
                R.drawable.default_head_circle, model.getHead_img(), holder.imageView);
        if (!TextUtils.isEmpty(model.getNick_name())) {
            // Names longer than 8 characters are cut to their first 8 plus an ellipsis, so a
            // 10-character name shows as 8 characters followed by "..."; an empty or null name
            // clears the text so a recycled row shows no earlier name.
            if (model.getNick_name().length() > 8) {
                holder.nameTextView.setText(model.getNick_name().substring(0, 8) + "...");
            } else {
                holder.nameTextView.setText(model.getNick_name());
            }
        } else {
            holder.nameTextView.setText("");
        }
        holder.stepTextView.setText(getContext().getString(R.string.mp_healthy_value) + "：" + model.getHealth_score());
        // The first three positions show a medal background and no number; from position 3 on, the
        // row shows position+1, so the fourth row reads "4".
        if (0 == position) {
            holder.numTextView.setBackgroundResource(R.drawable.ranking_first);
            holder.numTextView.setText("");
        } else if (1 == position) {
            holder.numTextView.setBackgroundResource(R.drawable.ranking_second);
            holder.numTextView.setText("");
        } else if (2 == position) {
            holder.numTextView.setBackgroundResource(R.drawable.ranking_third);
            holder.numTextView.setText("");
        } else {
            holder.numTextView.setText("" + (position + 1));
            // Clearing the background matters because a recycled row may still carry a medal from
            // one of the first three positions.
            holder.numTextView.setBackgroundResource(0);
        }

        // A match between the signed-in user id and the row's user_id marks the user's own row,
        // which gets neither follow nor praise.
        if (!UserPrefs.getUserId(getContext()).equals(model.getUser_id())) {
            if (isShow) {
                holder.praiseTextView.setVisibility(View.VISIBLE);
                //点赞
                holder.praiseTextView.setText(model.getPraise_num());
                // Only the string "1" marks an already praised entry; any other value, null
                // included, shows the plain praise icon below the count.
                if ("1".equals(model.getIs_praise())) {
                    holder.praiseTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.praised);
                } else {
                    holder.praiseTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.praise);
                }
            } else {
                holder.praiseTextView.setVisibility(View.GONE);
            }
            //关注
            holder.followTextView.setVisibility(View.VISIBLE);
            // "1" means already followed and gets the grey followed style; anything else gets the
            // main-colour follow style. Visibility is set to VISIBLE just above because the user's
            // own row may have hidden this recycled view.
            if ("1".equals(model.getIs_follow())) {
                holder.followTextView.setText(R.string.followed);
                holder.followTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                holder.followTextView.setBackgroundResource(R.drawable.shape_white_bg_round_90);
            } else {
                holder.followTextView.setText(R.string.follow);
                holder.followTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
                holder.followTextView.setBackgroundResource(R.drawable.shape_white_main_round_90);
            }
        } else {
            holder.followTextView.setVisibility(View.GONE);
            holder.praiseTextView.setVisibility(View.GONE);
        }

        // New listeners are bound on every call so that a recycled row reports its current
        // position, not the one it was first built for.
        holder.imageView.setOnClickListener(new MyClickListener(position));
        holder.praiseTextView.setOnClickListener(new MyClickListener(position));
        holder.followTextView.setOnClickListener(new MyClickListener(position));
        holder.nameTextView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        TextView numTextView, nameTextView, stepTextView, followTextView, praiseTextView;
        ImageView imageView;
    }

    /**
     * Keeps the position captured at bind time and hands it, with the tapped view, to the
     * adapter's listener.
     */
    private class MyClickListener implements View.OnClickListener {

        int posi;

        public MyClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.adapterViewClick(posi, v);
            }
        }
    }
}
