/*
 * Plain record mirroring one row of the download table; totalSize starts at -1 until a total is
 * learned.
 */
package org.fz.ui.download;

class DownloadInfo {
	public String url;
	public String file;
	public int state;
	public int size;
	public int totalSize = -1;
	public String fileName;
	public String networkInfo;
	public int downloadMode;
	public String eTag;
	public long createTime;

	public DownloadInfo() {
	}
	
	@Override
	public String toString() {
		return "["+url +" "+ file +" "+ state +" "+size +" "+ totalSize + "  " +fileName+  "  " + networkInfo +" " + eTag + " " + createTime +"]";
	}
}
