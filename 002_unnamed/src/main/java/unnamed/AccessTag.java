package unnamed;

/**
 * Tells Path's public record constructor (stream, types, time stamp, tag, marker) apart from the
 * private one it calls; no instance is ever made, so callers pass null.
 */
public final class AccessTag {
    private AccessTag() {
    }
}
