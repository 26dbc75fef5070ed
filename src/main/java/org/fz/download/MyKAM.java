package org.fz.download;

/**
 * The sprite SDK's manager: which screen a sprite tap opens, and whether the clean-up target
 * (FloatingSprite 1) is offered.
 */
public class MyKAM {
	/** the screen a sprite tap opens */
	public static Class mBActivity = MyKAActivity.class;
	private static MyKAM instance;

	public static synchronized MyKAM getInstance() {
		if (instance == null) {
			instance = new MyKAM();
		}
		return instance;
	}

	/**
	 * True when the clean-up is switched off: the sprite settings from the server ("m", enabled)
	 * turn it on; before any settings have arrived it stays off.
	 */
	public boolean getCloseClearRAM() {
		// The stored settings are read at each call, so newly arrived settings take effect at
		// once.
		return !AppHelper.loadNotifyConfig(FloatingSpriteView.appContext).enabled;
	}
}
