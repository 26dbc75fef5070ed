package org.fz.download;

import android.os.Environment;

import java.io.File;

/**
 * Keeps a per-app download count in a file on external storage, one file per appId.
 */
public class DownloadRecord {
	// Records are stored as "type,id,count;" entries
	public static int updateRecord(String appType, int appId, int downCount) {
		File localFile1 = new File(Environment.getExternalStorageDirectory(),
				AppHelper.getFolderName(2) + appId + Constants.RECORD_FILE_SUFFIX);
		File localFile2 = localFile1.getParentFile();
		int i;
		// If the folder was just created, the record file cannot exist yet, so the result is 0.
		if (!localFile2.exists()) {
			localFile2.mkdirs();
			if (downCount == 0)
				AppHelper.writeFile(localFile1, appType + "," + appId + ","
						+ downCount + ";");
			i = 0;
		} else {
			if (!localFile1.exists()) {
				if (downCount == 0) {
					AppHelper.writeFile(localFile1, appType + "," + appId + ","
							+ downCount + ";");
					return 0;
				}
			} else if (localFile1.exists()) {
				String str1 = AppHelper.readStringFile(localFile1);
				String[] arrayOfString1 = AppHelper.splitString(str1, ";");
				if (arrayOfString1 == null) {
					if (downCount == 0)
						AppHelper.writeFile(localFile1, appType + "," + appId + ","
								+ downCount + ";");
					return 0;
				}
				if (arrayOfString1.length > 0) {
					i = 0;
					int j = 0;
					StringBuffer localStringBuffer = null;
					for (String str2 : arrayOfString1) {
						if (localStringBuffer == null)
							localStringBuffer = new StringBuffer();
						String[] arrayOfString2 = AppHelper.splitString(str2, ",");
						// Entries without exactly three parts are dropped when the file is
						// rewritten.
						if (arrayOfString2.length == 3) {
							String str4 = arrayOfString2[0] + ","
									+ arrayOfString2[1] + ","
									+ arrayOfString2[2] + ";";
							// The entry is matched on type and appId. An empty type never matches.
							if ((appType.equals(arrayOfString2[0]))
									&& (!"".equals(arrayOfString2[0]))
									&& (String.valueOf(appId)
											.equals(arrayOfString2[1]))) {
								j = 1;
								i = Integer.valueOf(arrayOfString2[2]).intValue();
								// The count is only raised by exactly one step. For stored 2 and
								// downCount 3 it becomes 3; for downCount 5 it stays 2.
								if (downCount - i == 1) {
									arrayOfString2[2] = ("" + downCount);
									str4 = arrayOfString2[0] + ","
											+ arrayOfString2[1] + ","
											+ arrayOfString2[2] + ";";
									j = 1;
								}
							}
							localStringBuffer.append(str4);
						}
					}
					if (j == 0) {
						if (localStringBuffer == null)
							localStringBuffer = new StringBuffer();
						if (downCount == 0)
							localStringBuffer.append(appType + "," + appId
									+ "," + downCount + ";");
					}
					// Rewrites every kept entry. The value returned is the old stored count.
					AppHelper.writeFile(localFile1, localStringBuffer
							.toString());
					return i;
				}
			}
			i = 0;
		}
		return i;
	}
}
