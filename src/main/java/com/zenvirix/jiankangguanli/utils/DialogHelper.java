/*
 * Builds and shows the app's dialogs: a confirm dialog and an action list through the base
 * library's builders, and three custom dialogs inflated from layouts. Each custom dialog sets its
 * content view, narrows its window to the screen width minus a dp margin and wires click handlers
 * that pass the dialog and clicked view to the caller's listener. Dismissal happens only after a
 * listener has run, so a button whose listener is null does nothing. The sign-in dialog also fills
 * in today's weekday, day, month and year with help from getWeekDay.
 */
package com.zenvirix.jiankangguanli.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.dialog.ConfirmDialogBuilder;
import com.huahan.hhbaseutils.dialog.OperationDialogBuilder;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.imp.HHDialogOperListener;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.BaseCallBack;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.HHScreenUtils;

public class DialogHelper {
    public static void showConfirmDialog(Context context, String content, HHDialogListener confirmListener,
                                         HHDialogListener cancelListener, boolean isTouchCancel) {
        ConfirmDialogBuilder build = new ConfirmDialogBuilder(context);
        build.setMessage(content);
        build.setPositiveListener(confirmListener);
        build.setNegativeListener(cancelListener);
        build.setCanceledOnTouchOutside(isTouchCancel);
        // The dialog is built and shown at once and not returned, so the caller can close it only
        // through the listeners' dialog argument.
        build.build().show();
    }

