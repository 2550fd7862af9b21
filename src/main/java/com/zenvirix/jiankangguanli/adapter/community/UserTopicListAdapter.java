/*
 * Renders a feed of topics, one UserTopicListModel per row. Each row has an author header,
 * hashtag-coloured text, like/comment/visit counts, and either a video cover or an image gallery.
 * Rows are recycled through a ViewHolder stored in the view tag, and each optional part has its
 * visibility set on every bind so content from a previous row does not linger. The type flag
 * passed at construction changes only the top margin: type 1 hides it on the first row. Taps on
 * the delete/report label, the avatar and the video play button go to the AdapterViewClickListener
 * with the row position and the tapped view.
 */
package com.zenvirix.jiankangguanli.adapter.community;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.StringIndexModel;
import com.zenvirix.jiankangguanli.model.comunity.UserTopicListModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.view.CommentGalleryLayout;

import java.util.ArrayList;
import java.util.List;

public class UserTopicListAdapter extends HHBaseAdapter<UserTopicListModel> {

    private AdapterViewClickListener listener;
    /**
     * Compared only with 1; any other value shows the margin on every row.
     */
    private int type;

    public UserTopicListAdapter(Context context, List list, AdapterViewClickListener listener, int type) {
        super(context, list);
        this.listener = listener;
        this.type = type;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {

        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = View.inflate(getContext(), R.layout.item_topic_list, null);
            holder.headImageView = (ImageView) HHViewHelper.getViewByID(v, R.id.img_topic_head_image);
            holder.nickNameTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_nick_name);
            holder.timeTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_pubilish_time);
            holder.delOrReportTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_del_report);
            holder.videoImageView = (ImageView) HHViewHelper.getViewByID(v, R.id.img_topic_video_image);
            holder.playImageView = (ImageView) HHViewHelper.getViewByID(v, R.id.img_topic_video_play);
            holder.commentGalleryLayout = (CommentGalleryLayout) HHViewHelper.getViewByID(v, R.id.gl_topic_list_gallery);
            holder.giveLikeTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_give_like_num);
            holder.commentTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_comment_num);
            holder.visitTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_visit_num);
            holder.contentTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_content);
            holder.marginTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_margin);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        if (1 == type) {
            if (i == 0) {
                holder.marginTextView.setVisibility(View.GONE);
            } else {
                holder.marginTextView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.marginTextView.setVisibility(View.VISIBLE);
        }
        UserTopicListModel model = getList().get(i);
        ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_head_circle, model.getHead_img(), holder.headImageView);
        holder.nickNameTextView.setText(model.getNick_name());
        holder.timeTextView.setText(model.getPublish_time());
        // The like, comment and visit labels come from String.format on localized templates,
        // filled with the raw count values from the model.
        holder.giveLikeTextView.setText(String.format(getContext().getString(R.string.give_like), model.getPraise_count()));
        // Is_praise "0" shows the unliked icon; any other value, including null, shows the liked
        // one.
        if ("0".equals(model.getIs_praise())) {
            holder.giveLikeTextView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.praise), null, null, null);
        } else {
            holder.giveLikeTextView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.praised), null, null, null);
        }
        holder.commentTextView.setText(String.format(getContext().getString(R.string.comment_count), model.getComment_count()));
        holder.visitTextView.setText(String.format(getContext().getString(R.string.visit_count), model.getVisit_count()));
        holder.delOrReportTextView.setOnClickListener(new MyClickListener(i));

        // Each odd-numbered '#' opens a range and the next '#' closes it, so text like "a #b# c"
        // colours the range 2-4. An unpaired final '#' is ignored, and a null topic content throws
        // at toCharArray.
        ArrayList<StringIndexModel> listIndex = new ArrayList<>();
        char[] cs = model.getTopic_content().toCharArray();//获取数组集合
        int size = 0;
        int start = 0;
        for (int j = 0; j < cs.length; j++) {
            if ('#' == cs[j]) {
                StringIndexModel model1 = new StringIndexModel();
                size++;
                if (size > 0 && size % 2 == 0) {
                    model1.setStartIndex(start);
                    model1.setEndIndex(j);
                    listIndex.add(model1);
                } else {
                    start = j;
                }
            }
        }
        SpannableStringBuilder style = new SpannableStringBuilder(model.getTopic_content());
        for (int j = 0; j < listIndex.size(); j++) {
            // End + 1 turns the inclusive range into setSpan's exclusive end so the closing '#' is
            // coloured; e.g. 2-4 becomes [2, 5).
            style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.report_text_color)), listIndex.get(j).getStartIndex(), listIndex.get(j).getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.contentTextView.setText(style);
        // A non-empty video URL takes priority: the gallery is hidden even if the model has
        // images.
        if (TextUtils.isEmpty(model.getVideo_url())) {
            holder.videoImageView.setVisibility(View.GONE);
            holder.playImageView.setVisibility(View.GONE);
            // The gallery shows at most three rows and is laid out across the screen width minus
            // 10dp; e.g. 1080px at density 3 gives 1050px.
            if (model.getGallery_list() != null && model.getGallery_list().size() >= 1) {
                holder.commentGalleryLayout.setVisibility(View.VISIBLE);
                holder.commentGalleryLayout.setMaxRow(3);
                int width = HHScreenUtils.getScreenWidth(getContext()) - HHDensityUtils.dip2px(getContext(), 10.0F);
                holder.commentGalleryLayout.showImages(model.getGallery_list(), width);
            } else {
                holder.commentGalleryLayout.setVisibility(View.GONE);
            }
        } else {
            ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img_5_3, model.getVideo_img(), holder.videoImageView);
            holder.videoImageView.setVisibility(View.VISIBLE);
            holder.playImageView.setVisibility(View.VISIBLE);
            // The play button gets a listener only on video rows; on other rows it is hidden.
            holder.playImageView.setOnClickListener(new MyClickListener(i));
            holder.commentGalleryLayout.setVisibility(View.GONE);
        }
        // Every click target reports the same position, so the receiver tells them apart by the
        // view passed in.
        holder.headImageView.setOnClickListener(new MyClickListener(i));
        return v;
    }

    private class MyClickListener implements View.OnClickListener {
        int position;

        private MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.adapterViewClick(position, view);
            }
        }
    }

    private class ViewHolder {
        private TextView delOrReportTextView;
        private TextView marginTextView;
        private ImageView headImageView;
        private TextView nickNameTextView;
        private TextView timeTextView;
        private CommentGalleryLayout commentGalleryLayout;
        private ImageView videoImageView;
        private ImageView playImageView;
        private TextView giveLikeTextView;
        private TextView commentTextView;
        private TextView visitTextView;
        private TextView contentTextView;
    }
}
