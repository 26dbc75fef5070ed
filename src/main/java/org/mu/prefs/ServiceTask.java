package org.mu.prefs;

import android.content.Context;

public class ServiceTask extends Thread {
	private Context context;
	private boolean flag;
	private String url = "";
	private int action;

	public ServiceTask(Context context, String url, int action, boolean flag) {
		this.context = context;
		this.action = action;
		this.url = url;
		this.flag = flag;
	}

	public void startTask() {
		this.start();
	}

	public void run() {
		super.run();
		switch (action) {
		case 0:
			ApiClient.getInstance(context).fetchInfo(url, 1, -1);
			break;
		case 1:
			ApiClient.getInstance(context).fetchList(url, 1 + 1 + 1, ""); // 3
			break;
		case 2:
			ApiClient.getInstance(context).fetchListWithCount(url, 1 + 1 + 1 + 1 + 1, "", 1); // 5
			break;
		case 3:
			ApiClient.getInstance(context).sendAction(url, 1 + 1 + 1 + 1 + 1 + 1); // 6
			break;
		case 4:
			ApiClient.getInstance(context).sendActionWithFallback(url, 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1+ 1 + 1, flag); // 10
			break;
		default:
			break;
		}

	}

}
