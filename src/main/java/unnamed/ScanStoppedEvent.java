package unnamed;

/**
 * Posted when CleanerActivity stops; the layout controller and the scan screen leave the event bus
 * on it.
 */
public class ScanStoppedEvent {
}
