package org.fz.promo;

/**
 * Keys of the promo widgets' two looks; ScrollTabBar picks one by FloatingSpriteView.styleMode.
 */
public class Constants {
	public static final String STYLE_DEFAULT = "default";
	public static final String STYLE_ALTERNATE = "alternate";
}
