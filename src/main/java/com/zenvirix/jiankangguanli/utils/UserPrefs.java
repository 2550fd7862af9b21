/*
 * Keeps the logged-in user's session in one SharedPreferences file and ends that session. Login
 * and profile models are copied into string entries by reflection, each field stored under its own
 * name, and the getters read those same keys, such as user_id, login_name and nick_name. Logout
 * clears the user keys, stops the chat client, and sends user id "0" with the stored client id on
 * a worker thread. logout then restarts MainActivity, while logoutWithCallback reports back
 * through a handler instead.
 */
package com.zenvirix.jiankangguanli.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.base.setting.SettingDataManager;
import com.zenvirix.jiankangguanli.imp.BaseCallBack;
import com.zenvirix.jiankangguanli.model.user.UserCenterModel;
import com.zenvirix.jiankangguanli.model.user.login.LoginModel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取当前会话登陆用户信息
 */
public class UserPrefs {
    /**
     * Name of the preferences file the methods here share; mode 0 keeps it private to the app.
     */
    private static final String AppPrefs = "AdPlatform";


    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(AppPrefs, 0);
    }


    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static boolean isLoggedIn(Context context) {
        // A user counts as logged in only when user_id is neither empty nor "0", the value
        // getUserId returns when there is no user.
        return !TextUtils.isEmpty(getPrefs(context).getString("user_id", "")) &&
                !"0".equals(getPrefs(context).getString("user_id", ""));
    }


    /**
     * 获取我的user_id
     *
     * @param context : the context
     * @return user id
     */
    public static String getUserId(Context context) {
        // A missing user_id and an empty one both come back as "0".
        String userId = getPrefs(context).getString("user_id", "0");
        return TextUtils.isEmpty(userId) ? "0" : userId;
    }

    public static String getPrefString(Context context, String value) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(value, "");
    }

    public static UserAccount getChatAccount(Context context) {
        UserAccount account = new UserAccount();
        SharedPreferences pref = getPrefs(context);
        account.setUserName(pref.getString("login_name", ""));
        account.setPassword(pref.getString("chat_login_pwd", ""));
        return account;
    }

    public static TargetInfo getChatUser(Context context) {
        TargetInfo user = new TargetInfo();
        SharedPreferences pref = getPrefs(context);
        user.setId(pref.getString("user_id", ""));
        user.setLoginName(pref.getString("login_name", ""));
        user.setAvatar(pref.getString("head_img", ""));
        user.setName(pref.getString("nick_name", ""));
        user.setSex("1");
        return user;
    }

    public static void putString(Context context, String key, String val) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, val);
        // commit writes to storage before returning, unlike apply.
        editor.commit();
    }


    public static void saveLoginInfo(Context context, LoginModel model) {
        if (model != null) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(AppPrefs, 0);
            // Each declared field, private ones included, is stored under its own name, so field
            // names must match the keys read elsewhere, like user_id.
            Field[] userinfo = model.getClass().getDeclaredFields();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            try {
                for (Field f : userinfo) {
                    f.setAccessible(true);
                    // Null or empty values are skipped, so a value saved earlier for that key
                    // stays in place.
                    if (f.get(model) != null && !TextUtils.isEmpty(f.get(model).toString())) {
                        editor.putString(f.getName(), f.get(model).toString());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The finally block commits whatever was put before an exception, so a failure
                // part-way still saves the fields already handled.
                editor.commit();
            }
        }
    }

    public static void clearUserInfo(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(AppPrefs, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Keys are set to empty rather than removed; isLoggedIn treats an empty user_id as logged
        // out, and getUserId turns it into "0".
        editor.putString("user_id", "");
        editor.putString("head_img", "");
        editor.putString("nick_name", "");
        editor.commit();
    }

    public static void clearUserInfoWithPassword(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(AppPrefs, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_id", "");
        editor.putString("head_img", "");
        editor.putString("nick_name", "");
        editor.putString("password", "");
        editor.commit();
    }

    public static void saveUserCenterInfo(Context context, UserCenterModel user) {
        if (user != null) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(AppPrefs, 0);
            Field[] userinfo = user.getClass().getDeclaredFields();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            try {
                for (Field f : userinfo) {
                    f.setAccessible(true);
                    // Unlike saveLoginInfo, empty strings are written too, so a blank profile
                    // field overwrites the stored value.
                    if (f.get(user) != null && f.get(user).toString() != null) {
                        editor.putString(f.getName(), f.get(user).toString());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                editor.commit();
            }
        }
    }

    public static String getClientId(Context context) {
        String clientid = getPrefs(context).getString("clientid", "");
        return TextUtils.isEmpty(clientid) ? "" : clientid;
    }


    public static void logout(Context mContext) {
        // clientid is not among the cleared keys, so it can still be read below after clearing.
        clearUserInfo(mContext);
        // 清除通知
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        //使clientid 失效
        String clientid = UserPrefs.getClientId(mContext);
        // An empty client id makes uploadClientId return without any request.
        uploadClientId("0", clientid);
        //停止聊天
        ImClient.getInstance().stop();

        Intent intent = new Intent(mContext, MainActivity.class);
        // NEW_TASK is needed when starting from a non-activity context, and CLEAR_TASK drops the
        // existing back stack so MainActivity starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    public static void uploadClientId(final String userId, final String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SettingDataManager.updateClientId(userId, clientId);
            }
        }).start();

    }

    public static Map<String, String> getUserCenterMap(Context context) {
        SharedPreferences mSharedPreferences = getPrefs(context);
        Map<String, String> user = new HashMap<>();
        user.put("nick_name", mSharedPreferences.getString("nick_name", ""));
        user.put("head_img", mSharedPreferences.getString("head_img", ""));
        String point = mSharedPreferences.getString("point", "0");
        // point defaults to "0" both when the key is missing and when it is stored empty.
        user.put("point", TextUtils.isEmpty(point) ? "0" : point);
        user.put("consumer_tel", mSharedPreferences.getString("consumer_tel", ""));
        return user;
    }

    public static void logoutWithCallback(final Context context, final BaseCallBack callBack, final Handler handler) {
        // Without a callback, the user keys are cleared at once and the server update runs in the
        // background, with nothing reported back.
        if (callBack == null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            clearUserInfo(context);
            ImClient.getInstance().stop();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //使clientid 失效
                    SettingDataManager.updateClientId("0", getPrefString(context, "clientid"));
                }
            }).start();
            return;
        } else {
            // With a callback, the keys are cleared only after the server update returns on the
            // worker thread; the callback then runs on the handler's thread with null.
            ImClient.getInstance().stop();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //使clientid 失效
                    SettingDataManager.updateClientId("0", getPrefString(context, "clientid"));
                    clearUserInfo(context);
                    // With a null handler the callback is not called.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.callBack(null);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

    }

    public static void clearRingSettings(Context context) {
        // Empties the saved ring name and address by writing blank strings rather than removing
        // the keys.
        SharedPreferences mSharedPreferences = context.getSharedPreferences(AppPrefs, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("ring_address", "");
        editor.putString("ring_name", "");
        editor.commit();
    }
}
