/*
 * Turns a screen type into a screen object, inflating it into the given parent with a shared
 * LayoutInflater. Each supported type maps to one screen class's factory method, and any other
 * type ends in an IllegalArgumentException.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import me.everything.cleaner.interfaces.ICleanerScreen;
import me.everything.cleaner.ui.screens.AlreadyOptimizedCelebrationScreen;
import me.everything.cleaner.ui.screens.CelebrationScreen;
import me.everything.cleaner.ui.screens.ScanScreen;
import me.everything.cleaner.ui.screens.SignUpScreen;
import me.everything.cleaner.ui.screens.SplashScreen;

public class CleanerScreenFactory {

	private LayoutInflater inflater;

	public CleanerScreenFactory(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public ICleanerScreen createScreen(ViewGroup parent, ICleanerScreen.CleanerScreen screenType) {
		switch (screenType) {
		case SPLASH_SCREEN:
			return SplashScreen.create(inflater, parent);
		case SIGN_UP_SCREEN:
			return SignUpScreen.create(inflater, parent);
		case SCAN_SCREEN:
			return ScanScreen.create(inflater, parent);
		case CELEBRATION_SCREEN:
			return CelebrationScreen.createCelebrationScreen(inflater, parent);
		case ALREADY_OPTIMIZED_CELEBRATION_SCREEN:
			return AlreadyOptimizedCelebrationScreen.createAlreadyOptimizedScreen(inflater, parent);
		// Unlisted types fall out of the switch to the throw below, while a null screenType fails
		// earlier, when the switch reads it.
		default:
		}

		throw new IllegalArgumentException(screenType + " not supported");
	}

	/**
	 * Only screens created after this call use the new inflater.
	 */
	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}
}
