package com.veltabex.lib.imsmacklib.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * desc    : 聊天用户信息（对方或自己）
 */
public class TargetInfo implements Serializable {
    private String id;
    private String name;
    private String loginName;
    private String avatar;
    private String sex;

    public TargetInfo() {
    }

    public TargetInfo(String id, String name, String loginName, String avatar, String sex) {
        this.id = id;
        this.name = name;
        this.loginName = loginName;
        this.avatar = avatar;
        this.sex = sex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * 存入消息表baseInfo列，ChatMessage按同样的键读回
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("name", name);
            object.put("loginName", loginName);
            object.put("avatar", avatar);
            object.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
