/*
 * Full-screen popup on a half-transparent background that offers actions on a comment. The
 * constructor builds the views and makes a tap on the backdrop or on cancel dismiss the popup.
 * showFullOptions and showDeleteOrReport then switch the same views between two layouts and attach
 * the caller's listeners. Neither method displays the popup, so the caller configures it first and
 * shows it afterwards.
 */
package com.zenvirix.jiankangguanli.utils.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;
import com.huahan.hhbaseutils.HHViewHelper;

public class CommentOperatePopup extends PopupWindow {

    private TextView deleteText,replyText,detailsText;
    private View divider,secondDivider;
    /**
     * Text the reply item has in the layout, kept so showFullOptions can restore it after
     * showDeleteOrReport relabels that item.
     */
    private CharSequence replyLabel;

    public CommentOperatePopup(Context context) {
        super(context);
        View contentView = View.inflate(context, R.layout.popup_comment_operate, null);
        deleteText = (TextView) HHViewHelper.getViewByID(contentView,R.id.tv_comment_pop_delete);
        replyText = (TextView) HHViewHelper.getViewByID(contentView,R.id.tv_comment_pop_reply);
        replyLabel = replyText.getText();
        divider = (View) HHViewHelper.getViewByID(contentView,R.id.view_comment_pop_view);
        secondDivider = (View)HHViewHelper.getViewByID(contentView,R.id.view_comment_pop_view1);
        detailsText = (TextView)HHViewHelper.getViewByID(contentView,R.id.tv_comment_pop_see_details);
        TextView cancelText = (TextView) HHViewHelper.getViewByID(contentView,R.id.tv_comment_pop_cancel);
        setContentView(contentView);
        // Matching the parent in both directions lets the content view cover the window, so a tap
        // outside the option items reaches its dismiss listener.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key events, so the back key can dismiss it.
        setFocusable(true);
        setAnimationStyle(R.style.timepopwindow_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The half_transparent color fills the whole popup behind the items.
        setBackgroundDrawable(new ColorDrawable( ContextCompat.getColor(context,R.color.half_transparent)));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 全选项
     */
    public void showFullOptions(Context context, final View.OnClickListener replyClickListener,
                                final View.OnClickListener deleteClickListener, final View.OnClickListener detailsClickListener) {
        // Shows every item and divider again after showDeleteOrReport hid them, and restores
        // the reply label.
        deleteText.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        detailsText.setVisibility(View.VISIBLE);
        secondDivider.setVisibility(View.VISIBLE);
        replyText.setText(replyLabel);

        // Each item forwards its click to the matching listener, and a null listener leaves that
        // item doing nothing; these wrappers do not dismiss the popup themselves.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteClickListener != null) {
                    deleteClickListener.onClick(view);
                }
            }
        });

        replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyClickListener != null) {
                    replyClickListener.onClick(v);
                }
            }
        });

        detailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailsClickListener != null) {
                    detailsClickListener.onClick(v);
                }
            }
        });
    }


    /**
     * 只显示举报或删除功能
     *
     */
    public void showDeleteOrReport(final View.OnClickListener listener,int type) {
        // Hides every item except the reply one, along with both dividers; delete and details
        // listeners from an earlier showFullOptions call stay attached to the hidden items.
        deleteText.setVisibility(View.GONE);
        detailsText.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        // Type 0 labels the remaining item with the delete string; any other value labels it as
        // report.
        if (type == 0) {
            replyText.setText(R.string.del);
        } else {
            replyText.setText(R.string.report);
        }

        // This replaces the reply listener, so the item runs the given listener until
        // showFullOptions sets a new one.
        replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onClick(view);
                }
            }
        });
    }

}
