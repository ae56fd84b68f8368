/*
 * Base for reading tables from a flat binary buffer. initTable stores the table position and finds
 * its vtable by subtracting the int stored at that position. The other helpers then resolve field
 * slots, relative offsets and vectors, so initTable must run first.
 */
package app.buffer;

import java.nio.ByteBuffer;

public class FlatTable {
  public FlatTable() {FlatVersion.check();}
  protected ByteBuffer buffer;
  protected int position;

  private int vtableStart;
  private int vtableLength;

  protected void initTable(int tablePosition, ByteBuffer tableBuffer) {
    buffer = tableBuffer;
    if (buffer != null) {
      position = tablePosition;
      vtableStart = position - buffer.getInt(position);
      vtableLength = buffer.getShort(vtableStart);
    } else {
      this.position = 0;
      this.vtableStart = 0;
      this.vtableLength = 0;
    }
  }

  protected int indirect(int offset) { return offset + buffer.getInt(offset); }
  protected int vectorStart(int offset) { return offset + position + buffer.getInt(offset + position) + 4; }
  /**
   * A slot at or past the vtable's length reads as 0, which callers treat as an absent field and
   * so use a default.
   */
  protected int getFieldOffset(int vtableOffset) { return vtableOffset < vtableLength ? buffer.getShort(vtableStart + vtableOffset) : 0; }
  protected int vectorLength(int offset) { return buffer.getInt(buffer.getInt(offset + position) + offset + position);}
}
