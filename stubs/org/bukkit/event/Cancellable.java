// Stand-in for the Bukkit server (stubs/): an event whose action a listener can stop.
package org.bukkit.event;

public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean value);
}
