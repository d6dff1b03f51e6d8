// Stand-in for the Bukkit server (stubs/): the order handlers run in, lowest first.
package org.bukkit.event;

/**
 * Only three of Bukkit's six priorities; LOWEST, HIGH and MONITOR are absent.
 */
public enum EventPriority {
	LOW, NORMAL, HIGHEST
}
