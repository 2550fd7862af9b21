/*
 * A bean whose field names match the JSON keys so the parser can fill them. The getters use other
 * names (getBuyNum reads num, getCheckState reads selected). All values stay strings, and only
 * quantity and check state can change after parsing.
 */
package com.zenvirix.jiankangguanli.base.shopcar.model.bean;

/**
 * One row of the shopping cart, filled by JsonParser from shopcart/shopcartlist (field name = key).
 * num is the quantity bought, selected is "1" when the row is checked, "0" when not.
 */
public class ShopCarItem {
    private String id;
    private String name;
    private String image_url;
    private String price;
    private String num;
    private String selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getPrice() {
        return price;
    }

    public String getBuyNum() {
        return num;
    }

    public void setBuyNum(String num) {
        this.num = num;
    }

    public String getCheckState() {
        return selected;
    }

    public void setCheckState(String selected) {
        this.selected = selected;
    }
}
