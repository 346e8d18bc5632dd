/*
 * Reads a FlatBuffers root table from a little-endian buffer and exposes an int field in slot 4
 * and a vector of tables in slot 6, giving 0 or null when a field is absent.
 */
package flatbuffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FlatBufferRootTable extends FlatBufferTable {

    public static FlatBufferRootTable getRootAs(ByteBuffer bb) { return getRootAs(bb, new FlatBufferRootTable()); }
    public static FlatBufferRootTable getRootAs(ByteBuffer bb, FlatBufferRootTable obj) {
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The first int at the buffer's position is the root table's offset relative to that
        // position; a stored 12 at position 0 puts the table at 12.
        return (obj.initAt(bb.getInt(bb.position()) + bb.position(), bb));
    }
    
    public FlatBufferRootTable initAt(int position, ByteBuffer buffer) { this.initOffset(position, buffer); return this; }
    
    public void initOffset(int offset, ByteBuffer buffer) {
        this.init(offset, buffer);
    }

    // field at vtable slot 6 is a vector of tables
    public FlatBufferElement getTableElement(FlatBufferElement obj, int j) {
        int o = this.getVtableOffset(6);
        // Each vector element is a 4-byte relative offset, and indirect turns element j into the
        // absolute start of its table.
        return o != 0 ? obj.initAt(indirect(vector(o) + j * 4), bb) : null;
    }

    public int getIndirectValue() {
        int o = this.getVtableOffset(6);
        return o != 0 ? getIndirectInt(o) : 0;
    }

    public int getStoredValue() {
        int o = this.getVtableOffset(4);
        return o != 0 ? bb.getInt(o + offset) : 0;
    }

}
