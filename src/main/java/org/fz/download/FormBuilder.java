package org.fz.download;

import org.apache.http.util.EncodingUtils;

/**
 * Builds "k=v&" pairs with no URL encoding. toBytes returns null until a parameter exists.
 */
public class FormBuilder {
	private String params = null;

	public FormBuilder(String paramString) {
		this.params = paramString;
	}

	public void addParam(String paramString1, String paramString2) {
		String str = paramString1 + "=" + paramString2 + "&";
		if (this.params != null)
			this.params += str;
		else
			this.params = str;
	}

	public byte[] toBytes() {
		byte[] arrayOfByte = null;
		if (this.params != null)
			arrayOfByte = EncodingUtils.getBytes(this.params, "utf-8");
		return arrayOfByte;
	}
}
