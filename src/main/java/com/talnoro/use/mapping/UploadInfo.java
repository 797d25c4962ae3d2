/*
 * A bean holding one code string, read and written by accessors.
 */
package com.talnoro.use.mapping;

public class UploadInfo {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
