package unnamed;

/**
 * Posted when the network is back, so a daily report held back offline can go out.
 */
public class TimeEvent {
}
