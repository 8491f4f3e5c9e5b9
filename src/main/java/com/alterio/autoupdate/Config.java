/*
 * Holds the fixed facts of one download (id, name, one URL, save path, length and thread count)
 * together with its list of pieces. savePieces replaces that list with a copy of the caller's
 * vector. It then writes every field and the piece ranges as a properties file at the save path
 * with "_config" appended, which ConfigFactory.loadConfig reads back. delete removes that file.
 */
package com.alterio.autoupdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * The record of a resumable download, kept next to the file as "&lt;file&gt;_config".
 */
public class Config {
	private final String id;
	private final String name;
	private final String url;
	private final String save;
	private final long length;
	private final int threads;
	/**
	 * This list is filled in place through loadPieces when a record is read back; savePieces swaps
	 * in a new list.
	 */
	private List<Piece> pieces = new ArrayList<Piece>();

	Config(String id, String name, String url, String save, long length, int threads) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.save = save;
		this.length = length;
		this.threads = threads;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<String> getURLs() {
		return Collections.singletonList(url);
	}

	public String getSave() {
		return save;
	}

	public int getThreads() {
		return threads;
	}

	public long getLength() {
		return length;
	}

	public List<Piece> loadPieces() {
		return pieces;
	}

	/**
	 * Writes the record with each piece as "start:pos:end".
	 */
	public synchronized void savePieces(Vector<Piece> all) {
		// Copied under this object's lock, so later removals from the caller's vector leave the
		// stored list as it was.
		pieces = new ArrayList<Piece>(all);
		StringBuilder ranges = new StringBuilder();
		for (Piece piece : pieces) {
			// There is a comma between pieces and none before the first: pieces 0..99 at 40 and
			// 100..199 at 100 give "0:40:99,100:100:199".
			if (ranges.length() > 0) {
				ranges.append(',');
			}
			ranges.append(piece.getStart()).append(':').append(piece.getPos()).append(':').append(piece.getEnd());
		}
		Properties p = new Properties();
		p.setProperty("id", id);
		p.setProperty("name", name);
		p.setProperty("url", url);
		p.setProperty("save", save);
		p.setProperty("length", String.valueOf(length));
		p.setProperty("threads", String.valueOf(threads));
		p.setProperty("pieces", ranges.toString());
		try {
			OutputStream out = new FileOutputStream(save + "_config");
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void delete() {
		new File(save + "_config").delete();
	}
}
