// Stand-in for the Bukkit server (stubs/): the order handlers run in, lowest first.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
