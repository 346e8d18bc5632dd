/*
 * Base for FlatBuffers table readers: init locates a table's vtable, and subclasses turn vtable
 * slots into absolute buffer positions through getVtableOffset, vector, indirect and
 * getIndirectInt.
 */
package flatbuffers;

import java.nio.ByteBuffer;

public abstract class FlatBufferTable {
    
    public int offset;
    public int vtable;
    public int vtableLength;
    public ByteBuffer bb;
    
    public FlatBufferDefaults sharedInstance = FlatBufferDefaults.getDefault();

    public int indirect(int offset) { return offset + bb.getInt(offset); }

    public int getVtableOffset(int vtableOffset) { return vtableOffset < vtableLength ? bb.getShort(vtable + vtableOffset) : 0; }

    public void init(int offset, ByteBuffer byteBuffer) {
        this.bb = byteBuffer;

        if(byteBuffer != null) {
            this.offset = offset;
            // A table begins with a signed offset back to its vtable, and the vtable's first short
            // holds its own length in bytes.
            this.vtable = offset - byteBuffer.getInt(offset);
            this.vtableLength = bb.getShort(vtable);
        }else {
            this.offset = 0;
            this.vtable = 0;
            this.vtableLength  = 0;
        }
    }

    public int vector(int offset) {
        offset += this.offset;
        // With the table at 100, field offset 8 and 20 stored at 108, the result is 108 + 20 + 4 =
        // 132, which skips the vector's length prefix.
        return offset + bb.getInt(offset) + 4;
    }

    public int getIndirectInt(int offset) {
        offset += this.offset;
        return this.bb.getInt(offset += this.bb.getInt(offset));
    }

}
