/*
 * Keeps a small record file per app id on external storage holding "type,id,count;" entries;
 * updateRecord adds or updates the entry for one type and id and returns the count that was stored
 * before.
 */
package org.fz.download;

import android.os.Environment;

import java.io.File;

public class DownloadRecord {
	// Records are stored as "type,id,count;" entries
	public static int updateRecord(String appType, int appId, int downCount) {
		File recordFile = new File(Environment.getExternalStorageDirectory(),
				AppHelper.getFolderName(2) + appId + Constants.RECORD_FILE_SUFFIX);
		File folder = recordFile.getParentFile();
		int oldCount;
		if (!folder.exists()) {
			folder.mkdirs();
			if (downCount == 0)
				AppHelper.writeFile(recordFile, appType + "," + appId + ","
						+ downCount + ";");
			oldCount = 0;
		} else {
			if (!recordFile.exists()) {
				if (downCount == 0) {
					AppHelper.writeFile(recordFile, appType + "," + appId + ","
							+ downCount + ";");
					return 0;
				}
			} else if (recordFile.exists()) {
				String content = AppHelper.readStringFile(recordFile);
				String[] entries = AppHelper.splitString(content, ";");
				if (entries == null) {
					if (downCount == 0)
						AppHelper.writeFile(recordFile, appType + "," + appId + ","
								+ downCount + ";");
					return 0;
				}
				if (entries.length > 0) {
					oldCount = 0;
					int found = 0;
					StringBuffer buffer = null;
					for (String entry : entries) {
						if (buffer == null)
							buffer = new StringBuffer();
						String[] parts = AppHelper.splitString(entry, ",");
						// Entries that do not split into exactly three parts are left out of the
						// rewritten file.
						if (parts.length == 3) {
							String line = parts[0] + ","
									+ parts[1] + ","
									+ parts[2] + ";";
							// A match needs the same non-empty type and the same id written as
							// decimal text.
							if ((appType.equals(parts[0]))
									&& (!"".equals(parts[0]))
									&& (String.valueOf(appId)
											.equals(parts[1]))) {
								found = 1;
								oldCount = Integer.parseInt(parts[2]);
								if (downCount - oldCount == 1) {
									parts[2] = ("" + downCount);
									line = parts[0] + ","
											+ parts[1] + ","
											+ parts[2] + ";";
									found = 1;
								}
							}
							buffer.append(line);
						}
					}
					if (found == 0) {
						if (buffer == null)
							buffer = new StringBuffer();
						if (downCount == 0)
							buffer.append(appType + "," + appId
									+ "," + downCount + ";");
					}
					// The whole file is rewritten from the buffer even when nothing changed.
					AppHelper.writeFile(recordFile, buffer
							.toString());
					return oldCount;
				}
			}
			oldCount = 0;
		}
		return oldCount;
	}
}
