package com.alterio.autoupdate;

/**
 * One game server from the version file: state 0 is open, 1 is closed, higher values rank the
 * recommended servers.
 */
public class ServerBean {
	public String name;
	public String ip;
	public int state;
	public String stateMessage;
	public String section;
	public String id;
}
