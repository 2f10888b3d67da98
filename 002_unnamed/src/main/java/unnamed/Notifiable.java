package unnamed;

/**
 * Receives the soft-key command chosen on a popup (alert, text entry) or on the canvas; source is
 * what the command was chosen on.
 */
public interface Notifiable {
    void onCommand(SoftCommand command, Object source);
}
