package unnamed;

/**
 * Posted when a scan leaves no app to stop.
 */
public class NoAppsToStopEvent {
}
