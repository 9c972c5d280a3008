/*
 * Gives random-access, big-endian reads over a file of any size by mapping it as a series of
 * read-only segments. Each segment starts one segment size after the previous one and extends by
 * an overlap past that border. A single long cursor is the only read position: each primitive read
 * splits it into a segment index and an offset, reads absolutely at that offset, then advances it
 * by the value's width. seek sets the cursor directly, and hasRemaining and remaining compare it
 * with the file length.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 
 * A file reader for large files. The file is mapped into read-only segments that overlap
 * by a few bytes, so that values crossing a segment border can still be read from one segment.
 * 
 * This class implements the ByteReader interface, mimicking the behaviour of reading from a
 * ByteBuffer, while using MappedByteBuffer as its backend.
 */
public class MappedFileReader implements ByteReader {
	private final int segmentSize;
	private final int overlap;
	private final long length;
	private final ByteBuffer[] buffers;
	private long cursor;

	private MappedFileReader(File file, int segmentSize, int overlap) throws IOException {
		this.segmentSize = segmentSize;
		this.overlap = overlap;
		length = file.length();
		// For a 2.5 GiB file with 1 GiB segments this gives 3 mappings, at offsets 0, 1 GiB and 2
		// GiB; the extra one holds the tail after the last full segment.
		int bufferCount = (int) (length / this.segmentSize) + 1;
		buffers = new ByteBuffer[bufferCount];
		FileInputStream fis = new FileInputStream(file);
		try {
			long offset = 0;
			for (int i = 0; i < bufferCount; i++) {
				// Each mapping takes segment size plus overlap bytes, clipped at end of file, so
				// the final 0.5 GiB segment in the example above is mapped with no overlap.
				long size = Math.min(length - offset, this.segmentSize + this.overlap);
				buffers[i] = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, offset, size);
				buffers[i].order(ByteReader.order);
				offset += this.segmentSize;
			}
			cursor = 0;
		} finally {
			// Closing the stream does not undo the mappings, which stay valid after their channel
			// is closed.
			fis.close();
		}
	}

	private int segmentIndex() {
		return (int) (cursor / segmentSize);
	}

	private int segmentOffset() {
		return (int) (cursor % segmentSize);
	}

	@Override
	public void readBytes(byte[] buf, int offset, int length) {
		cursor += offset;
		int segmentIndex = segmentIndex();
		((Buffer) buffers[segmentIndex]).position(segmentOffset());

		if (buf.length <= buffers[segmentIndex].remaining()) {
			buffers[segmentIndex].get(buf, 0, buf.length);
		} else {
			int bytesCopied = segmentSize - buffers[segmentIndex].position();
			buffers[segmentIndex].get(buf, 0, bytesCopied);

			int remaining = Math.min(length - bytesCopied, buf.length - bytesCopied);
			int segmentCount = (remaining + segmentSize - 1) / segmentSize;
			for (int i = 0; i < segmentCount; i++) {
				int n = Math.min(remaining, segmentSize);
				((Buffer) buffers[segmentIndex + 1 + i]).position(0);
				buffers[segmentIndex + 1 + i].get(buf, bytesCopied, n);
				bytesCopied += n;
				remaining -= n;
			}
		}
		cursor += Math.min(buf.length, length);
	}

	@Override
	public long position() {
		return cursor;
	}

	@Override
	public char readChar() {
		// A value that starts in the last few bytes before a segment border is read from the
		// overlap of the current mapping, so no primitive read has to span two buffers.
		char value = buffers[segmentIndex()].getChar(segmentOffset());
		cursor += 2;
		return value;
	}

	@Override
	public boolean hasRemaining() {
		return cursor < length;
	}

	@Override
	public float readFloat() {
		float value = buffers[segmentIndex()].getFloat(segmentOffset());
		cursor += 4;
		return value;
	}

	@Override
	public long remaining() {
		return length - cursor;
	}

	@Override
	public void read(byte[] buf) {
		int segmentIndex = segmentIndex();
		((Buffer) buffers[segmentIndex]).position(segmentOffset());
		if (buf.length <= buffers[segmentIndex].remaining()) {
			buffers[segmentIndex].get(buf, 0, buf.length);
		} else {
			// Copies only up to the segment border, not to the end of the overlap, then takes the
			// rest from the start of the next mapping, which begins exactly at that border.
			int n = segmentSize - buffers[segmentIndex].position();
			buffers[segmentIndex].get(buf, 0, n);
			((Buffer) buffers[segmentIndex + 1]).position(0);
			buffers[segmentIndex + 1].get(buf, n, buf.length - n);
		}
		cursor += buf.length;
	}

	@Override
	public byte readByte() {
		byte value = buffers[segmentIndex()].get(segmentOffset());
		cursor += 1;
		return value;
	}

	@Override
	public int readInt() {
		int value = buffers[segmentIndex()].getInt(segmentOffset());
		cursor += 4;
		return value;
	}

	@Override
	public long readLong() {
		long value = buffers[segmentIndex()].getLong(segmentOffset());
		cursor += 8;
		return value;
	}

	@Override
	public short readShort() {
		short value = buffers[segmentIndex()].getShort(segmentOffset());
		cursor += 2;
		return value;
	}

	@Override
	public double readDouble() {
		double value = buffers[segmentIndex()].getDouble(segmentOffset());
		cursor += 8;
		return value;
	}

	public MappedFileReader(File file) throws IOException {
		// An overlap of 1024 bytes covers every primitive width, which is at most 8 bytes.
		this(file, 1024 * 1024 * 1024, 1024);
	}

	@Override
	public void seek(long position) {
		cursor = position;
	}

}
