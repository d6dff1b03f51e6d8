// Stand-in for WorldEdit (stubs/): the plugin named WorldEdit, holding each player's selection.
package com.sk89q.worldedit.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.bukkit.selections.Selection;

public class WorldEditPlugin extends JavaPlugin {
	private final Map<Player, Selection> selections = new HashMap<Player, Selection>();

	/** The player's selection, null when there is none. */
	public Selection getSelection(Player player) {
		return selections.get(player);
	}

	public void setSelection(Player player, Selection selection) {
		selections.put(player, selection);
	}
}
