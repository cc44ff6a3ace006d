package com.lanreren.util.collection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A minimal buffered InputStream wrapper.
 * 
 * It is not thread safe.
 * 
 */
public final class FastInputStream extends InputStream
{
  /**
   * The {@code InputStream} to read from.
   */
  private InputStream   in;

  /**
   * Buffered bytes.
   */
  private byte[]        buffer;

  /**
   * The index of the next character to read from the input buffer. This value should always be nonnegative and not
   * larger than the value of {@code count}. The next byte to be read from the input buffer <code> buffer</code> will be
   * {@code buffer[pos]} .
   */
  private int           pos;

  /**
   * The number of bytes currently available in the input buffer {@code buffer}, filled.
   */
  private int           count;

  /**
   * Uses a 4096-byte buffer.
   */
  public FastInputStream(InputStream in)

  {
    this.in = in;
    this.buffer = new byte[4096];
  }

  /**
   * Uses a buffer of the given size.
   */
  public FastInputStream(FileInputStream fileInputStream, int bytes)
  {
    in = fileInputStream;
    buffer = new byte[bytes];
  }

  @Override
  public final int read() throws IOException
  {
    // pos equal to count means the buffer is drained. After end of input count stays -1, and each
    // further call asks the underlying stream again.
    if (pos >= count)
    {
      pos = 0;
      count = in.read(buffer);
      if (count < 0)
        return -1;
    }

    // Masking maps the signed byte to 0..255, keeping -1 free to mean end of input.
    return buffer[pos++] & 0xff;
  }

  @Override
  public final int read(byte[] data, int off, int len) throws IOException
  {
    assert off >= 0;
    assert off <= data.length;
    assert len >= 0;
    assert off + len <= data.length;
    assert off + len >= 0; // check overflow
    // A zero length returns 0 even at end of input. Once count is -1, every later call returns -1
    // without touching the underlying stream.
    if (len == 0)
      return 0;

    // Are there buffered bytes available?
    if (count == -1)
      return -1; // nope, and no more available

    // count is greatest # that can be read, buffer.length
    int bytesWhichCanBeReadFromBuffer = count - pos;
    assert count >= pos;
    // Buffered bytes are handed out first, and the rest is read either straight into data or
    // through a refill. With 10 bytes buffered and a 4096-byte buffer, len 5000 leaves next at
    // 4990, which bypasses the buffer.
    if (bytesWhichCanBeReadFromBuffer > 0)
    {
      // Bytes Available >= 1

      if (len <= bytesWhichCanBeReadFromBuffer)
      {
        // read all the bytes from the buffer
        System.arraycopy(buffer, pos, data, off, len);
        pos += len;

        // did not touch { count } here
        return len;
      }

      // read remaining bytes in the buffer
      System.arraycopy(buffer, pos, data, off, bytesWhichCanBeReadFromBuffer);
    }

    // bytes for next read
    // buffer ran short, bytes available < len
    int next = len - bytesWhichCanBeReadFromBuffer;

    // if true, the remaining request does not fit in the buffer
    if (next >= buffer.length)
    {

      // read directly into the caller's buffer
      count = in.read(data, off + bytesWhichCanBeReadFromBuffer, next);
      if (count <= 0 && bytesWhichCanBeReadFromBuffer == 0)
      {
        return -1;
      }

      // Marks the internal buffer as empty, since the bytes just read went only to the caller.
      pos = count;

      // A short count is allowed, so callers must loop to get the full length.
      return bytesWhichCanBeReadFromBuffer + Math.max(count, 0);
    }

    // fill the local read buffer
    count = in.read(buffer);

    // input source was greater than the requested size
    if (count > next)
    {
      // Bytes beyond next stay buffered for the next call. A refill of 4096 for a next of 40
      // leaves pos at 40.
      System.arraycopy(buffer, 0, data, off + bytesWhichCanBeReadFromBuffer, next);
      pos = next;
      assert len == next + bytesWhichCanBeReadFromBuffer;
      return len;
    }

    // End of input after a partial copy still returns the copied bytes; the -1 comes on the next
    // call.
    if (count <= 0)
    {
      // End of input
      if (bytesWhichCanBeReadFromBuffer == 0)
        return -1;
      return bytesWhichCanBeReadFromBuffer;
    }

    if (count <= next)
    {
      // input returned no more than the requested bytes
      System.arraycopy(buffer, 0, data, off + bytesWhichCanBeReadFromBuffer, count);
      pos = count;
      return bytesWhichCanBeReadFromBuffer + count;
    }

    // not reached
    pos = count;
    return -1;
  }

  @Override
  public final long skip(long bytesToSkip) throws IOException
  {
    // Nothing was asked, or end of input was already reached, so nothing is skipped.
    if (bytesToSkip == 0 || count == -1)
      return 0;

    int bytesWhichCanBeSkippedInBuffer = count - pos;
    assert count >= pos;
    if (bytesWhichCanBeSkippedInBuffer > 0)
    {
      if (bytesToSkip <= bytesWhichCanBeSkippedInBuffer)
      {
        // skip part of the buffer
        pos += (int) (bytesToSkip);

        // did not touch { count } here
        return (int) (bytesToSkip);
      }
      // else the buffered source does not have enough
    }

    // bytes for next read
    // buffer ran short, bytes available < bytesToSkip
    long next = bytesToSkip - bytesWhichCanBeSkippedInBuffer;

    // if true, the remaining request does not fit in the buffer
    if (next >= buffer.length)
    {

      // skip directly in the underlying stream
      count = (int) in.skip(next);
      if (count <= 0 && bytesWhichCanBeSkippedInBuffer == 0)
      {
        return -1;
      }

      // As in read, the buffer counts as empty after a skip done by the underlying stream.
      pos = count;

      return bytesWhichCanBeSkippedInBuffer + count;
    }

    // fill the local read buffer
    count = in.read(buffer);

    // input source was greater than the requested size
    if (count > next)
    {
      pos = (int) next;
      assert (int) (bytesToSkip) == next + bytesWhichCanBeSkippedInBuffer;
      return (int) (bytesToSkip);
    }

    if (count <= 0)
    {
      // End of input
      if (bytesWhichCanBeSkippedInBuffer == 0)
        return -1;
      return bytesWhichCanBeSkippedInBuffer;
    }

    if (count <= next)
    {
      // input returned no more than the requested bytes
      pos = count;
      return bytesWhichCanBeSkippedInBuffer + count;
    }

    // not reached
    pos = count;
    return -1;
  }

  @Override
  public final void close() throws IOException
  {
    if (in != null)
    {
      in.close();
      in = null;
    }

    // A count of -1 makes read(byte[]), skip and available report end of input after close.
    count = -1;
    pos = 0;
    buffer = null;
  }

  @Override
  public final int available() throws IOException
  {
    // Unread buffered bytes are added to what the underlying stream reports.
    return count != -1 ? in.available() + count - pos : 0;
  }
}
