package unnamed;

/**
 * Posted when CleanerActivity pauses; screens close their open dialogs on it.
 */
public class DismissDialogEvent {
}
