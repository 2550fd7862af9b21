/*
 * Groups a list of HHSystemVideoModel items. The list is stored and returned by reference, so a
 * caller's changes show through.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import com.huahan.hhbaseutils.model.HHSystemVideoModel;
import java.util.List;

/**
 * 视频文件夹 实体类
 */
public class SelectVideoTypeModel {
	private List<HHSystemVideoModel> photoList;

	public List<HHSystemVideoModel> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<HHSystemVideoModel> photoList) {
		this.photoList = photoList;
	}
}
