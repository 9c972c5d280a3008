/*
 * Copies a short index array into a direct, native-order buffer rewound to position 0. It keeps
 * the index count and stride that come with it.
 */
package org.velreren.basecore.widget.depthimage.mesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class IndexBuffer
{
    public int count;
    public int stride;
    public ShortBuffer buffer;

    public IndexBuffer(short[] array, int count, int stride)
    {
        this.count = count;
        // Each short takes two bytes. count and stride are stored exactly as given and are not
        // checked against the array length.
        ShortBuffer sindexbuffer = ByteBuffer.allocateDirect(array.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        sindexbuffer.position(0);
        sindexbuffer.put(array);
        sindexbuffer.position(0);
        buffer = sindexbuffer;
        this.stride = stride;
    }
}
