package com.velreren.qyapm.agent.android.monitor.oomtracker.reader;

import java.nio.ByteOrder;

/**
 * Interface for reading data from a particular position in a file
 */
public interface ByteReader {
	
	/**
	 * Byte order for every multi-byte read; implementations set their buffers to it, so all values
	 * are read big-endian.
	 */
	static final ByteOrder order = ByteOrder.BIG_ENDIAN; 

	void seek(long position);

	long position();

	char readChar();

	boolean hasRemaining();

	float readFloat();

	long remaining();

	void read(byte[] buf);
	
	void readBytes(byte[] buf, int offset, int length);

	byte readByte();

	int readInt();

	long readLong();

	short readShort();

	double readDouble();
}
