package unnamed;

/**
 * Posted when an app row is ticked or unticked.
 */
public class AppSelectionChangedEvent {
}
