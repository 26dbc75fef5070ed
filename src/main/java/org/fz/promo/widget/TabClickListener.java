package org.fz.promo.widget;

import android.view.View;

/**
 * A tab's text is tagged with the tab's index (ScrollTabBar.createTab): the tap selects that tab
 * and shows the page of the same index.
 */
class TabClickListener implements View.OnClickListener {
	final ScrollTabBar owner;

	TabClickListener(ScrollTabBar scrollTabBar) {
		this.owner = scrollTabBar;
	}

	@Override
	public void onClick(View v) {
		// The tag must be the Integer set by createTab; a view without a tag throws here.
		int id = ((Integer) v.getTag()).intValue();
		owner.selectTab(id);
		if (owner.listener != null) {
			owner.listener.showPage(id);
		}
	}
}
