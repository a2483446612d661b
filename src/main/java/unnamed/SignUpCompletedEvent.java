package unnamed;

/**
 * Posted when the user confirms the sign-up step.
 */
public class SignUpCompletedEvent {
}
