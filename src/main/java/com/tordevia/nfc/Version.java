/*
 * Holds a version string and its description, returned by Chip.chip_GetInfo.
 */
package com.tordevia.nfc;

/**
 * 返回版本
 * 
 */
public class Version {
	private String verInfo;
	private String version;

	public Version(String ver, String vinfo) {
		this.version = ver;
		this.verInfo = vinfo;
	}

	public String getVerInfo() {
		return verInfo;
	}

	public String getVersion() {
		return version;
	}
}
