/*
 * Collects key=value& pairs into one form string and encodes it as UTF-8 bytes. Keys and values
 * are added as given, without URL-encoding, and the trailing & stays.
 */
package org.fz.download;

import org.apache.http.util.EncodingUtils;

public class FormBuilder {
	private String params = null;

	public FormBuilder(String params) {
		this.params = params;
	}

	public void addParam(String key, String value) {
		String pair = key + "=" + value + "&";
		if (this.params != null)
			this.params += pair;
		else
			this.params = pair;
	}

	public byte[] toBytes() {
		byte[] bytes = null;
		// Returns null when nothing was ever set.
		if (this.params != null)
			bytes = EncodingUtils.getBytes(this.params, "utf-8");
		return bytes;
	}
}
