// Stand-in for the Bukkit server (stubs/): the static door to the one running server.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	/**
	 * Unlike Bukkit, whose setServer refuses a second server, this stub replaces it.
	 */
	static void setServer(Server value) {
		server = value;
	}
}
