package org.fz.download;

/**
 * Told which thumbnail of an ImageGridView was tapped.
 */
interface OnImageSelectedListener {
	/**
	 * index is the position of the tapped thumbnail in the grid.
	 */
	void onImageSelected(int index);
}
