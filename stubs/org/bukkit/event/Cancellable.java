// Stand-in for the Bukkit server (stubs/): an event whose action a listener can stop
// (through Event's isCancelled and setCancelled).
package org.bukkit.event;

public interface Cancellable {
}
