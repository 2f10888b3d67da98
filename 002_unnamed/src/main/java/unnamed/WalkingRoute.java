/*
 * A Route that writes itself as a length-prefixed block: an int size taken from createBuffer(2),
 * then that buffer's bytes. It reports a fixed spacing of 1 and a label offset of 0.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public final class WalkingRoute extends Route {

  public WalkingRoute(final Sink buffer) {
    super(buffer);
  }

  public WalkingRoute(final ResultItem target) {
    super(target);
  }

  public final void writeTo(final DataOutput out) throws IOException {
    final MessageBuffer p = createBuffer(2);
    out.writeInt(p.size());
    p.writeTo((OutputStream) out);
  }

  public final int getSpacing() {
    return 1;
  }

  public final int getLabelOffset() {
    return 0;
  }
}
