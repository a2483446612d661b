package unnamed;

import me.everything.cleaner.core.LayoutController;

/**
 * Holds the layout state left and the one entered; only the new one has a getter.
 */
public class StatePair {
    private final LayoutController.State oldState;
    private final LayoutController.State newState;

    public StatePair(LayoutController.State oldState, LayoutController.State newState) {
        this.newState = newState;
        this.oldState = oldState;
    }

    public LayoutController.State getNewState() {
        return newState;
    }
}