    public static void showOperDialog(Context context, int array, HHDialogOperListener listener) {
        OperationDialogBuilder build = new OperationDialogBuilder(context);
        // Title id 0 is passed, colors go in as resource ids, and the item labels come from the
        // string-array resource given as array.
        build.setTitleId(0);
        build.setOperationArrayId(array);
        build.setItemHeight(30);
        build.setTitleTextSize(12);
        build.setItemTextSize(16);
        build.setTitleTextColor(R.color.main_color);
        build.setItemTextColor(R.color.black_text);
        build.setOperListener(listener);
        build.build().show();
    }
    public static void showBindWxDialog(final Context context, final HHDialogListener noListener,final HHDialogListener goListener){
        final Dialog dialog=new Dialog(context, R.style.hh_dialog);
        View dialogView = View.inflate(context, R.layout.dialog_bind_wx_operate, null);
        TextView tvBindWxNo = HHViewHelper.getViewByID(dialogView, R.id.tv_bind_wx_no);
        TextView tvBindWxGo = HHViewHelper.getViewByID(dialogView, R.id.tv_bind_wx_go);
        dialog.setContentView(dialogView);
        WindowManager.LayoutParams lp =  dialog.getWindow().getAttributes();
        // With the 80 dp reduction, a 1080-pixel screen at density 3 gives 1080 - 240 = 840
        // pixels.
        lp.width=HHScreenUtils.getScreenWidth(context)- HHDensityUtils.dip2px(context, 80);
        dialog.getWindow().setAttributes(lp);

        tvBindWxNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss sits inside the null check, so without a listener this button leaves the
                // dialog open.
                if (null != noListener) {
                    noListener.onClick(dialog, v);
                    dialog.dismiss();
                }
            }
        });

        tvBindWxGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != goListener) {
                    goListener.onClick(dialog, v);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public static void showSignInDialog(Context context, String bgUrl, String content,HHDialogListener cancelListener, HHDialogListener downloadListener,
                                         HHDialogListener wechatListener,HHDialogListener friendCircleListener) {
        final Dialog dialog=new Dialog(context, R.style.hh_dialog);
        View dialogView = View.inflate(context, R.layout.dialog_sign_in, null);
        ImageView iv_sign_in_close = HHViewHelper.getViewByID(dialogView, R.id.iv_sign_in_close);
        ImageView iv_sign_in_sign_in_img = HHViewHelper.getViewByID(dialogView, R.id.iv_sign_in_sign_in_img);
        TextView tv_sign_in_sign_in_content = HHViewHelper.getViewByID(dialogView, R.id.tv_sign_in_sign_in_content);
        TextView tv_sign_in_sign_in_time = HHViewHelper.getViewByID(dialogView, R.id.tv_sign_in_sign_in_time);
        ImageView iv_sign_in_download = HHViewHelper.getViewByID(dialogView, R.id.iv_sign_in_download);
        ImageView iv_sign_in_wx = HHViewHelper.getViewByID(dialogView, R.id.iv_sign_in_wx);
        ImageView iv_sign_in_friend_circle = HHViewHelper.getViewByID(dialogView, R.id.iv_sign_in_friend_circle);

        dialog.setContentView(dialogView);
        WindowManager.LayoutParams lp =  dialog.getWindow().getAttributes();
        lp.width=HHScreenUtils.getScreenWidth(context)- HHDensityUtils.dip2px(context, 20);
        dialog.getWindow().setAttributes(lp);
        // Outside touches do not close it; only the close and share buttons do, and only when
        // their listener is set.
        dialog.setCanceledOnTouchOutside(false);

        ImageLoader.getInstance().loadImage(context, R.drawable.default_img,bgUrl,iv_sign_in_sign_in_img);
        tv_sign_in_sign_in_content.setText(content);
        Date currentDate = new Date();
        // Today is formatted to yyyy-MM-dd and parsed back in getWeekDay, which also moves
        // calendar to midnight of today before the month is read from it.
        String dateTime = DateUtil.formatDate(currentDate, "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String weekDay = getWeekDay(context,calendar,dateTime);
        // %td gives a two-digit day such as "05" and %tY a four-digit year; the month name is
        // indexed by the 0-based Calendar.MONTH, so R.array.month needs 12 entries starting with
        // January.
        String day = String.format("%td", currentDate);
        String month = context.getResources().getStringArray(R.array.month)[calendar.get(Calendar.MONTH)];
        String year = String.format("%tY", currentDate);
        // The sign_in_time format string receives weekday, day, month and year in that order.
        tv_sign_in_sign_in_time.setText(String.format(context.getString(R.string.sign_in_time),weekDay,day,month,year));
        iv_sign_in_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cancelListener) {
                    cancelListener.onClick(dialog, v);
                    dialog.dismiss();
                }
            }
        });

        iv_sign_in_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != downloadListener) {
                    // Unlike the other buttons, download leaves the dialog open after its listener
                    // runs.
                    downloadListener.onClick(dialog, v);
                }
            }
        });

        iv_sign_in_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != wechatListener) {
                    wechatListener.onClick(dialog, v);
                    dialog.dismiss();
                }
            }
        });

        iv_sign_in_friend_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != friendCircleListener) {
                    friendCircleListener.onClick(dialog, v);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


     /**
      * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index is 0 to 6 and
      * R.array.week must begin with Sunday; the passed calendar is changed in place.
      */
     private static String getWeekDay(Context context, Calendar cal, String dateStr) {
        String week[] = context.getResources().getStringArray(R.array.week);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            cal.setTime(sdf.parse(dateStr));
        } catch (ParseException e) {
            // If parsing fails the calendar keeps the time it already held.
            e.printStackTrace();
        }
        int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return week[index];
    }

    public static void showAddFriendDialog(Context context, final BaseCallBack callBack, HHDialogListener cancelListener) {
        final Dialog dialog=new Dialog(context, R.style.hh_dialog);
        View dialogView = View.inflate(context, R.layout.dialog_add_friend_hint, null);
        final EditText applyEditText = HHViewHelper.getViewByID(dialogView, R.id.et_add_friend_send_apply);
        TextView cancelView = HHViewHelper.getViewByID(dialogView, R.id.tv_add_friend_send_apply_cancel);
        TextView sureView = HHViewHelper.getViewByID(dialogView, R.id.tv_add_friend_send_apply_sure);
        dialog.setContentView(dialogView);
        WindowManager.LayoutParams lp =  dialog.getWindow().getAttributes();
        lp.width=HHScreenUtils.getScreenWidth(context)- HHDensityUtils.dip2px(context, 80);
        dialog.getWindow().setAttributes(lp);

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callBack) {
                    // The trimmed text is passed even when empty, so the callback gets "" if
                    // nothing was typed.
                    String content = applyEditText.getText().toString().trim();
                    callBack.callBack(content);
                    dialog.dismiss();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cancelListener) {
                    cancelListener.onClick(dialog, v);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
