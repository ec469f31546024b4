/*
 * Extends BmobUser with a head image, held as a BmobFile, a URL string and a name, plus honeyName,
 * each with a plain getter and setter.
 */
package com.example.cloud;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

public class User extends BmobUser {

	/**
	 * Static, so it is not an instance field of the user; nothing in this class reads it.
	 */
	public static final String BMOB_KEY = "YOUR_BMOB_APP_KEY";
	private BmobFile userHeadImg;
	private String honeyName;
	private String userheadImageUrl;
	private String imageName;
	
	public String getHoneyName() {
		return honeyName;
	}
	public void setHoneyName(String honeyName) {
		this.honeyName = honeyName;
	}
	public BmobFile getUserHeadImg() {
		return userHeadImg;
	}
	public void setUserHeadImg(BmobFile userHeadImg) {
		this.userHeadImg = userHeadImg;
	}
	public String getUserheadImageUrl() {
		return userheadImageUrl;
	}
	public void setUserheadImageUrl(String userheadImageUrl) {
		this.userheadImageUrl = userheadImageUrl;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

}
