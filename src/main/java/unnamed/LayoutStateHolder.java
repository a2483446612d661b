/*
 * Holds one layout controller state, read through getState.
 */
package unnamed;

import me.everything.cleaner.core.LayoutController;

public class LayoutStateHolder {
	private LayoutController.State state;

	public LayoutController.State getState() {
		return state;
	}
}
