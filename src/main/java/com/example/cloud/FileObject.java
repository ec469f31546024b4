/*
 * Holds one uploaded file's cloud record as a Bmob object: the uploader's id, the file name, its
 * length in bytes, a MIME string, a type string, the stored BmobFile and a URL for the stored
 * copy. userId and miniType have setters only, so this class never hands them back.
 */
package com.example.cloud;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class FileObject extends BmobObject {

	private String userId;
	private String name;
	private long length;
	private String miniType;
	private String type;
	private BmobFile bmobFile;
	private String fileUrl;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getLength() {
		return length;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public void setMiniType(String miniType) {
		this.miniType = miniType;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public BmobFile getBmobFile() {
		return bmobFile;
	}
	public void setBmobFile(BmobFile bmobFile) {
		this.bmobFile = bmobFile;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

}
