package de.brirovio.unrar.b;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that only reads a given range of an underlying source.
 */
public class d extends InputStream {

  // underlying source
  private a source;
  // start offset
  private final long startOffset;
  // end offset (exclusive)
  private final long endOffset;
  // current position
  private long position;

  /**
   * Creates a new stream that reads from <code>source</code> only in the range
   * [<code>startOffset</code>,<code>endOffset</code>).
   */
  public d(a source, long startOffset, long endOffset) throws IOException {
    this.source = source;
    this.startOffset = startOffset;
    this.position = startOffset;
    this.endOffset = endOffset;
    source.a(position);
  }

  @Override
  public int read() throws IOException {
    int returnValue;

    // At the end offset, -1 is returned without reading the source.
    if (position == endOffset) {
      returnValue = -1;
    } else {
      returnValue = source.read();
      ++position;
    }

    return returnValue;
  }

  @Override
  public int read(final byte[] buffer, final int off, final int len) throws IOException {
    int returnValue;

    // A zero-length request returns 0 even at the end, as InputStream requires.
    if (len == 0) {
      returnValue = 0;
    } else if (position == endOffset) {
      returnValue = -1;
    } else {
      // Capping at the bytes left keeps reads inside the range. With 3 bytes left, a request for
      // 10 reads at most 3.
      returnValue = source.read(buffer, off, (int)Math.min(len, endOffset - position));
      position += returnValue;
    }

    return returnValue;
  }

  @Override
  public int read(final byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

}
