package org.fz.ui.net;

/**
 * The address a DownloadRequest fetches.
 */
public class HttpUrl {
	private final String url;

	public HttpUrl(String url) {
		// The address is kept as given and is only parsed when the request connects.
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	@Override
	public String toString() {
		return this.url;
	}
}
