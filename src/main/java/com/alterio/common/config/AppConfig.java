/*
 * A lazily created singleton whose properties setProperties replaces whole; getPropertie gives
 * null for unknown keys.
 */
package com.alterio.common.config;

import java.util.Properties;

/**
 * Holds the properties of the last version file read.
 */
public class AppConfig {
	private static AppConfig instance;
	private Properties properties = new Properties();

	/**
	 * Synchronized so two first calls cannot create two instances.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public String getPropertie(String key) {
		return properties.getProperty(key);
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}
