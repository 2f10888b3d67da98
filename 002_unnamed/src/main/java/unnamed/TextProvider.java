package unnamed;

/**
 * Single source of a text string.
 */
public interface TextProvider {
    String getText();
}
