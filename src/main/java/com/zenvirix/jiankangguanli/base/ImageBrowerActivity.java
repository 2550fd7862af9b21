/*
 * Copies the serialized image list from the intent into ImageUrls entries for the base browser,
 * and tells the base which page to open first.
 */
package com.zenvirix.jiankangguanli.base;

import com.huahan.hhbaseutils.imp.HHSmallBigImageImp;
import com.huahan.hhbaseutils.model.HHFabActionModel;
import com.zenvirix.jiankangguanli.base.brower.BaseDataImageBrowerActivity;
import com.zenvirix.jiankangguanli.base.brower.BrowserImage;
import com.zenvirix.jiankangguanli.base.brower.ImageUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览: pages through the images handed over by ImageLoader.showImageBrowser (extras
 * "flag_image_list" and "flag_image_position"; the default image is read by the base).
 */
public class ImageBrowerActivity extends BaseDataImageBrowerActivity {

    @Override
    protected List<? extends BrowserImage> loadImageList() {
        @SuppressWarnings("unchecked")
        List<? extends HHSmallBigImageImp> images =
                (List<? extends HHSmallBigImageImp>) getIntent().getSerializableExtra("flag_image_list");
        // Without the extra, the base gets null rather than an empty list.
        if (images == null) {
            return null;
        }
        List<ImageUrls> list = new ArrayList<ImageUrls>();
        // Entries keep their order, so position n here is page n: position 2 of a four-image list
        // opens the third image.
        for (HHSmallBigImageImp image : images) {
            ImageUrls urls = new ImageUrls();
            urls.setThumb_img_url(image.getThumbImage());
            urls.setBig_img_url(image.getBigImage());
            urls.setSource_img_url(image.getSourceImage());
            list.add(urls);
        }
        return list;
    }

    @Override
    protected int getDefaultPosition() {
        // A missing extra opens the first page.
        return getIntent().getIntExtra("flag_image_position", 0);
    }

    @Override
    protected List<HHFabActionModel> getFabActions() {
        // Returns null; onFabActionClick below ignores any click.
        return null;
    }

    @Override
    public void onFabActionClick(int id) {
    }
}
