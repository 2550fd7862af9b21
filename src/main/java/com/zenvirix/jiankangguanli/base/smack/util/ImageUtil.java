/*
 * Loads images into views through Glide, reads a file's header bytes as hex to classify its image
 * type, and gets image dimensions. Dimensions come either from decoding the file's bounds or from
 * a size segment in its name. `detectImageType` relies on `toHex` to turn the first four bytes
 * into uppercase hex text before matching. The two load methods do nothing off the main thread and
 * swallow any exception.
 */
package com.zenvirix.jiankangguanli.base.smack.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.zenvirix.jiankangguanli.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageUtil {

    public static void loadGif(final Context mContext, String url , final ImageView imageView){
        try{
            // Off the main thread the load is skipped silently, so the view keeps whatever it
            // showed before.
            if(Util.isOnMainThread() ) {
                // SOURCE caching stores the original downloaded data on disk rather than
                // transformed results. The placeholder shows until the GIF arrives.
                Glide.with(mContext).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.default_img).into(imageView);
            }
        }catch (Exception e){

        }
    }

    public static void loadBitmap(final Context mContext, String url , final ImageView imageView){
        try{
            if(Util.isOnMainThread() ){
                Glide.with(mContext).load(url).asBitmap().placeholder(R.drawable.default_img_round).into(imageView);
            }
        }catch (Exception e){

        }
    }


    /**
     * The check is case-sensitive, so ".GIF" returns false. A null url throws.
     */
    public static boolean isGif(String url) {
        return url.endsWith(".gif");
    }

    /** Detects the image type from the file's first four bytes; returns the hex header if unknown. */
    public static String detectImageType(String imgPath) {
        // If opening or reading fails, or the file is shorter than four bytes, the unread bytes
        // stay zero. The hex header then shows "00" in those positions.
        byte[] b = new byte[4];

        try {
            InputStream in = new FileInputStream(imgPath);
            in.read(b, 0, b.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // `b` always has four bytes, so `toHex` never returns null here and the result is eight
        // hex characters.
        String imgTag = toHex(b).toUpperCase();
        // The first matching branch wins. When none matches, the raw hex header itself is
        // returned.
        if(imgTag.contains("")){
            return "jpg";
        }else if(imgTag.contains("")){
            return "png";
        }else if(imgTag.contains("")){
            return "gif";
        }else if(imgTag.contains("")){
            return "";
        }else if(imgTag.contains("")){
            return "bmp";
        }else if(imgTag.contains("")){
            return "";
        }
        return imgTag;
    }

    /**
     * Masking with 255 treats each byte as unsigned, and single digits get a leading zero. For
     * example, byte -1 gives "FF" and byte 10 gives "0A". A null or empty array returns null.
     */
    private static String toHex(byte[] b) {
        String ret = null;
        StringBuilder builder = new StringBuilder();
        if(b != null && b.length > 0) {
            for(int i = 0; i < b.length; ++i) {
                String tmpInt = Integer.toHexString(b[i] & 255).toUpperCase();
                if(tmpInt.length() < 2) {
                    builder.append(0);
                }
                builder.append(tmpInt);
            }

            ret = builder.toString();
        }

        return ret;
    }

    /**
     * Returns null when the file does not exist. Otherwise it always returns a map with "width"
     * and "height".
     */
    public static Map<String, Integer> getImageSize(String imgPath){
        Map<String, Integer> imgMap = null;
        File imgFile = new File(imgPath);
        if(imgFile.exists()){
            imgMap = new HashMap<String, Integer>();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated. If the file cannot be
            // decoded, Android leaves outWidth and outHeight at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            imgMap.put("width", options.outWidth);
            imgMap.put("height", options.outHeight);
        }
        return imgMap;
    }

    /**
     * Takes the text after the last underscore, requires exactly one dot in it, then splits the
     * part before the dot into width and height. Any other shape returns null. A non-numeric width
     * or height throws NumberFormatException, which is not caught.
     */
    public static Map<String, Integer> parseSizeFromName(String imgName){
        String[] strArr = imgName.split("_");
        if(strArr.length > 0){
            String[] nameParts = strArr[strArr.length - 1].split("\\.");
            if(nameParts.length == 2){
                String sizeStr = nameParts[0];

                String[] result = sizeStr.split("");
                if(result.length == 2){
                    Map<String, Integer> imgMap = new HashMap<String, Integer>();
                    // An empty piece leaves its key out, so the returned map can hold only one of
                    // the two sizes.
                    if(!TextUtils.isEmpty(result[0])) {
                        imgMap.put("width", Integer.valueOf(result[0]));
                    }
                    if(!TextUtils.isEmpty(result[1])) {
                        imgMap.put("height", Integer.valueOf(result[1]));
                    }
                    return imgMap;
                }
            }
        }
        return null;
    }



}
