package app.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table read from a little-endian buffer: field 4 holds an id,
 * field 6 a vector of element tables.
 */
public final class FlatRootTable extends FlatTable {
  public static FlatRootTable getRootAs(ByteBuffer buffer) {
    return getRootAs(buffer, new FlatRootTable());
  }

  /**
   * Sets little-endian order on the caller's buffer. The root offset is read at the buffer's
   * position and is relative to it.
   */
  public static FlatRootTable getRootAs(ByteBuffer buffer, FlatRootTable obj) {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return obj.init(buffer.getInt(buffer.position()) + buffer.position(), buffer);
  }

  public FlatRootTable init(int tablePosition, ByteBuffer buffer) { this.initInPlace(tablePosition, buffer); return this; }
  public void initInPlace(int tablePosition, ByteBuffer buffer) { initTable(tablePosition, buffer); }
  public FlatElement getElement(FlatElement obj, int j) {
    int o = getFieldOffset(6);
    // Each vector entry is a 4-byte offset relative to its own slot; for j = 2 the slot is
    // vectorStart(o) + 8.
    return o != 0 ? obj.init(indirect(vectorStart(o) + j * 4), buffer) : null;
  }
  /**
   * Returns 0 when the field is absent, the same as a stored 0.
   */
  public int getId() { int o = getFieldOffset(4); return o != 0 ? buffer.getInt(o + position) : 0; }
  public int getElementCount() { int o = getFieldOffset(6); return o != 0 ? vectorLength(o) : 0; }
}
