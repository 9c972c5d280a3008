/*
 * Wraps a float buffer of vertex data and creates direct, native-order float buffers for graphics
 * use.
 */
package org.velreren.basecore.widget.depthimage.mesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffer
{
    FloatBuffer buffer;

    public VertexBuffer(FloatBuffer buffer, float sx, float sy, float sz)
    {
        this.buffer = buffer;
    }

    public FloatBuffer getBuffer()
    {
        return buffer;
    }

    public static FloatBuffer fromArray(float[] array)
    {
        // Each float takes four bytes. The position is left after the data, so a reader must
        // rewind it first.
        FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.position(0);
        buffer.put(array);
        return buffer;
    }

    public static FloatBuffer allocate(int maxNumVertices)
    {
        // The resulting capacity is maxNumVertices floats, not maxNumVertices vertices.
        return ByteBuffer.allocateDirect(maxNumVertices * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
