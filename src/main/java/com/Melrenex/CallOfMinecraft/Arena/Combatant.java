/*
 * Wraps one player taking part in an arena match. On construction it snapshots the player's
 * position, inventory, game mode, hunger, saturation and fire ticks, then resets them for play,
 * and leaveArena later puts that snapshot back. Score, kills and deaths are counted here, and
 * compareTo orders combatants for the score table. startRespawn runs a once-per-second countdown
 * on the Bukkit scheduler, and teleportTo and leaveArena raise the shared stopRespawn flag, which
 * makes that task cancel itself on its next run.
 */
package com.Melrenex.CallOfMinecraft.Arena;

import com.Melrenex.CallOfMinecraft.CallOfMinecraft;
import com.Melrenex.CallOfMinecraft.Utils;

import java.util.HashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Combatant implements Comparable<Combatant>
{
	private final Player player;
	
	private boolean ready;
	private boolean activ = true;
	
	private Location posBefore = null;
	
	/**
	 * Maps each slot index to a clone of the stack that was there; empty slots are not stored, so
	 * restoring leaves them empty.
	 */
	private HashMap<Integer, ItemStack> invBefore = new HashMap<Integer, ItemStack>();
	
	private GameMode gameModeBefore;
	
	/**
	 * The -1 values mark fields not yet captured; init assigns all three before any reset happens.
	 */
	private int foodBefore = -1;
	private float saturationBefore = -1;
	private int fireTicks = -1;
	
	
	private int score = 0;
	private int kills;
	private int deaths;
	
	/**
	 * Holds the scheduler task id of the running countdown, or -1 when none runs; isRespawning and
	 * startRespawn rely on that sign.
	 */
	private int respawnTimer = -1;
	
	/**
	 * Holds the seconds still to count; startRespawn sets it and the repeating task decrements it.
	 */
	private int timeLeft = 0;
	private boolean stopRespawn = false;
	private boolean inLobby = true;
	
	public Combatant(Player player)
	{
		this.player = player;
		// The snapshot has to be taken before clear, since clear wipes the very values it records.
		init(player);
		clearScore();
		clear();
	}
	
	private void init(Player player)
	{
		this.posBefore = player.getLocation().clone();
		this.getInventoryBefore(player);
		this.gameModeBefore = player.getGameMode();
		this.foodBefore = player.getFoodLevel();
		this.saturationBefore = player.getSaturation();
		this.fireTicks = player.getFireTicks();
		this.clear();
	}
	
	/**
	 * Replaces the earlier snapshot with the player's current state; if called after the player
	 * was reset for the arena, leaveArena will restore that reset state.
	 */
	public void reinit(Player player)
	{
		this.init(player);
	}
	
	public void clear()
	{
		player.setFoodLevel(10);
		player.setSaturation(0.0f);
		player.setHealth(20.0);
		// gameModeBefore is the mode captured by init, so the player keeps the mode they joined
		// with.
		player.setGameMode(this.gameModeBefore);
		player.setFireTicks(0);
		player.getInventory().clear();
	}
	
	public void clearScore()
	{
		score = 0;
		kills = 0;
		deaths = 0;
	}
	
	/**
	 * Clones each non-null slot so later changes to the live inventory do not alter the snapshot.
	 */
	private void getInventoryBefore(Player player)
	{
		PlayerInventory inventory = player.getInventory();
		this.invBefore.clear();
		for (int i = 0; i < inventory.getSize(); i++)
		{
			ItemStack item = inventory.getItem(i);
			if (item != null)
			{
				this.invBefore.put(i, item.clone());
			}
		}
	}
	
	private void restoreInventory(Player player)
	{
		PlayerInventory inv = player.getInventory();
		// Clearing first empties slots that were empty at snapshot time; cloning again keeps the
		// snapshot usable for another restore.
		inv.clear();
		for (int index : invBefore.keySet())
		{
			inv.setItem(index, this.invBefore.get(index).clone());
		}
	}
	
	public void leaveArena()
	{
		this.teleportBack();
		this.restoreInventory(player);
		player.setGameMode(this.gameModeBefore);
		player.setFoodLevel(this.foodBefore);
		player.setSaturation(this.saturationBefore);
		player.setFireTicks(this.fireTicks);
		// Any countdown still running ends on its next tick instead of messaging a player who has
		// left.
		this.stopRespawn = true;
	}
	
	private void teleportBack()
	{
		player.teleport(posBefore);
	}
	
	public void setReady(boolean value)
	{
		ready = value;
	}
	
	public boolean getReady()
	{
		return ready;
	}
	
	public void setActiv(boolean value)
	{
		this.activ = value;
	}
	
	public boolean isActiv()
	{
		return activ;
	}
	
	public String getName()
	{
		return player.getName();
	}
	
	public int getScore()
	{
		return score;
	}

	public int getKills()
	{
		return kills;
	}

	public int getDeaths()
	{
		return deaths;
	}

	public Player getPlayer()
	{
		return player;
	}

	public boolean isRespawning()
	{
		if (this.respawnTimer >= 0) return true;
		return false;
	}

	public boolean isInLobby()
	{
		return inLobby;
	}

	public void setInLobby(boolean value)
	{
		this.inLobby = value;
	}

	@Override
	public boolean equals(Object obj)
	{
		// A Player argument is equal when it is the wrapped player; any other object, including
		// another Combatant, falls back to identity comparison.
		if (obj instanceof Player)
		{
			Player other = (Player)obj;
			if (player.equals(other)) return true;
			return false;
		}
		else return super.equals(obj);
	}

	public void decrementScore()
	{
		this.score--;		
	}
	
	public void incrementScore()
	{
		this.score++;
	}
	
	public void incrementKills()
	{
		this.kills++;
	}
	
	public void incrementDeaths()
	{
		this.deaths++;
	}
	
	public void teleportTo(Location newPos)
	{
		this.stopRespawn = true;
		this.player.teleport(newPos);
	}
	
	@Override
	public int compareTo(Combatant o)
	{
		// Sorts the highest score first: comparing a combatant with score 5 to one with 3 gives
		// -1, so the 5 comes first; equal scores put the one with fewer deaths first, then kills
		// decide.
		if (o.score > score) return 1;
		else if (o.score < score) return -1;
		else if (o.deaths > deaths) return -1;
		else if (o.deaths < deaths) return 1;
		else if (o.kills > kills) return -1;
		else if (o.kills < kills) return 1;
		else return 0;
	}

	public void sendMessage(String msg)
	{
		this.player.sendMessage(msg);
	}

	public boolean toggleReady()
	{
		ready = !ready;
		
		// When ready the format argument is empty; otherwise the combatant.toggleReadyNot text
		// plus a space is inserted, giving the negated message.
		this.player.sendMessage(String.format(Utils.getLangString("combatant.toggleReady"), (ready) ? "" : Utils.getLangString("combatant.toggleReadyNot") + " "));
		return ready;
	}

	public void startRespawn(Location respawnPos, final int respawnTime, final CallOfMinecraft plugin)
	{
		// Cancels a countdown left from an earlier death so two tasks never tick the same
		// timeLeft.
		if (respawnTimer >= 0) plugin.getServer().getScheduler().cancelTask(respawnTimer);
		teleportTo(respawnPos);
		// teleportTo sets the stop flag; the countdown that starts now must run
		this.stopRespawn = false;
		this.timeLeft = respawnTime;
		// Repeats every 20 ticks, starting after 20. With respawnTime 5 the task shows 4, 3, 2, 1
		// and cancels itself on the fifth run when timeLeft reaches 0; it only counts down and
		// does not move the player.
		respawnTimer = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable()
		{
			@Override
			public void run()
			{
				timeLeft--;
				if (!stopRespawn && timeLeft > 0)
				{
					sendMessage(String.format(Utils.getLangString("combatant.respawnTimeLeft"), timeLeft));
				}
				else
				{
					// Also reached once stopRespawn is set, so teleportTo or leaveArena end the
					// countdown early; resetting to -1 makes isRespawning false.
					plugin.getServer().getScheduler().cancelTask(respawnTimer);
					respawnTimer = -1;
				}
			}
		}, 20, 20);
	}
}
