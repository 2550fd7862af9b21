/*
 * Builds a grid of tappable thumbnail images for a comment, with up to three rows of maxRow cells
 * each, inside this vertical LinearLayout. showImages sizes every cell from the given width and
 * clears any previous children. It then picks one of the three row builders by how many images
 * there are. Each builder creates horizontal LinearLayout rows, fills them with ImageViews handed
 * to ImageLoader, and appends them. Each cell's click listener passes the whole list and that
 * cell's index to ImageLoader.showImageBrowser. The maxRow field, changed through setMaxRow, is
 * read on every showImages call.
 */
package com.zenvirix.jiankangguanli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huahan.hhbaseutils.imp.HHSmallBigImageImp;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.ArrayList;
import com.huahan.hhbaseutils.HHDensityUtils;

/**
 * @Description 评论模块图集展示
 */
public class CommentGalleryLayout extends LinearLayout {

    /**
     * Images per row, which is also the basis for how many gaps showImages subtracts from the
     * width. It must stay above zero, because showImages divides by it.
     */
    private int maxRow = 3;

    public CommentGalleryLayout(Context context) {
        this(context, null);
    }

    public CommentGalleryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentGalleryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Rows are stacked top to bottom, and each row built below is itself horizontal.
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 展示图片图集
     *
     * @param images 图片集合
     * @param width  布局框架宽度
     */
    public void showImages(final ArrayList<? extends HHSmallBigImageImp> images, int width) {

        // Cell width is the frame width minus maxRow+1 gaps of 5dp (a left margin per cell plus
        // one spare gap at the right), split evenly. Example: a width of 1080 px at density 3
        // makes 5dp equal 15 px, so maxRow 3 gives (1080 - 60) / 3 = 340 px.
        int imgWidth = (width - HHDensityUtils.dip2px(getContext(), 5.0F) * (maxRow + 1)) / maxRow;
        // Height is two thirds of the width using integer division, so 340 gives 226 px. This one
        // LayoutParams object is shared by every cell created below.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                imgWidth, imgWidth * 2 / 3);
        param.topMargin = HHDensityUtils.dip2px(getContext(), 5.0F);
        param.leftMargin = HHDensityUtils.dip2px(getContext(), 5.0F);

        // Clears the previous images so that repeated calls, such as on a reused list item, don't
        // stack grids.
        removeAllViews();
        // With maxRow 3, seven or more images take three rows, 4 to 6 take two, and 1 to 3 take
        // one. An empty list leaves the layout empty after the clear above.
        if (images.size() > maxRow * 2) {
            addThreeRows(images, param);
        } else if (images.size() > maxRow && images.size() <= maxRow * 2) {
            addTwoRows(images, param);
        } else if (images.size() <= maxRow && images.size() > 0) {
            addOneRow(images, param);
        }
    }

    /**
     * Puts every image into a single horizontal row. showImages calls it only when the list holds
     * 1 to maxRow images.
     */
    private void addOneRow(final ArrayList<? extends HHSmallBigImageImp> images, LinearLayout.LayoutParams param) {
        LinearLayout row1 = new LinearLayout(getContext());
        for (int i = 0; i < images.size(); i++) {
            // Copy of the loop index for the click listener. It is the image's position in the
            // full list, so the browser opens at the tapped image.
            final int finalI = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(param);
            // Passes the default_img drawable together with the item's thumbnail from
            // getThumbImage to ImageLoader for this cell.
            ImageLoader.getInstance().loadRoundedImage(getContext(), R.drawable.default_img,
                    images.get(i).getThumbImage(), imageView);
            row1.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示图片
                    ImageLoader.getInstance().showImageBrowser(
                            getContext(), images, finalI);
                }
            });
        }
        row1.setOrientation(LinearLayout.HORIZONTAL);
        addView(row1);
    }

    /**
     * Fills the first row with indices 0 to maxRow-1 and the second row with the rest. showImages
     * calls it only with maxRow+1 to 2*maxRow images, so both rows are non-empty and no index runs
     * past the list.
     */
    private void addTwoRows(final ArrayList<? extends HHSmallBigImageImp> images, LinearLayout.LayoutParams param) {
        LinearLayout row1 = new LinearLayout(getContext());
        LinearLayout row2 = new LinearLayout(getContext());
        for (int i = 0; i < maxRow; i++) {
            final int finalI = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(param);
            ImageLoader.getInstance().loadRoundedImage(getContext(), R.drawable.default_img,
                    images.get(i).getThumbImage(), imageView);
            row1.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示图片
                    ImageLoader.getInstance().showImageBrowser(
                            getContext(), images, finalI);
                }
            });
        }
        row1.setOrientation(LinearLayout.HORIZONTAL);
        addView(row1);
        // Indices continue from maxRow, so the first cell of the second row opens the browser at
        // position maxRow, for example 3.
        for (int i = maxRow; i < images.size(); i++) {
            final int finalI = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(param);
            ImageLoader.getInstance().loadRoundedImage(getContext(), R.drawable.default_img,
                    images.get(i).getThumbImage(), imageView);
            row2.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示图片
                    ImageLoader.getInstance().showImageBrowser(
                            getContext(), images, finalI);
                }
            });
        }
        row2.setOrientation(LinearLayout.HORIZONTAL);
        addView(row2);
    }

    /**
     * Follows the same pattern over three rows: indices 0 to maxRow-1, then maxRow to 2*maxRow-1,
     * then everything from 2*maxRow to the end of the list. With maxRow 3 and 8 images, the rows
     * hold 3, 3 and 2 cells.
     */
    private void addThreeRows(final ArrayList<? extends HHSmallBigImageImp> images, LinearLayout.LayoutParams param) {
        LinearLayout row1 = new LinearLayout(getContext());
        LinearLayout row2 = new LinearLayout(getContext());
        LinearLayout row3 = new LinearLayout(getContext());
        for (int i = 0; i < maxRow; i++) {
            final int finalI = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(param);
            ImageLoader.getInstance().loadRoundedImage(getContext(), R.drawable.default_img, images.get(i).getThumbImage(), imageView);
            row1.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示图片
                    ImageLoader.getInstance().showImageBrowser(
                            getContext(), images, finalI);
                }
            });
        }
        row1.setOrientation(LinearLayout.HORIZONTAL);
        addView(row1);
        for (int i = maxRow; i < maxRow * 2; i++) {
            final int finalI = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(param);
            ImageLoader.getInstance().loadRoundedImage(getContext(), R.drawable.default_img,
                    images.get(i).getThumbImage(), imageView);
            row2.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示图片
                    ImageLoader.getInstance().showImageBrowser(
                            getContext(), images, finalI);
                }
            });
        }
        row2.setOrientation(LinearLayout.HORIZONTAL);
        addView(row2);
        for (int i = maxRow * 2; i < images.size(); i++) {
            final int finalI = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(param);
            ImageLoader.getInstance().loadRoundedImage(getContext(), R.drawable.default_img,
                    images.get(i).getThumbImage(), imageView);
            row3.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示图片
                    ImageLoader.getInstance().showImageBrowser(
                            getContext(), images, finalI);
                }
            });
        }
        row3.setOrientation(LinearLayout.HORIZONTAL);
        addView(row3);
    }

    /**
     * 设置一行图片个数
     *
     * @param maxRow 一行图片数
     */
    public void setMaxRow(int maxRow) {
        // The value is only stored and the current grid is not rebuilt, so the new count applies
        // from the next showImages call.
        this.maxRow = maxRow;
    }

}
