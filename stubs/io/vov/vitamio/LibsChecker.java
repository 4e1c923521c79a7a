// Stand-in for the Vitamio player library (not served): playback is handed to Android's own
// MediaPlayer and VideoView, so there are no native decoder libraries to unpack first.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/** The platform player needs no set-up, so the caller can always go on playing. */
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
