/*
 * Worker thread of a download. Loaders share one Vector of pieces, and each takes the head under
 * the vector's lock, so no piece goes to two threads. For a piece it requests bytes pos..end,
 * writes them from offset pos into the part file, and advances pos and the downloader's count.
 * setRunning(false) ends it and toContinue wakes it from a pause.
 */
package com.alterio.autoupdate;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Downloads pieces of the Downloader's file with HTTP Range requests, one piece after another
 * from the shared list, writing each at its own offset of the part file.
 */
public class PieceLoader extends Thread {
	private final Downloader downloader;
	private final Vector<Piece> pieces;
	private volatile boolean running = true;

	public PieceLoader(Downloader downloader, Vector<Piece> pieces) {
		this.downloader = downloader;
		this.pieces = pieces;
	}

	@Override
	public void run() {
		try {
			Piece piece;
			while (running && (piece = nextPiece()) != null) {
				load(piece);
			}
		} catch (IOException e) {
			if (running) {
				// The pieces are saved by toStop, so a retry resumes where this stopped.
				downloader.toStop();
				downloader.task.errorText = AutoUpdate.activity.getString(
						ResourceUtil.getStringId(AutoUpdate.activity, "l5_down_error"));
				downloader.task.errorCallBack(10000017);
			}
			return;
		}
		// A stopped loader skips this, so a cancelled download is not finished here.
		if (running && downloader.isOk()) {
			downloader.processWhenOk();
		}
	}

	private Piece nextPiece() {
		synchronized (pieces) {
			return pieces.isEmpty() ? null : pieces.remove(0);
		}
	}

	private void load(Piece piece) throws IOException {
		// A piece already done (pos past end) is skipped without a request.
		if (piece.getPos() > piece.getEnd()) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloader.getURL()).openConnection();
		conn.setRequestProperty("Accept-Encoding", "identity");
		// The range end is inclusive, like Piece's: pos 40 and end 99 ask for 60 bytes.
		conn.setRequestProperty("Range", "bytes=" + piece.getPos() + "-" + piece.getEnd());
		InputStream in = conn.getInputStream();
		RandomAccessFile out = new RandomAccessFile(downloader.getFileProcess(), "rw");
		try {
			out.seek(piece.getPos());
			byte[] buffer = new byte[8192];
			int length;
			while (running && (length = in.read(buffer)) != -1) {
				waitWhilePaused();
				out.write(buffer, 0, length);
				piece.setPos(piece.getPos() + length);
				downloader.growReadBytes(length);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * Waits on this loader's monitor until toContinue or setRunning notifies and the pause is
	 * over. An interrupt becomes an IOException, so it takes run's error path.
	 */
	private synchronized void waitWhilePaused() throws IOException {
		try {
			while (running && downloader.isPaused()) {
				wait();
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	public synchronized void toContinue() {
		notifyAll();
	}

	public synchronized void setRunning(boolean running) {
		this.running = running;
		notifyAll();
	}
}
