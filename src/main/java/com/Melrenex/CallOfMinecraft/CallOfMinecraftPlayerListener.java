/*
 * Routes Bukkit player, item and painting events to the arena involved. For player events the
 * arena is the one found by Arena.getArenaFromMetadata on the player, and for paintings it is
 * plugin.getArenaAt on the painting's location. Players in an arena cannot break or place blocks
 * or lose food, and cannot open chests once that arena has started. Dropped items that carry the
 * pickup metadata key report pickups and despawns back to the PickupPlaces stored with them.
 */
package com.Melrenex.CallOfMinecraft;

import com.Melrenex.CallOfMinecraft.Arena.Arena;
import com.Melrenex.CallOfMinecraft.Arena.PickupPlaces;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.painting.PaintingBreakEvent;
import org.bukkit.event.painting.PaintingPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.MetadataValue;

public class CallOfMinecraftPlayerListener implements Listener {

	private final CallOfMinecraft plugin;

	public CallOfMinecraftPlayerListener(CallOfMinecraft parent) {
		plugin = parent;
		// Registration happens in the constructor, so creating an instance is enough to hook it
		// up, and every further instance adds another set of handlers.
		plugin.getServer().getPluginManager().registerEvents(this, parent);
	}

	/**
	 * Notifies the pickup place an item was spawned from that it was picked up
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void onPlayerPickupItem(PlayerPickupItemEvent pe){
		
		Item pickedUp = pe.getItem();
		List<MetadataValue> metaData = pickedUp.getMetadata(CallOfMinecraft.PICKUP_METAKEY);
		if (metaData.size() > 0) {
			// Only the first value stored under the pickup key is used, and it is taken to be the
			// PickupPlaces that spawned the item.
			PickupPlaces spawnedFrom = (PickupPlaces)metaData.get(0).value();
			spawnedFrom.itemPickedUp();
		}
	}

	@EventHandler(priority=EventPriority.LOW)
	public void onItemDespawn(ItemDespawnEvent event)
	{
		Item despawning = event.getEntity();
		List<MetadataValue> metaData = despawning.getMetadata(CallOfMinecraft.PICKUP_METAKEY);
		if (metaData.size() > 0) {
			// A value under the pickup key that is not a PickupPlaces is ignored here instead of
			// breaking the despawn.
			try {
				PickupPlaces spawnedFrom = (PickupPlaces)metaData.get(0).value();
				spawnedFrom.itemIsDespawning();
			} catch (ClassCastException e) {
				// Nothing to do...
			}
			
		}
	}
	
	@EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled = true)
	public void onKill(PlayerDeathEvent e) {
		Player victim = e.getEntity();
		// getKiller is null when no player caused the death, and that null is passed on to
		// playerDied unchanged.
		Player killer = e.getEntity().getKiller();
		Arena arena = Arena.getArenaFromMetadata(victim);
		if (arena != null) {
			arena.playerDied(victim, killer, e);
		}
	}
	
	@EventHandler
	public void onEntityHitEntity(EntityDamageByEntityEvent event) {
		
		// Only damage dealt directly by one player to another is forwarded to the victim's arena.
		if (event.getEntity() instanceof Player && event.getDamager() instanceof Player) {
			Player victim = (Player)event.getEntity();
			Arena arena = Arena.getArenaFromMetadata(victim);
			if (arena != null) {
				arena.playerHitPlayer(victim, event);
			}
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Arena arena = Arena.getArenaFromMetadata(event.getPlayer());
		if (arena != null) {
			arena.leaveArena(event.getPlayer());
		}
	}
	
	@EventHandler(priority=EventPriority.LOW, ignoreCancelled = true)
	public void onPlayerInteract(PlayerInteractEvent event) {
		// Left-clicking a block whose type id equals the configured ready block toggles the
		// clicker's ready state, whether or not the game has started yet.
		if (event.getAction() == Action.LEFT_CLICK_BLOCK && event.getClickedBlock().getTypeId() == plugin.getReadyBlock()) {
			Player p = event.getPlayer();
			Arena arena = Arena.getArenaFromMetadata(p);
			if (arena != null) {
				arena.toggleReady(p);
			}
		}
		
		// This check is independent of the ready-block check above, so both are evaluated for
		// every interaction.
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock().getType() == Material.CHEST) {
			Player p = event.getPlayer();
			Arena arena = Arena.getArenaFromMetadata(p);
			if (arena != null && arena.isStarted()) {
				 event.setCancelled(true);	// Player cannot open a chest among other players
			}
		}
	}
	
	@EventHandler(priority=EventPriority.LOW)
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		Arena arena = Arena.getArenaFromMetadata(player);
		if (arena != null) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler(priority=EventPriority.LOW)
	public void onBlockPlace(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		Arena arena = Arena.getArenaFromMetadata(player);
		if (arena != null) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onFoodDrop(FoodLevelChangeEvent event) {
		// The cast takes for granted that the entity whose food level changes is a player.
		Player p = (Player)event.getEntity();
		Arena arena = Arena.getArenaFromMetadata(p);
		if (arena != null) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		// We are processing only for x, y or z change
		int fromX = (int)event.getFrom().getX();
		int fromY = (int)event.getFrom().getY();
		int fromZ = (int)event.getFrom().getZ();
		int toX = (int)event.getTo().getX();
		int toY = (int)event.getTo().getY();
		int toZ = (int)event.getTo().getZ();
		// The casts truncate toward zero, so a move from x 3.2 to 3.9 counts as no change and is
		// skipped, and so does a move from x -0.5 to 0.5, since both become 0.
		if (fromX != toX || fromZ != toZ || fromY != toY) {
			Player p = event.getPlayer();
			Arena arena = Arena.getArenaFromMetadata(p);
			if (arena != null) {
				// The check uses where the player is going; during the event the player still stands
				// where he comes from.
				if (!arena.getArea().contains(event.getTo())) {
					arena.playerWalkedOut(p);
				}
			}
		}
	}
	
	@EventHandler
	public void onPaintingBreak(PaintingBreakEvent event) {
		Painting p = event.getPainting();
		// The arena is found from the painting's location rather than from a player, so the rule
		// covers every painting inside an initialized arena's area, whoever breaks it.
		Arena arena = plugin.getArenaAt(p.getLocation());
		if (arena != null && arena.isInitialized()) {
			// Destroying paintings is not allowed in protected area when arena is initialized
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void onPaintingPlace(PaintingPlaceEvent event) {
		Painting p = event.getPainting();
		Arena arena = plugin.getArenaAt(p.getLocation());
		if (arena != null && arena.isInitialized()) {
			// Placing paintings is not allowed in protected area when arena is initialized
			event.setCancelled(true);
		}
	}

}
