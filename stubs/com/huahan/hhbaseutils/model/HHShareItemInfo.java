package com.huahan.hhbaseutils.model;

/**
 * Stand-in for the huahan framework's entry of the share window (owner: callers; written by pages
 * for HHShareActivity, TEAM.md rule 5): its icon, name, platform (0 WeChat chat, 1 WeChat
 * timeline) and id.
 */
public class HHShareItemInfo {

    private final int iconRes;
    private final int nameRes;
    private final int platform;
    private final int id;

    public HHShareItemInfo(int iconRes, int nameRes, int platform, int id) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.platform = platform;
        this.id = id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getPlatform() {
        return platform;
    }
}
