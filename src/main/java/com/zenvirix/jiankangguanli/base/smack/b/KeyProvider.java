/*
 * Supplies one string key through getKey; implementations decide its value.
 */
package com.zenvirix.jiankangguanli.base.smack.b;

public interface KeyProvider {

    String getKey();

}
