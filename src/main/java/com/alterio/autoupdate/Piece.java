package com.alterio.autoupdate;

/**
 * One byte range of a download: start and end are inclusive, pos is the next byte to fetch.
 */
public class Piece {
	private final long start;
	private final long end;
	/**
	 * Volatile so other threads see the latest position.
	 */
	private volatile long pos;

	public Piece(long start, long pos, long end) {
		this.start = start;
		this.pos = pos;
		this.end = end;
	}

	public long getStart() {
		return start;
	}

	public long getPos() {
		return pos;
	}

	public long getEnd() {
		return end;
	}

	void setPos(long pos) {
		this.pos = pos;
	}
}
