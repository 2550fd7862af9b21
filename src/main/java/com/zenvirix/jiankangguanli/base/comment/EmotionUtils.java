/*
 * Shows chat emotions: text stores each emotion as its bracketed name, and replaceEmotion scans
 * the text for bracketed names. It resolves each name through findEmotion to a drawable and lays
 * that image over the name's characters. The lookup pairs the two tables below by page and index,
 * so both must keep the same page order and the same order within a page.
 */
package com.zenvirix.jiankangguanli.base.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;

/**
 * The chat emotions: five pages of twenty images, each with its name ("[微笑]") in the string
 * array of its page at the same index. Text carries the names; replaceEmotion shows the images.
 */
public class EmotionUtils {

    /**
     * Row p holds the images of page p; emotionNames[p] names the string array whose entries name
     * these images, index for index.
     */
    public static final int[][] emotions = {
            {R.drawable.emotion_001, R.drawable.emotion_002, R.drawable.emotion_003, R.drawable.emotion_004, R.drawable.emotion_005, R.drawable.emotion_006, R.drawable.emotion_007, R.drawable.emotion_008, R.drawable.emotion_009, R.drawable.emotion_010, R.drawable.emotion_011, R.drawable.emotion_012, R.drawable.emotion_013, R.drawable.emotion_014, R.drawable.emotion_015, R.drawable.emotion_016, R.drawable.emotion_017, R.drawable.emotion_018, R.drawable.emotion_019, R.drawable.emotion_020},
            {R.drawable.emotion_021, R.drawable.emotion_022, R.drawable.emotion_023, R.drawable.emotion_024, R.drawable.emotion_025, R.drawable.emotion_026, R.drawable.emotion_027, R.drawable.emotion_028, R.drawable.emotion_029, R.drawable.emotion_030, R.drawable.emotion_031, R.drawable.emotion_032, R.drawable.emotion_033, R.drawable.emotion_034, R.drawable.emotion_035, R.drawable.emotion_036, R.drawable.emotion_037, R.drawable.emotion_038, R.drawable.emotion_039, R.drawable.emotion_040},
            {R.drawable.emotion_041, R.drawable.emotion_042, R.drawable.emotion_043, R.drawable.emotion_044, R.drawable.emotion_045, R.drawable.emotion_046, R.drawable.emotion_047, R.drawable.emotion_048, R.drawable.emotion_049, R.drawable.emotion_050, R.drawable.emotion_051, R.drawable.emotion_052, R.drawable.emotion_053, R.drawable.emotion_054, R.drawable.emotion_055, R.drawable.emotion_056, R.drawable.emotion_057, R.drawable.emotion_058, R.drawable.emotion_059, R.drawable.emotion_060},
            {R.drawable.emotion_061, R.drawable.emotion_062, R.drawable.emotion_063, R.drawable.emotion_064, R.drawable.emotion_065, R.drawable.emotion_066, R.drawable.emotion_067, R.drawable.emotion_068, R.drawable.emotion_069, R.drawable.emotion_070, R.drawable.emotion_071, R.drawable.emotion_072, R.drawable.emotion_073, R.drawable.emotion_074, R.drawable.emotion_075, R.drawable.emotion_076, R.drawable.emotion_077, R.drawable.emotion_078, R.drawable.emotion_079, R.drawable.emotion_080},
            {R.drawable.emotion_081, R.drawable.emotion_082, R.drawable.emotion_083, R.drawable.emotion_084, R.drawable.emotion_085, R.drawable.emotion_086, R.drawable.emotion_087, R.drawable.emotion_088, R.drawable.emotion_089, R.drawable.emotion_090, R.drawable.emotion_091, R.drawable.emotion_092, R.drawable.emotion_093, R.drawable.emotion_094, R.drawable.emotion_095, R.drawable.emotion_096, R.drawable.emotion_097, R.drawable.emotion_098, R.drawable.emotion_099, R.drawable.emotion_100}
    };

    /**
     * Each entry is a string-array resource id, not a name; findEmotion reads the array on every
     * lookup.
     */
    public static final int[] emotionNames = {
            R.array.emotion_names_1, R.array.emotion_names_2, R.array.emotion_names_3,
            R.array.emotion_names_4, R.array.emotion_names_5
    };

    /**
     * Sets text on the view with every known "[name]" drawn as its image. With fitText the image is
     * as high as the view's text, else 22dp.
     */
    public static void replaceEmotion(TextView textView, String text, boolean fitText) {
        // A null text clears the view rather than keeping the old text.
        if (text == null) {
            textView.setText("");
            return;
        }
        Context context = textView.getContext();
        SpannableString spannable = new SpannableString(text);
        // With fitText the image is 1.3 times the text size, e.g. 16px text gives (int) 20.8 =
        // 20px; otherwise 22dp, e.g. 66px at density 3.
        int size = fitText ? (int) (textView.getTextSize() * 1.3f)
                : (int) (22 * context.getResources().getDisplayMetrics().density);
        // Every '[' begins a candidate name that runs to the next ']'; with no ']' after it, the
        // rest of the text stays plain.
        int start = text.indexOf('[');
        while (start >= 0) {
            int end = text.indexOf(']', start);
            if (end < 0) {
                break;
            }
            // The name includes both brackets, e.g. "hi[微笑]ok" tests "[微笑]" (start 2, end 5) and
            // spans characters 2 to 6.
            int drawableId = findEmotion(context, text.substring(start, end + 1));
            if (drawableId != 0) {
                Drawable drawable = ContextCompat.getDrawable(context, drawableId);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), start, end + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // After a match, the search resumes past its ']' so spans never overlap.
                start = text.indexOf('[', end + 1);
            } else {
                // After a miss, the search resumes just after this '[' rather than after ']', so
                // in "[a[微笑]" the failed "[a[微笑]" is followed by a test of "[微笑]".
                start = text.indexOf('[', start + 1);
            }
        }
        textView.setText(spannable);
    }

    /**
     * Searches page by page and returns the first drawable whose name matches exactly; 0 means no
     * match, which replaceEmotion leaves as plain text.
     */
    private static int findEmotion(Context context, String name) {
        for (int page = 0; page < emotionNames.length; page++) {
            String[] names = context.getResources().getStringArray(emotionNames[page]);
            // Bounding by both lengths keeps a names array longer or shorter than its image row
            // from indexing past either one.
            for (int i = 0; i < names.length && i < emotions[page].length; i++) {
                if (names[i].equals(name)) {
                    return emotions[page][i];
                }
            }
        }
        return 0;
    }
}
