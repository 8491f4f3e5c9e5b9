/*
 * Stand-in for the Facebook SDK's user model: the user that a test or a run signs in with
 * (Session.setSignedInUser), with its id, name, user name and other properties (email, gender).
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a class here, while the SDK's GraphUser is an interface.
 */
public class GraphUser {
	private final String id;
	private final String name;
	private final String username;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public GraphUser(String id, String name, String username) {
		this.id = id;
		this.name = name;
		this.username = username;
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}
}
