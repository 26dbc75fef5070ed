package org.mu.a.inter;

/**
 * What the ad page's buttons ask of the activity that hosts it.
 */
public interface MyMJavaInterCallback {
	void updateClickState(int clicked, int id, int pid);

	/** dlType: 0 a package, 1 a web page to show, 2 a package fetched on Wi-Fi only */
	void download(String url, int dlType, String fName, int notifyIcon, String tickerText,
			int promoId, int clicked);

	void share(String title, String url);

	void exit();
}
