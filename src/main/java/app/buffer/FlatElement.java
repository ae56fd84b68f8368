package app.buffer;

import java.nio.ByteBuffer;

/**
 * An element table of the root's vector, positioned by FlatRootTable.getElement.
 */
public final class FlatElement extends FlatTable {
  public FlatElement init(int flatTablePositionLink, ByteBuffer buffer) { initTable(flatTablePositionLink, buffer); return this; }
}
