/*
 * Builds Config objects, either new or from a record file that Config.savePieces wrote.
 */
package com.alterio.autoupdate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigFactory {

	/**
	 * Reads a record written by Config.savePieces.
	 */
	public static Config loadConfig(String path) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(path);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		Config config = createConfig(p.getProperty("id"), p.getProperty("name"), p.getProperty("url"),
				p.getProperty("save"), Long.parseLong(p.getProperty("length")), Integer.parseInt(p.getProperty("threads")));
		// Each comma entry "start:pos:end" becomes a Piece added to the config's own list, e.g.
		// "0:40:99" gives start 0, pos 40, end 99. A missing key, a bad number or an empty pieces
		// value throws, since "".split gives one empty entry.
		for (String range : p.getProperty("pieces").split(",")) {
			String[] v = range.split(":");
			config.loadPieces().add(new Piece(Long.parseLong(v[0]), Long.parseLong(v[1]), Long.parseLong(v[2])));
		}
		return config;
	}

	public static Config createConfig(String id, String name, String url, String savePath, long total, int threads) {
		return new Config(id, name, url, savePath, total, threads);
	}
}
