package com.elnenix.sskcloud.download;

/**
 * One row of the uid_info table: a box UID, its name and its saved password.
 */
public class UidInfo {
	private String uid;
	private String uidName;
	private String uidPassword;

	public UidInfo() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUidName() {
		return uidName;
	}

	public void setUidName(String uidName) {
		this.uidName = uidName;
	}

	public String getUidPassword() {
		return uidPassword;
	}

	public void setUidPassword(String uidPassword) {
		this.uidPassword = uidPassword;
	}
}
