/*
 * Contract for objects that save and restore state through data streams and report selection,
 * focus and item count.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Storable {
    void writeState(DataOutput output) throws IOException;

    boolean readState(DataInput input) throws IOException;

    boolean isSelectable();

    boolean isFocusable();

    int getItemCount();
}
