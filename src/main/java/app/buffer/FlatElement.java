package app.buffer;

import java.nio.ByteBuffer;

/**
 * An element table of the root's vector, positioned by FlatRootTable.getElement.
 */
public final class FlatElement extends FlatTable {
  /**
   * Returns itself, so a caller can position and read in one expression.
   */
  public FlatElement init(int tablePosition, ByteBuffer buffer) { initTable(tablePosition, buffer); return this; }
}
