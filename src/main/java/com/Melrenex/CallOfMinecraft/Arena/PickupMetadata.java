package com.Melrenex.CallOfMinecraft.Arena;

import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Metadata holding the pickup place a dropped item was spawned from.
 */
public class PickupMetadata extends FixedMetadataValue {

  /**
   * The value is stored once, never recomputed when read.
   */
  public PickupMetadata(Plugin plugin, PickupPlaces value) {
    super(plugin, value);
  }
}
