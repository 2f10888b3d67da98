/*
 * Reads at most a set number of bytes from another stream through a buffer of up to 4096 bytes.
 * Each read first calls ensureData, which refills only an emptied buffer and never asks the source
 * for more than the bytes still allowed, so the limit cannot be overshot.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream
{
  private int remaining;
  private byte[] buffer;
  private int pos;
  private int count;
  private InputStream source;

  public final int read(byte[] b, int off, int len)
    throws IOException
  {
    if (ensureData()) {
      // With len 100 and 30 bytes buffered, 30 are copied and the next call refills.
      int copied = Math.min(len, this.count - this.pos);
      System.arraycopy(this.buffer, this.pos, b, off, copied);
      this.pos += copied;
      this.remaining -= copied;
      return copied;
    }
    return -1;
  }

  public final int read() throws IOException {
    if (ensureData()) {
      this.remaining -= 1;
      return this.buffer[(this.pos++)] & 0xFF;
    }
    return -1;
  }

  // Refills the buffer when it is used up; false once the limit or the source's end is reached.
  private boolean ensureData() throws IOException {
    if (this.remaining > 0) {
      if (this.pos >= this.count) {
        this.count = this.source.read(this.buffer, 0, Math.min(this.remaining, this.buffer.length));
        if (this.count <= 0) {
          // Every later read now returns -1 without touching the source.
          this.remaining = 0;
          return false;
        }
        this.pos = 0;
      }
      return true;
    }
    return false;
  }

  public LimitedInputStream(InputStream source, int remaining) {
    this.source = source;
    this.remaining = remaining;
    this.buffer = new byte[Math.min(remaining, 4096)];
  }

  public final int available() {
    return this.count - this.pos;
  }
}
