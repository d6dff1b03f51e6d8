// Stand-in for the Bukkit server (stubs/): something that happened, sent to the listeners;
// events that implement Cancellable can be cancelled.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	/**
	 * In Bukkit only Cancellable events have these.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean value) {
		cancelled = value;
	}
}
