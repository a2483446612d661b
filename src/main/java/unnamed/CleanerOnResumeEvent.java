package unnamed;

/**
 * Posted when CleanerActivity resumes.
 */
public class CleanerOnResumeEvent {
}
