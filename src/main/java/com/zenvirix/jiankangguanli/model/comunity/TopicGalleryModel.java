/*
 * Holds one gallery image's id and its three image strings: big, source and thumb. It implements
 * HHSmallBigImageImp so the library's image code can read those strings. It is Serializable, so
 * instances can go through Java serialization.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import com.huahan.hhbaseutils.imp.HHSmallBigImageImp;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * fields makes previously serialized instances unreadable.
 */
public class TopicGalleryModel implements HHSmallBigImageImp,Serializable {
	private String gallery_id;
	private String big_img;
	private String source_img;
	private String thumb_img;

	public String getSource_img() {
		return source_img;
	}

	public void setSource_img(String source_img) {
		this.source_img = source_img;
	}

	public String getThumb_img() {
		return thumb_img;
	}

	public void setThumb_img(String thumb_img) {
		this.thumb_img = thumb_img;
	}

	public String getBig_img() {
		return big_img;
	}

	public void setBig_img(String big_img) {
		this.big_img = big_img;
	}

	public String getGallery_id() {
		return gallery_id;
	}

	public void setGallery_id(String gallery_id) {
		this.gallery_id = gallery_id;
	}

	/**
	 * Unlike BaseAdModel, the default image here is thumb_img rather than big_img. getBigImage
	 * still returns big_img.
	 */
	@Override
	public String getDefaultImage() {
		return thumb_img;
	}

	@Override
	public String getThumbImage() {
		return thumb_img;
	}

	@Override
	public String getBigImage() {
		return big_img;
	}

	@Override
	public String getSourceImage() {
		return source_img;
	}

}
