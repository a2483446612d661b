package unnamed;

/**
 * Posted when the scan screen's exit animation ends; the cleaning overlay takes over.
 */
public class CleaningOverlayEvent {
}
