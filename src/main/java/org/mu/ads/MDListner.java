/*
 * Receives ad-shown, ad-closed and app-installed events, the install event carrying the record
 * key.
 */
package org.mu.ads;

public  interface MDListner {
	public void onMDShow();
	public void onInstanll(int id);
	public void onMDClose();
}
