/*
 * Keeps a ByteArrayOutputStream's backing array on loan from a shared pool: taken at construction,
 * swapped for a larger pooled one when writes outgrow it, and handed back on close.
 */
package org.velreren.net.toolbox;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose buffer comes from, and goes back to, a {@link ByteArrayPool}.
 */
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    private static final int DEFAULT_SIZE = 256;

    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        buf = pool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    @Override
    public void close() {
        pool.returnBuf(buf);
        buf = null;
    }

    @Override
    public void finalize() {
        pool.returnBuf(buf);
    }

    private void expand(int i) {
        if (count + i <= buf.length) {
            return;
        }
        // Asks for twice the needed length to leave room for later writes: with 200 bytes held in
        // a 256-byte buffer, writing 100 more requests 600.
        byte[] newbuf = pool.getBuf((count + i) * 2);
        System.arraycopy(buf, 0, newbuf, 0, count);
        pool.returnBuf(buf);
        buf = newbuf;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        expand(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        expand(1);
        super.write(oneByte);
    }
}
