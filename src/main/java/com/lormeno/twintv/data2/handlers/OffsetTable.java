/*
 * Reads a guide table from a stream into in-memory row offsets plus a cache file on disk, then
 * serves rows from that file on demand. load reads a row count, a column count and one start
 * offset per row plus an end entry, removes the header row when the header mode asks for it, and
 * copies the rest of the stream into the cache directory; a RandomAccessFile on that copy backs
 * all later reads. Each row holds columnCount cells, each ending in '\n'; fillOffsets finds the
 * cell bounds, and the getters decode cells from them. Every file read locks this object, because
 * seek and read share one file position.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.async.EpgConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public final class OffsetTable implements GuideTable {

	/**
	 * Number of data rows; it drops by one once the header row is removed.
	 */
	private int	rowCount;
	private int	columnCount;
	private TableKind tableKind;
	private HeaderMode headerMode;
	/**
	 * Byte length of all data rows, from the first data row's start to the last row's end.
	 */
	private int dataSize;

	/**
	 * Start of each row plus one final end entry, in stream positions; subtracting offsets[0]
	 * gives the position in the cache file, whose byte 0 is the first data row.
	 */
	private int[]	offsets;

	/**
	 * In cached mode, the start of every cell, columnCount entries per row, plus one final end
	 * entry; filled by buildStringOffsets.
	 */
	private int[] stringOffsets;

	/**
	 * Chooses between the shared stringOffsets table and rescanning a row each time it is read.
	 */
	boolean cached = false;

	private byte[] headerBytes;
	private String[] headerStrings;
	/**
	 * Read-only handle on the cache file; opened at the end of load and released by close.
	 */
	private RandomAccessFile file;
	private final String fileName;
	
	static char[] charMap;
	
	static {
		final int block = 0x80;
		final byte[] chars = new byte[block * 2];
		
		for (int block1 = 0; block1 < block; block1 += 1) {
			chars[block1] = (byte)(block1 + block);
		}
		for (int block1 = block; block1 < block * 2; block1 += 1) {
			chars[block1] = (byte)(block1 - block);
		}
		
		try {
			// The 256 bytes are decoded as ISO-8859-15, with the platform charset as the fallback,
			// and '§' becomes '\n' in the result.
			final String s = new String(chars, "ISO-8859-15");
			charMap = s.replace('§', '\n').toCharArray();
		} catch (UnsupportedEncodingException e) {
			charMap = new String(chars).replace('§', '\n').toCharArray();
		}
	}

	/**
	 * All loading happens here, so a built table already has its cache file open; on success the
	 * given stream is closed once it has been fully copied.
	 */
	public OffsetTable(InputStream iStream, TableKind tableKind, HeaderMode hdrMode, String fileName) throws IOException {
		this.tableKind = tableKind;
		this.headerMode= hdrMode;
		this.fileName = fileName;
		load(iStream);
	}

	private void load(InputStream iStream) throws IOException {
		final DataInputStream dis = new DataInputStream(iStream);

		rowCount = dis.readInt();
		columnCount = dis.readInt();
		// The upper limit keeps (rowCount + 1) * 4, the size of the offset block, within int
		// range: at the largest accepted rowCount, 536870910, it is 2147483644.
		if (rowCount < 0 || rowCount > Integer.MAX_VALUE / 4 - 1 || columnCount < 0) {
			throw new IOException("Invalid table dimensions: " + rowCount + "x" + columnCount);
		}
		// Header mode takes row 0 as the header, so at least one row must be present.
		if (headerMode == HeaderMode.header && rowCount < 1) {
			throw new IOException("Missing header row");
		}

		// The offset block holds one big-endian int per row plus a final end position.
		final byte[] offsetBytes = readChunked(dis, (rowCount + 1) * 4);
		final DataInputStream dis2 = new DataInputStream(new ByteArrayInputStream(offsetBytes));

		offsets = new int[rowCount + 1];

		for (int offset = 0; offset < rowCount + 1; offset++) {
			offsets[offset] = dis2.readInt();
		}

		dis2.close();

		if (headerMode == HeaderMode.header) {
			// The header is the bytes from offsets[0] to offsets[1], which follow the offset block
			// directly.
			headerBytes = readChunked(dis, offsets[1] - offsets[0]);
			headerStrings = splitLines(headerBytes);

			// Drops the header's start entry so that offsets[0] becomes the first data row's
			// start; e.g. offsets {100, 140, 190} with 2 rows become {140, 190} with 1 row.
			final int offset2[] = new int[rowCount];
			for (int offset3 = 0; offset3 < offset2.length; offset3++) {
				offset2[offset3] = offsets[offset3 + 1];
			}
			offsets = offset2;
			rowCount--;
		}

		// offsets[rowCount] is the final end entry, so the difference is the byte length of all
		// data rows.
		dataSize = offsets[rowCount] - offsets[0];

		// The fileName given to the constructor picks the cache file, and opening it for output
		// replaces any earlier contents.
		final File cacheFile = new File(AndroidUtilities.getContext().getCacheDir() + "/" + EpgConstants.directoryName + "/" + fileName);
		cacheFile.getParentFile().mkdirs();
		cacheFile.createNewFile();
		final byte[] copyBuffer = new byte[4096];
		BufferedOutputStream writeFile = new BufferedOutputStream(new FileOutputStream(cacheFile), copyBuffer.length);
		try {
			// The rest of the stream after the header is copied as it is, so file position 0 lines
			// up with offsets[0].
			for (int readBytes = 0; (readBytes = dis.read(copyBuffer)) != -1;) {
				writeFile.write(copyBuffer, 0, readBytes);
			}
			writeFile.flush();
			dis.close();
			iStream.close();
		} finally {
			writeFile.close();
		}
		file = new RandomAccessFile(cacheFile, "r");
		// stringOffsets is built only in cached mode; otherwise every read scans its row again.
		if (cached) {
			buildStringOffsets();
		}
	}

	/**
	 * Reads exactly length bytes in 4096-byte steps, so memory grows only as data actually
	 * arrives; a stream that ends early makes readFully throw EOFException, and a negative length
	 * is refused before any read.
	 */
	private static byte[] readChunked(DataInputStream dis, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		final byte[] buffer = new byte[4096];
		final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
		int remaining = length;
		while (remaining > 0) {
			final int count = Math.min(remaining, buffer.length);
			dis.readFully(buffer, 0, count);
			out.write(buffer, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}

	/**
	 * Only string tables get the precomputed table; row i starts at index i * columnCount, and
	 * each row's end entry is overwritten by the next row's first start, which is the same
	 * position.
	 */
	private void buildStringOffsets() {
		if (tableKind == TableKind.strings) {
			stringOffsets = new int[rowCount * columnCount + 1];
			for (int i = 0; i < rowCount; i++) {
				final int i2 = columnCount * i;
				fillOffsets(i, stringOffsets, i2);
			}
		}
	}

	/**
	 * Writes the start of each cell of row index into destOffsets from destIndex, then the row end
	 * after them. Each '\n' starts the next cell, and the scan stops once columnCount starts are
	 * written, which needs destIndex to be a multiple of columnCount. Example with 3 columns,
	 * destIndex 0 and row bytes "a\nbb\nc\n" at position 0: the result is {0, 2, 5, 7}, and cell i
	 * runs from entry i to entry i+1 minus its newline.
	 */
	private void fillOffsets(int index, int[] destOffsets, int destIndex) {
		synchronized(this) {
			try {
				final int offset = offsets[index] - offsets[0];
				final int endOffset = offsets[index + 1] - offsets[0];
				int col = destIndex + 1;
				destOffsets[destIndex++] = offset;
				final byte[] builder = new byte[endOffset - offset];
				file.seek(offset);
				file.read(builder);
				for (int i2 = 0; i2 < endOffset - offset; i2++) {
					if (builder[i2] == '\n') {
						destOffsets[destIndex++] = offset + i2 + 1;
						if ((col = destIndex) % columnCount == 0) {
							break;
						}
					}
				}
				destOffsets[col] = endOffset;
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
	}

	/**
	 * Reads a big-endian 16-bit value: bytes 0x01 0x02 give 258. An IOException gives 0.
	 */
	private short readShort(RandomAccessFile f, int index) {
		synchronized(this) {
			try {
				final byte[] bytes = new byte[2];
				f.seek(index);
				f.read(bytes);
				return (short) ((bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * Parses ASCII decimal digits; a '-' byte anywhere makes the result negative and is otherwise
	 * skipped. For "-12" the total goes 1, then 12, then -12. Any other byte is taken as a digit
	 * without a check, and a zero length gives 0.
	 */
	private int readInt(RandomAccessFile f, int index, int length) {
		synchronized(this) {
			int result = 0;
			try {
				final byte[] bytes = new byte[length];
				f.seek(index);
				f.read(bytes);
				boolean negative = false;
				for (int i = 0; i < length; i++) {
					if (bytes[i] == 45) {
						negative = true;
						continue;
					}
					result *= 10;
					result += bytes[i] - 48;
				}
				if (negative) result = -result;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Splits the header bytes into columnCount UTF-8 cells at each '\n'; bytes after the last '\n'
	 * are not kept, and cells that are never reached stay null.
	 */
	private String[] splitLines(byte[] data) {
		final String[] result = new String[columnCount];
		int cellNr = 0;
		int lastEnter = -1;
		String line = null;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == '\n') {
				line = decodeText(data, lastEnter + 1, i - lastEnter - 1, "UTF-8");
				result[cellNr++] = line;
				lastEnter = i;
			}
		}
		return result;
	}

	/**
	 * With cached offsets each cell comes from stringOffsets; otherwise the row is scanned once
	 * and every cell is read from that one scan. The -1 drops each cell's closing '\n'.
	 */
	@Override
	public final String[] getStrings(short id) {
		final String[] strings = new String[columnCount];
		if (cached) {
			for (int i = 0; i < columnCount; i++) {
				strings[i] = getString(id, i);
			}
		} else {
			int[] offsets = new int[columnCount + 1];
			fillOffsets(id, offsets, 0);
			for (int i = 0; i < columnCount; i++) {
				final int startOffset = offsets[i];
				final int endOffset = offsets[i + 1] - 1;
				final String strValue = readText(file, startOffset, endOffset - startOffset, "UTF-8");
				strings[i] = strValue;
			}
		}
		return strings;
	}

	/**
	 * An id or column of -1 gives null. Without cached offsets, getOffset scans the row twice,
	 * once for each bound.
	 */
	@Override
	public final String getString(short id, int earlyEnd) {
		String strValue = null;
		if (id != -1 && earlyEnd != -1) {
			final int startOffset = getOffset(id, earlyEnd);
			final int endOffset = getOffset(id, earlyEnd + 1) - 1;
			strValue = readText(file, startOffset, endOffset - startOffset, "UTF-8");
		}
		return strValue;
	}

	/**
	 * In cached mode the entry sits at col + columnCount * id; otherwise the row is scanned into a
	 * fresh array, and col equal to columnCount gives the row end.
	 */
	private int getOffset(int id, int col) {
		int offset = 0;
		if (cached) {
			offset = stringOffsets[col + columnCount * id];
		} else {
			final int[] offsets = new int[columnCount + 1];
			fillOffsets(id, offsets, 0);
			offset = offsets[col];
		}
		return offset;
	}

	@Override
	public final short getCount() {
		return (short)rowCount;
	}

	/**
	 * Reads the row as big-endian shorts; an odd last byte is left out, so a 5-byte row gives 2
	 * values. An id outside the offsets array gives an empty array.
	 */
	@Override
	public final short[] getShorts(short id) {
		short[] result = new short[] {};
		try {
			final int startOffset = offsets[id] - offsets[0];
			final int endOffset = offsets[id + 1] - offsets[0];
			result = new short[(endOffset - startOffset) / 2];
			for (int i = 0; i < result.length; i++) {
				result[i] = readShort(file, i * 2 + startOffset);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			result = new short[0];
		}
		return result;
	}

	/**
	 * Because '\n' ends a cell, a line break inside text is stored as '§', which is turned back
	 * into '\n' after decoding. An IOException gives an empty string.
	 */
	private String readText(RandomAccessFile f, int start, int length, String charset) {
		synchronized(this) {
			String strValue;
			try {
				if ("ISO-8859-15".equals(charset)) {
					final byte[] bytes = new byte[length];
					f.seek(start);
					f.read(bytes);
					strValue = new String(bytes, "ISO-8859-15");
				} else {
					final byte[] bytes = new byte[length];
					f.seek(start);
					f.read(bytes);
					strValue = new String(bytes, charset);
				}
			} catch (UnsupportedEncodingException e) {
				final byte[] bytes = new byte[length];
				try {
					f.read(bytes, start, length);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				strValue = new String(bytes);
			} catch (IOException e) {
				strValue = "";
				e.printStackTrace();
			}
			strValue = strValue.replace('§', '\n');
			return strValue;
		}
	}

	/**
	 * Decodes part of an in-memory buffer with the same '§' to '\n' step as readText; an
	 * unsupported charset falls back to the platform default.
	 */
	private static String decodeText(byte[] bytes, int start, int length, String charset) {
		String strValue;
		try {
			if ("ISO-8859-15".equals(charset)) {
				strValue = new String(bytes, start, length, "ISO-8859-15");
			} else {
				strValue = new String(bytes, start, length, charset);
			}
		} catch (UnsupportedEncodingException e) {
			strValue = new String(bytes, start, length);
		}
		strValue = strValue.replace('§', '\n');
		return strValue;
	}

	/**
	 * Reads one <code>Event</code> row. Columns used:
	 * <br />[0] = event id
	 * <br />[1] = start, in minutes after the given base time
	 * <br />[2] = duration in minutes
	 * <br />[3] = name
	 * <br />[4] = numeric value, increased by 3
	 * <br />[6] = description
	 * <br />[7] = rating
	 * <br />[8] = channel name
	 * <br />[9] = channel resource
	 * <br />[10] = key used to build the event key
	 */
	@Override
	public final Event getEvent(short id, int minutes, byte[] appConfig) {
		byte[] duplicateEventKey=null,eventId=null, eventDescription=null,channelName = null,channelResource = null;
		int desc = 0, rating = 0,  start = 0, end = 0;
		String event = null;

		// In cached mode the row's entries start at columnCount * id in the shared table;
		// otherwise the row is scanned into its own array from 0, and tmp holds that base.
		int offsetTable[] = null;
		int tmp;
		if (cached) {
			offsetTable = stringOffsets;
			tmp = columnCount * id;
		} else {
			offsetTable = new int[columnCount + 1];
			fillOffsets(id, offsetTable, 0);
			tmp = 0;
		}

		// Columns are handled in order because column 2 builds on the start found at column 1.
		// Example: base 1000000, start cell "30" and duration cell "45" give start 1001800 and end
		// 1004500. Column 5 and any column past 10 are skipped.
		for (int col = 0; col < columnCount; col++) {
			final int startOffset = offsetTable[col+tmp];
			final int endOffset = offsetTable[col + 1+tmp] - 1;

			switch (col) {
			case 0:
				// endOffset already excludes the cell's '\n', so readBytes gets only the cell's
				// own bytes.
				eventId = readBytes(file, startOffset, endOffset); //id
				break;
			case 1:
				int startMinutes = readInt(file, startOffset, endOffset - startOffset);
				start = minutes + startMinutes * 60;
				break;
			case 2:
				int endMinutes = readInt(file, startOffset, endOffset - startOffset);
				end = start + endMinutes * 60;
				break;
			case 3:
				// The name is interned, so equal names across many events share one String.
				event = new String(readEncodedText(file, startOffset, endOffset - startOffset, "UTF-8")).intern(); //name
				break;
			case 4:
				int descOffset = readInt(file, startOffset, endOffset - startOffset);
				desc = descOffset + 3;
				break;
			case 6:
				eventDescription = readBytes(file, startOffset, endOffset); //description
				break;
			case 7:
				rating = readInt(file, startOffset, endOffset - startOffset);
				break;
			case 8:
				channelName= readBytes(file, startOffset, endOffset);
				break;
			case 9:
				channelResource= readBytes(file, startOffset, endOffset);
				break;
			case 10:
				duplicateEventKey= readBytes(file, startOffset, endOffset);
				break;

			default:
				break;
			}

		}

		// The key is built from appConfig, the row id and the column 10 bytes, which stay null if
		// the table has fewer than 11 columns.
		final byte[] eventKey = GuideCompilerHandler.buildEventKey(appConfig, id, duplicateEventKey);
		final Event result = new Event(eventDescription, eventId, start, end, event, desc, rating, channelResource,channelName);
		result.setIdBytes(eventKey);

		return result;
	}

	/**
	 * Copies the bytes from start up to, but not including, end; on an IOException the array is
	 * returned unfilled.
	 */
	private byte[] readBytes(RandomAccessFile f, int start, int end) {
		synchronized(this) {
			final byte[] bytes = new byte[end - start];
			try {
				f.seek(start);
				f.read(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bytes;
		}
	}

	/**
	 * Works like readText but without the '§' step; decoding falls back to the platform charset
	 * when the given one is unsupported.
	 */
	private String readEncodedText(RandomAccessFile f, int start, int length, String charset) {
		synchronized(this) {
			final byte[] bytes = new byte[length];
			try {
				f.seek(start);
				f.read(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String strValue;
			try {
				strValue = new String(bytes, charset);
			} catch (UnsupportedEncodingException e) {
				strValue = new String(bytes);
			}
			return strValue;
		}
	}

	/**
	 * Releases the cache file handle; the cache file itself stays on disk.
	 */
	@Override
	public final void close() {
		try{
			if (file != null) {
				file.close();
			}
		} catch(IOException e) {
			// Ignored on close.
		}
	}
	
};
