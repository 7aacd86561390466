package com.eltevia.bluelink_c.ui.widget.zoomimageview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Set the behaviour of the image after the scale ends.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AutoResetMode {
	/**
	 * Keep the zoom of the image like the user leaves it
	 */
	int NEVER = 3;

	/**
	 * Reset only if the minimum zoom is not reached, keeping the translation as best as possible. If an image is zoomed
	 * less than its original dimensions, reset the zoom to the minimum
	 */
	int UNDER = 0;

	/**
	 * Reset only the zoom if the maximum zoom is reached, keeping the translation as is
	 */
	int OVER = 1;

	/**
	 * Reset always the zoom and translation to the minimum zoom and the default position
	 */
	int ALWAYS = 2;

	class Parser
	{
		/**
		 * Maps a raw int to a mode constant. Values 0 to 3 map to their matching constant.
		 */
		public static
		@AutoResetMode int fromInt(int i) {
			switch (i)
			{
				case 0:
					return UNDER;
				case 1:
					return OVER;
				case 2:
					return ALWAYS;
				case 3:
					return NEVER;
				// Any other value, including a negative one, falls back to UNDER.
				default:
					return UNDER;
			}
		}
	}
}
