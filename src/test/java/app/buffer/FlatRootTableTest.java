package app.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class FlatRootTableTest
{
    @Test
    public void readsIdCountAndElements()
    {
        // Every offset is written by hand; the buffer is 60 bytes, ending just past the last
        // vtable at 56.
        ByteBuffer b = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, 12);                                  // root table at 12
        b.putShort(4, (short)8).putShort(6, (short)12);   // vtable: its length, the table's
        b.putShort(8, (short)4).putShort(10, (short)8);   // field 4 at +4, field 6 at +8
        b.putInt(12, 8);                                  // table: its vtable 8 bytes back
        b.putInt(16, 42);                                 // id
        b.putInt(20, 8);                                  // vector at 28
        // Element offsets count from their own slot: 32 + 8 = 40 and 36 + 12 = 48.
        b.putInt(28, 2).putInt(32, 8).putInt(36, 12);     // two elements, at 40 and 48
        // A table's vtable lies at its position minus this value: 40 - (-16) = 56 and 48 - (-8) =
        // 56.
        b.putInt(40, -16).putInt(48, -8);                 // elements: their vtable at 56
        b.putShort(56, (short)4).putShort(58, (short)8);  // vtable of no fields

        FlatRootTable root = FlatRootTable.getRootAs(b);
        assertEquals(42, root.getId());
        assertEquals(2, root.getElementCount());
        assertEquals(40, root.getElement(new FlatElement(), 0).position);
        assertEquals(48, root.getElement(new FlatElement(), 1).position);
    }

    @Test
    public void absentFieldsReadAsZero()
    {
        ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        // The root at 8 has its vtable at 8 - 4 = 4, whose length of 4 leaves room for no field
        // slots.
        b.putInt(0, 8).putShort(4, (short)4).putShort(6, (short)8).putInt(8, 4);  // a table with no fields

        FlatRootTable root = FlatRootTable.getRootAs(b);
        assertEquals(0, root.getId());
        assertEquals(0, root.getElementCount());
        // With no vector, an element read gives null rather than an element.
        assertNull(root.getElement(new FlatElement(), 0));
    }
}
