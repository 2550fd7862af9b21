/*
 * Mutable user name and password pair, both null until set. UserSession caches it and passes both
 * fields to UserAccountDao when saving.
 */
package com.veltabex.lib.imsmacklib.model2;

public class UserAccount {
    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
