/*
 * Renders the current user's comment notifications. Each TopicCommentModel row is either a reply
 * or a like on one of the user's topics, followed by a preview of that topic. Rows are recycled
 * through a ViewHolder stored in the view tag, so optional parts have their visibility set in both
 * branches of each bind. Hashtag runs in the topic text, marked by pairs of '#', are coloured with
 * a span. Taps on the avatar, the reply button and the topic preview all go to the
 * AdapterViewClickListener with the row position and the tapped view.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.StringIndexModel;
import com.zenvirix.jiankangguanli.model.comunity.TopicCommentModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserMyCommentAdapter extends HHBaseAdapter<TopicCommentModel> {

    private AdapterViewClickListener listener;

    public UserMyCommentAdapter(Context context, List list, AdapterViewClickListener listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = View.inflate(getContext(), R.layout.item_topic_my_comment, null);
            holder.headImageView = (ImageView) HHViewHelper.getViewByID(v, R.id.img_topic_my_comment_head);
            holder.nickNameTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_my_comment_name);
            holder.timeTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_my_comment_time);
            holder.replyTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_my_comment_reply);
            holder.replyContentTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_my_comment_content);
            holder.topicImageView = (ImageView) HHViewHelper.getViewByID(v, R.id.img_topic_my_comment_topic_image);
            holder.topicNameTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_my_comment_topic_name);
            holder.topicContentTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_my_comment_topic_content);
            holder.topicLinearLayout = (LinearLayout) HHViewHelper.getViewByID(v, R.id.llayout_topic_view);
            holder.lineView = (View) HHViewHelper.getViewByID(v, R.id.view_line);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The divider above a row is hidden for the first row only.
        if (i == 0) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        TopicCommentModel model = getList().get(i);
        ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_head_circle, model.getHead_image(), holder.headImageView);
        holder.timeTextView.setText(model.getPublish_time());
        holder.headImageView.setOnClickListener(new MyClickListener(i));
        // Is_praise "0" means a comment with text and a reply button. Any other value, including
        // null, is shown as a like: the suffix is appended to the nickname and the reply parts are
        // hidden.
        if ("0".equals(model.getIs_praise())) {
            holder.replyContentTextView.setVisibility(View.VISIBLE);
            holder.replyTextView.setVisibility(View.VISIBLE);
            holder.replyContentTextView.setText(model.getContent());
            holder.nickNameTextView.setText(model.getComment_nick_name());
            holder.replyTextView.setOnClickListener(new MyClickListener(i));
        } else {
            holder.nickNameTextView.setText(model.getComment_nick_name() + getContext().getString(R.string.give_like_you));
            holder.replyContentTextView.setVisibility(View.GONE);
            holder.replyTextView.setVisibility(View.GONE);
        }
        // The topic thumbnail is hidden when the URL is null or empty.
        if (TextUtils.isEmpty(model.getThumb_img())) {
            holder.topicImageView.setVisibility(View.GONE);
        } else {
            holder.topicImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img, model.getThumb_img(), holder.topicImageView);
        }
        holder.topicNameTextView.setText(model.getPublish_user_name());
        // Pairs successive '#' characters into inclusive index ranges: each odd-numbered '#'
        // records the start and the next one closes the range. E.g. "#abc# text #d#" yields ranges
        // 0-4 and 11-13, and a trailing unmatched '#' is left uncoloured. A null topic content
        // would throw at toCharArray.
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
            // The end index is raised by one because setSpan takes an exclusive end, so the
            // closing '#' is coloured too; e.g. range 0-4 becomes span [0, 5).
            style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.report_text_color)), listIndex.get(j).getStartIndex(), listIndex.get(j).getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.topicContentTextView.setText(style);
        holder.topicLinearLayout.setOnClickListener(new MyClickListener(i));
        return v;
    }

    /**
     * Captures the row position at bind time, so a new instance is created for each bound click
     * target.
     */
    private class MyClickListener implements View.OnClickListener {
        int position;

        private MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Passing the clicked view lets the receiver tell avatar, reply and topic taps
                // apart.
                listener.adapterViewClick(position, view);
            }
        }
    }

    private class ViewHolder {
        private TextView topicContentTextView;
        private LinearLayout topicLinearLayout;
        private TextView topicNameTextView;
        private ImageView topicImageView;
        private TextView replyContentTextView;
        private TextView replyTextView;
        private TextView nickNameTextView;
        private ImageView headImageView;
        private TextView timeTextView;
        private View lineView;
    }
}
