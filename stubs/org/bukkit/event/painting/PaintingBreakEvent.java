// Stand-in for the Bukkit server (stubs/): the event the server fires when a painting is broken.
package org.bukkit.event.painting;

import org.bukkit.entity.Painting;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PaintingBreakEvent extends Event implements Cancellable {
	private final Painting painting;

	public PaintingBreakEvent(Painting painting) {
		this.painting = painting;
	}

	public Painting getPainting() {
		return painting;
	}
}
