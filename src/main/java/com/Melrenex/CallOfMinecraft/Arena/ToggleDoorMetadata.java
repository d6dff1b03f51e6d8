package com.Melrenex.CallOfMinecraft.Arena;

import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Metadata holding the base position of the toggle door that filled a block.
 */
public class ToggleDoorMetadata extends FixedMetadataValue {

  /**
   * Holds a Vector, not a Location, so no world is kept.
   */
  public ToggleDoorMetadata(Plugin plugin, Vector value) {
    super(plugin, value);
  }
}
