package unnamed;

import me.everything.cleaner.core.LayoutController;

/**
 * Holds two layout states in a fixed order; only the second one has a getter.
 */
public class StatePair {
    private final LayoutController.State first;
    private final LayoutController.State second;

    public StatePair(LayoutController.State first, LayoutController.State second) {
        this.second = second;
        this.first = first;
    }

    public LayoutController.State getSecond() {
        return second;
    }
}
