/*
 * Manages one pickup spot in an arena. While initialized, the block under the spot is turned to
 * gold and an item is dropped at that block's centre, tagged with metadata pointing back to this
 * object. The original floor block type and data are recorded at construction by initFloor and put
 * back by DeinitPickup. A picked-up item reappears after a delay, while a despawning one is
 * replaced at once, and spots are saved to and loaded from a configuration under pickups.<name>.
 */
package com.Melrenex.CallOfMinecraft.Arena;

import com.Melrenex.CallOfMinecraft.CallOfMinecraft;
import com.Melrenex.CallOfMinecraft.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class PickupPlaces
{
	private int floorBlockId;
	private byte floorBlockData;
	private Location floorPos;
	private Location position;
	private Location itemPos;
	private ItemStack pickupItem;
	private Item dropped = null;
	private final CallOfMinecraft plugin;
	/**
	 * This is 1200 ticks, at 20 ticks per second.
	 */
	private long ticksToRespawn = 20 * 5 * 12;// 1 Minute
	/**
	 * Makes repeated InitPickup or DeinitPickup calls do nothing, and stops spawnItem while the
	 * spot is inactive.
	 */
	private boolean initialized = false;
	
	public PickupPlaces(Location pos, ItemStack pickupItem, CallOfMinecraft plugin)
	{
		this.position = pos.clone();
		this.floorPos = pos.clone().add(0, -1, 0);
		// Built from block coordinates, so a position of 10.7, 64, 3.2 puts the item at 10.5,
		// 64.5, 3.5, the centre of the block.
		this.itemPos = new Location(pos.getWorld(), pos.getBlockX(), pos.getBlockY(), pos.getBlockZ()).add(0.5, 0.5, 0.5);
		this.pickupItem = pickupItem;
		this.plugin = plugin;
		// Must run before InitPickup changes the floor, or the gold block would be recorded as the
		// floor to restore.
		initFloor();
	}
	
	public World getWorld()
	{
		return position.getWorld();
	}
	
	public void InitPickup()
	{
		if (!initialized)
		{
			initialized = true;
			getWorld().getBlockAt(floorPos).setType(Material.GOLD_BLOCK);
			spawnItem();
		}
	}
	
	public void DeinitPickup()
	{
		if (initialized)
		{
			initialized = false;
			if (dropped != null)
			{
				dropped.remove();
			}
			getWorld().getBlockAt(floorPos).setTypeId(floorBlockId);
			getWorld().getBlockAt(floorPos).setData(floorBlockData);
		}
	}
	
	public void itemPickedUp()
	{
		// The delayed task goes through spawnItem, which checks initialized, so a spot
		// deinitialized during the delay spawns nothing.
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable()
		{
			@Override
			public void run()
			{
				spawnItem();		
			}
		}, ticksToRespawn);
	}
	
	private void spawnItem()
	{
		if (this.initialized)
		{
			dropped = getWorld().dropItem(itemPos, pickupItem);
			// The metadata links the dropped entity back to this spot.
			dropped.setMetadata(CallOfMinecraft.PICKUP_METAKEY, new PickupMetadata(plugin, this));
			// Zeroes the velocity so the item stays over the gold block.
			dropped.setVelocity(new Vector(0, 0, 0));
		}
	}
	
	public void itemIsDespawning()
	{
		// Forgets the despawning entity and drops a fresh one straight away, with no respawn
		// delay.
		dropped = null;
		spawnItem();
	}
	
	public void writeToFile(FileConfiguration config, String name)
	{
		config.set("pickups." + name + ".pos.x", position.getBlockX());
		config.set("pickups." + name + ".pos.y", position.getBlockY());
		config.set("pickups." + name + ".pos.z", position.getBlockZ());
		config.set("pickups." + name + ".item.id", pickupItem.getTypeId());
		config.set("pickups." + name + ".item.amount", pickupItem.getAmount());
		config.set("pickups." + name + ".item.dmg", pickupItem.getDurability());
		// Enchantments are stored as two lists, ids and levels, which getEnchantments pairs again
		// by index.
		config.set("pickups." + name + ".item.enchantments", Utils.getEnchantmentIntList(pickupItem.getEnchantments()
				.keySet()));
		config.set("pickups." + name + ".item.enchantLvls", new ArrayList<Integer>(pickupItem.getEnchantments().values()));
	}
	
	public static PickupPlaces loadFromFile(FileConfiguration config, String pickupName, CallOfMinecraft plugin,
			World world)
	{
		String configString = "pickups." + pickupName + ".";
		Location itemPos = new Location(world, config.getInt(configString + "pos.x"), config.getInt(configString
				+ "pos.y"), config.getInt(configString + "pos.z"));
		
		// A missing key reads as 0 from getInt, and the damage value is narrowed to short.
		ItemStack itemStack = new ItemStack(config.getInt(configString + "item.id"),
				config.getInt(configString + "item.amount"), (short) config.getInt(configString + "item.dmg"));
		// addUnsafeEnchantments accepts levels and enchantments that the normal item rules would
		// reject.
		itemStack.addUnsafeEnchantments(getEnchantments(config, pickupName));
		return new PickupPlaces(itemPos, itemStack, plugin);
	}
	
	private static Map<Enchantment, Integer> getEnchantments(FileConfiguration config, String name)
	{
		HashMap<Enchantment, Integer> enchantments = new HashMap<Enchantment, Integer>();
		List<Integer> enchantmentIds = config.getIntegerList("pickups." + name + ".item.enchantments");
		List<Integer> enchantmentLvls = config.getIntegerList("pickups." + name + ".item.enchantLvls");
		for (int i = 0; i < enchantmentIds.size(); i++)
		{
			// Levels are matched to ids by position; a level list shorter than the id list throws
			// IndexOutOfBoundsException.
			enchantments.put(Enchantment.getById(enchantmentIds.get(i)), enchantmentLvls.get(i));
		}
		return enchantments;
	}
	
	public Location getPosition()
	{
		return position;
	}
	
	public String toListLine()
	{
		// Amount 3, type id 5 and durability 0 at block 10, 64, -5 give "3x 5:0 at: 10;64;-5".
		return new StringBuilder().append(this.pickupItem.getAmount()).append("x ").append(this.pickupItem.getTypeId())
				.append(":").append(this.pickupItem.getDurability()).append(" at: ").append(Utils.locToString(position))
				.toString();
	}

	public boolean compareDropped(Item other)
	{
		// Only the entity from the latest spawnItem matches, and nothing matches while dropped is
		// null.
		if(dropped != null && dropped.equals(other)) return true;
		return false;
	}
	
	/**
	 * Public, so it can be re-run to record a changed floor; calling it while the gold block is in
	 * place records the gold block instead.
	 */
	public void initFloor()
	{
		Block floorBlock = floorPos.getBlock().getState().getBlock();
		floorBlockId = floorBlock.getTypeId();
		floorBlockData = floorBlock.getData();
	}
}
