package unnamed;

/**
 * Posted when the cleaning overlay's entry animation ends.
 */
public class OverlayClosedEvent {
}
