// Stand-in for the Bukkit server (stubs/): an online player with position, inventory, health,
// food and permissions; at 0 health the player dies as on a server and is revived where it stands.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
	private final Server server;
	private final String name;
	private final boolean op;
	private final PlayerInventory inventory = new PlayerInventory();
	private GameMode gameMode = GameMode.SURVIVAL;
	private int foodLevel = 20;
	private float saturation = 5;
	private int fireTicks = 0;
	private double health = 20;
	private Player killer;
	/** Every message the player was told, in order. */
	public final List<String> received = new ArrayList<String>();

	public Player(Server server, String name, Location location, boolean op) {
		super(location);
		this.server = server;
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public boolean teleport(Location to) {
		// No teleport event fires and the move always succeeds here; Bukkit fires
		// PlayerTeleportEvent, which a listener may cancel.
		location = to.clone();
		return true;
	}

	@Override
	public void sendMessage(String message) {
		received.add(message);
		server.print("[" + name + "] " + message);
	}

	@Override
	public void sendMessage(String[] messages) {
		for (String message : messages) sendMessage(message);
	}

	/** An op has every node; anyone else the nodes whose plugin.yml default is true. */
	public boolean hasPermission(String node) {
		return server.hasPermission(node, op);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		// Always slot 0 here; Bukkit reads the slot the player has selected.
		ItemStack held = inventory.getItem(0);
		return held == null ? new ItemStack(0, 0, (short) 0) : held;
	}

	public GameMode getGameMode() { return gameMode; }
	public void setGameMode(GameMode value) { gameMode = value; }
	public int getFoodLevel() { return foodLevel; }
	public void setFoodLevel(int value) { foodLevel = value; }
	public float getSaturation() { return saturation; }
	public void setSaturation(float value) { saturation = value; }
	public int getFireTicks() { return fireTicks; }
	public void setFireTicks(int value) { fireTicks = value; }
	public double getHealth() { return health; }
	public void setHealth(double value) { health = value; }

	public Player getKiller() {
		return killer;
	}

	public void damage(double amount) {
		damage(amount, null);
	}

	/** Damage from another player's hit, who is the killer if the player dies of it. */
	public void damage(double amount, Player by) {
		killer = by;
		health -= amount;
		if (health <= 0) die();
	}

	private void die() {
		List<ItemStack> drops = new ArrayList<ItemStack>();
		for (int i = 0; i < inventory.getSize(); i++) {
			if (inventory.getItem(i) != null) drops.add(inventory.getItem(i));
		}
		inventory.clear();
		String message = killer == null ? name + " died" : name + " was slain by " + killer.getName();
		PlayerDeathEvent event = new PlayerDeathEvent(this, drops, message);
		server.getPluginManager().callEvent(event);
		for (ItemStack drop : event.getDrops()) getWorld().dropItem(location, drop);
		if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) server.broadcast(event.getDeathMessage());
		health = 20;
		killer = null;
	}
}
