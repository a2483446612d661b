package unnamed;

/**
 * Posted when the scan animation has finished.
 */
public class ScanAnimationFinishedEvent {
}
