package com.Melrenex.CallOfMinecraft.Arena;

import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Metadata holding the arena a player has joined; read back by Arena.getArenaFromMetadata.
 */
public class ArenaPlayerMetadata extends FixedMetadataValue {

  /**
   * The given plugin owns this entry; removing that plugin's metadata drops it.
   */
  public ArenaPlayerMetadata(Plugin plugin, Arena value) {
    super(plugin, value);
  }
}
