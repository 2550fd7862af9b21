/*
 * A Serializable bean with no checks; any field stays null until set, and LoginManager treats an
 * empty openId as a failed login. type can be set but not read back here.
 */
package com.zenvirix.jiankangguanli.base.login.model;

import com.zenvirix.jiankangguanli.base.login.LoginManager;

import java.io.Serializable;

/**
 * The third-party account a login brought back (WeChat: openid, nickname, head image URL). It
 * travels from WXEntryActivity to LoginManager as the broadcast extra "para".
 */
public class LoginInfo implements Serializable {
    private String openId;
    private String nickName;
    private String avatar;
    private LoginManager.LoginType type;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setType(LoginManager.LoginType type) {
        this.type = type;
    }
}
