package unnamed;

/**
 * A street-view neighbour: the heading towards it (16-bit angle, 65536 a full turn) and the id of
 * its panorama.
 */
public final class PanoramaLink {
    public final int heading;
    public final String name;

    public PanoramaLink(int heading, String name) {
        this.heading = heading;
        this.name = name;
    }
}
