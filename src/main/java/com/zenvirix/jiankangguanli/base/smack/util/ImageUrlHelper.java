/*
 * Keeps only the part of an image name after its last "/" and prefixes the voice storage
 * directory. For example, "a/b/c.jpg" becomes voiceDir + "c.jpg".
 */
package com.zenvirix.jiankangguanli.base.smack.util;

import com.zenvirix.jiankangguanli.config.StoragePaths;

public class ImageUrlHelper {


    public static String buildUrl(String imageName){
        String[] strArr = imageName.split("/");
        if(strArr.length>0){
            return StoragePaths.voiceDir+strArr[strArr.length-1];
        }
        return "";
    }

}
