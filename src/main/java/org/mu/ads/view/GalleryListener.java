package org.mu.ads.view;

/**
 * Opens the full-screen gallery at a screenshot, and closes it (true when it was open).
 */
public interface GalleryListener {
	void showGallery(int index);

	boolean hideGallery();
}
