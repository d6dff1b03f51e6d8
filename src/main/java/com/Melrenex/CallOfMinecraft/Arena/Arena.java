/*
 * Runs one combat arena: its cuboid area, its lobby, spectator and respawn points, its named spawn
 * points and pickup places, and the players who joined it. Setup changes recompute a cached ready
 * flag, and several of them rewrite a per-arena YAML file that the file constructor reads back.
 * Players join into the lobby and are tagged with metadata pointing at this arena. Once enough of
 * them toggle ready, a one-second countdown calls startGame, which prepares pickups and toggle
 * doors and spawns everyone. Deaths change scores and schedule respawns until the score limit is
 * reached or the last active player leaves; stopGame then announces the winner and restores the
 * area.
 */
package com.Melrenex.CallOfMinecraft.Arena;

import com.Melrenex.CallOfMinecraft.CallOfMinecraft;
import com.Melrenex.CallOfMinecraft.Utils;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;
import com.sk89q.worldedit.bukkit.selections.Selection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

public class Arena {
  private final CallOfMinecraft plugin;
  private String name;
  /**
   * Disabling the arena through setEnabled makes it not ready and ends any running session.
   */
  private boolean enabled = true;  
  /**
   * Inclusive block bounds used for the overlap test, the door scans and entity clearing, and for
   * dropping positions that fall outside it.
   */
  private Selection area;
  private Location lobby = null;
  private Location spectator = null;
  /**
   * Where a dead combatant waits during the respawn delay before being sent to a random spawn
   * point.
   */
  private Location respawnPos = null;
  /**
   * Named spawn points; a spawn picks one at random, so at least one is needed before the arena
   * counts as ready.
   */
  private HashMap<String, Location> spawnPoints = new HashMap<String, Location>();
  private HashMap<String, PickupPlaces> pickups = new HashMap<String, PickupPlaces>();
  private final File configFile;
  /**
   * Set by init and cleared by deinit, so each does its block and pickup work only once per game.
   */
  private boolean initialized = false;
  /**
   * Cached result of checkReady, refreshed by every setter that changes one of its inputs;
   * joinArena refuses players while it is false.
   */
  private boolean ready = false;
  /**
   * Gates the countdown task; a join clears it, so a running countdown stops at its next tick.
   */
  private boolean readyToStart = false;
  /**
   * Scheduler id of the countdown task, or -1 when none is scheduled.
   */
  private int startTimerTaskId = -1;
  private int timeLeftToGameStart = 0;
  /**
   * Seconds; setRespawn converts this to ticks at 20 per second.
   */
  private int respawnTime = 3;
  private HashMap<Player, Combatant> combatants = new HashMap<Player, Combatant>();
  private int maxPlayers = 4;
  private int minPlayers = 2;
  /**
   * Base positions found by closeToggleDoors, which openToggleDoors later uses to remove the
   * filled blocks.
   */
  private List<Vector> toggleDoors = new ArrayList<Vector>();
  private boolean started = false;
  /**
   * A value of zero or less turns off the score-based end. Loaded files default to 25, but an
   * arena built from a selection starts at 0.
   */
  private int scoreLimit;
  private int timeLimit; 
  /**
   * While true, leaveArena does not stop the game when the last active combatant leaves, so
   * closeArena controls the stop itself.
   */
  private boolean forceClose = false;
  
  /**
   * Nothing is loaded here, so ready stays false until the lobby, spectator, respawn and at least
   * one spawn point are set.
   */
  public Arena(Selection area, String name, CallOfMinecraft plugin) {
    this.plugin = plugin;
    this.area = area;
    this.name = name;
    
    // the arena's file, written once the arena is added
    this.configFile = new File(this.plugin.getDataFolder() + File.separator + CallOfMinecraft.ARENA_FOLDER + File.separator + name + ".yml");
  }
  
  /**
   * Reads every setting from the given file, then computes ready from the loaded values.
   */
  public Arena(File config, CallOfMinecraft plugin) {
    this.plugin = plugin;
    this.configFile = config;
    loadFromFile();
    this.ready = checkReady();
  }
  
  public String getName() {
    return this.name;
  }
  
  /**
   * Disabling also kicks every active combatant and restores the area. The new value is not
   * written to the file here.
   */
  public void setEnabled(boolean value) {
    this.enabled = value;
    this.ready = checkReady();
    if (!this.enabled) {
    	// exit arena
    	endArena();
	}
  }
  
  /**
   * kickAll may already stop the game through leaveArena; the initialized flag then turns the
   * following deinit into a no-op.
   */
  private void endArena() {
	kickAll();
	deinit();
} 
  
public boolean isEnabled() {
    return this.enabled;
  }
  
  /**
   * Each position setter refreshes ready and rewrites the whole file. Passing null clears the
   * position, and its keys drop out of the file.
   */
  public void setLobby(Location value) {
    this.lobby = value;
    this.ready = checkReady();
    saveToFile();
  }

  public void setSpec(Location value) {
    this.spectator = value;
    this.ready = checkReady();
    saveToFile();
  }
  
  public void setRespawn(Location value) {
    this.respawnPos = value;
    this.ready = checkReady();
    saveToFile();
  }
  
  /**
   * Overlap test for two axis-aligned boxes on block coordinates. The boxes are disjoint only when
   * one lies wholly past the other on some axis. Bounds are inclusive, so a box with max X 10 and
   * one with min X 10 count as intersecting.
   */
  public Boolean intersects(Arena other) {
    Selection me = this.getArea();
    Selection him = other.getArea();
    
    if (him.getMinimumPoint().getBlockX() > me.getMaximumPoint().getBlockX())
      return false;
    if (him.getMaximumPoint().getBlockX() < me.getMinimumPoint().getBlockX())
      return false;
    if (him.getMinimumPoint().getBlockZ() > me.getMaximumPoint().getBlockZ())
      return false;
    if (him.getMaximumPoint().getBlockZ() < me.getMinimumPoint().getBlockZ())
      return false;
    if (him.getMinimumPoint().getBlockY() > me.getMaximumPoint().getBlockY())
      return false;
    if (him.getMaximumPoint().getBlockY() < me.getMinimumPoint().getBlockY())
      return false;
    
    return true;
  }
  
  /**
   * Pickups are not required; all other setup positions and at least one spawn point are.
   */
  private boolean checkReady() {
    if (!this.enabled)
      return false;
    if (spectator == null) 
      return false;
    if (lobby == null)
      return false;
    if (respawnPos == null)
    	return false;
    if (spawnPoints.size() <= 0)
    	return false;
      
    return true;
  }
  
  public void saveToFile() {
    // Starts from an empty configuration, so the file holds the arena as it is now; removed pickups
    // or spawn points are gone from it.
    FileConfiguration config = new YamlConfiguration();
    config.set("general.name", this.name);
    config.set("general.enabled", this.enabled);
    config.set("general.maxPlayers", this.maxPlayers);
    config.set("general.minPlayers", this.minPlayers);
    config.set("general.respawnTime", this.respawnTime);
    config.set("general.scoreLimit", this.scoreLimit);
    
    // area
    config.set("general.area.world", this.getWorld().getName());
    config.set("general.area.x1", this.area.getMaximumPoint().getBlockX());
    config.set("general.area.y1", this.area.getMaximumPoint().getBlockY());
    config.set("general.area.z1", this.area.getMaximumPoint().getBlockZ());
    config.set("general.area.x2", this.area.getMinimumPoint().getBlockX());
    config.set("general.area.y2", this.area.getMinimumPoint().getBlockY());
    config.set("general.area.z2", this.area.getMinimumPoint().getBlockZ());

    // lobby location
    if (lobby != null) {
      config.set("general.lobby.x", lobby.getBlockX());
      config.set("general.lobby.y", lobby.getBlockY());
      config.set("general.lobby.z", lobby.getBlockZ());
    }
    // spec location
    if (spectator != null) {
      config.set("general.spectator.x", spectator.getBlockX());
      config.set("general.spectator.y", spectator.getBlockY());
      config.set("general.spectator.z", spectator.getBlockZ());
    }
    // respawn location
    if (respawnPos != null) {
      config.set("general.respawn.x", respawnPos.getBlockX());
      config.set("general.respawn.y", respawnPos.getBlockY());
      config.set("general.respawn.z", respawnPos.getBlockZ());
    }
    
    // Each pickup writes its own keys under its name, and loadFromFile finds them below the
    // "pickups." prefix.
    for(String key : pickups.keySet()) {
      PickupPlaces place = pickups.get(key);
      place.writeToFile(config, key);
    }
    
    for(String key : spawnPoints.keySet()) {
    	Location spawn = spawnPoints.get(key);
    	config.set("spawnpoints." + key + ".posX", spawn.getX());
    	config.set("spawnpoints." + key + ".posY", spawn.getY());
    	config.set("spawnpoints." + key + ".posZ", spawn.getZ());
    	config.set("spawnpoints." + key + ".posPitch", spawn.getPitch());
    	config.set("spawnpoints." + key + ".posYaw", spawn.getYaw());
    }
    
    // A failed write is only logged; the in-memory arena keeps its state.
    try {
      config.save(this.configFile);
    } catch (IOException e) {
      this.plugin.getLogger().info("Couldn't save arena '" + name + "'");
    }
  }
  
  public World getWorld() {
    return this.area.getWorld();
  }
  
  /**
   * Missing general settings fall back to the defaults given below.
   */
  public void loadFromFile() {
    FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
    
    this.name = config.getString("general.name");
    this.enabled = config.getBoolean("general.enabled", true);
    this.maxPlayers = config.getInt("general.maxPlayers", 4);
    this.minPlayers = config.getInt("general.minPlayers", 2);
    this.respawnTime = config.getInt("general.respawnTime", 3);
    this.scoreLimit = config.getInt("general.scoreLimit", 25);
    
    // All positions are rebuilt in the world named in the file; getWorld later returns this world
    // through the area.
    World world = Bukkit.getServer().getWorld(config.getString("general.area.world"));
    Location pt1 = new Location(world, config.getInt("general.area.x1"), config.getInt("general.area.y1"), config.getInt("general.area.z1"));
    Location pt2 = new Location(world, config.getInt("general.area.x2"), config.getInt("general.area.y2"), config.getInt("general.area.z2"));
    this.area = new CuboidSelection(world, pt1, pt2);
    
    // Checking for the section key tells whether the position was saved, since saveToFile skips
    // null positions.
    if (config.contains("general.lobby"))
      this.lobby = new Location(world, config.getInt("general.lobby.x"), config.getInt("general.lobby.y"), config.getInt("general.lobby.z"));
    
    if (config.contains("general.spectator"))
      this.spectator = new Location(world, config.getInt("general.spectator.x"), config.getInt("general.spectator.y"), config.getInt("general.spectator.z"));
    
    if (config.contains("general.respawn"))
    	this.respawnPos = new Location(world, config.getInt("general.respawn.x"), config.getInt("general.respawn.y"), config.getInt("general.respawn.z"));
    	
    this.pickups = new HashMap<String, PickupPlaces>();
    // Keys are read deep, so both "pickups.north" and every key below it appear. The bare
    // "pickups.north" has no dot after the prefix and is skipped. The first deeper key yields the
    // name north, and later keys under north hit the containsKey check.
    Set<String> configKeys = config.getKeys(true);
    String pick = "pickups.";
    for(String item : configKeys) {
      if (item.startsWith(pick)) {
        String pickupOnlyLine = item.substring(pick.length());
        int index = pickupOnlyLine.indexOf(".");
        if (index > 0) {
          String pickupName = pickupOnlyLine.substring(0, index);
          if (pickups.containsKey(pickupName))
            continue;
          
          pickups.put(pickupName, PickupPlaces.loadFromFile(config, pickupName, this.plugin, this.getWorld()));
        }
      }
    }
    
    // load spawn points
    this.spawnPoints = new HashMap<String, Location>();
    String spawn = "spawnpoints.";
    for(String item : configKeys) {
    	if (item.startsWith(spawn)) {
    		String spawnOnlyLine = item.substring(spawn.length());
    		int index = spawnOnlyLine.indexOf(".");
    		if (index > 0) {
    			String spawnName = spawnOnlyLine.substring(0, index);
    			if (spawnPoints.containsKey(spawnName))
    				continue;
    			
    			// The Location constructor takes yaw before pitch, which matches the argument
    			// order here.
    			spawnPoints.put(spawnName, 
    					new Location(
    							this.getWorld(), 
    							config.getDouble(spawn + spawnName +".posX"), 
    							config.getDouble(spawn + spawnName + ".posY"), 
    							config.getDouble(spawn +spawnName + ".posZ"),
    							(float)config.getDouble(spawn + spawnName + ".posYaw"),
    							(float)config.getDouble(spawn + spawnName + ".posPitch")));
    		}
    	}
    }
  }
  
  @Override
  public String toString() {
    // Shows the max corner first and the min corner second, separated by "|".
    return this.name + " (" + this.getWorld().getName() + ":" + Utils.locToString(this.area.getMaximumPoint()) + "|" + Utils.locToString(this.area.getMinimumPoint()) + ")";
  }
  
  public Selection getArea() {
    return this.area;
  }
  
  /**
   * Drops pickups, lobby, spectator and spawn points that now fall outside the area. The respawn
   * position is not checked, and setArea itself does not save.
   */
  public void setArea(Selection value) {
    this.area = value;
    keepPositionsInArea();
  }
  
  private void keepPositionsInArea() {
    keepPickupsInArena();
    keepSpecialPositionsInArena();
    keepSpawnPointsInArena();
  }
  
  private void keepSpawnPointsInArena() {
	  // Keys are collected first and removed afterwards, because removing from the map while
	  // iterating its key set would throw ConcurrentModificationException.
	  List<String> toRemove = new LinkedList<String>();
	  for(String key : this.spawnPoints.keySet()) {
		  if (! this.area.contains(this.spawnPoints.get(key)))
			  toRemove.add(key);
	  }
	  Utils.removeAllFromHashMap(this.spawnPoints, toRemove);
	  this.ready = checkReady();
  }
  
  /**
   * setLobby and setSpec each save the file, so a dropped position is persisted at once.
   */
  private void keepSpecialPositionsInArena() {
    // Lobby
    if (this.lobby != null) {
      if (! this.area.contains(lobby)) 
        setLobby(null);
    }
    // Spectator
    if (this.spectator != null) {
      if (! this.area.contains(spectator))
        setSpec(null);
    }
  }
  
  private void keepPickupsInArena() {
    // Uses the same collect-then-remove pattern as the spawn points.
    List<String> toRemove = new LinkedList<String>();
    for(String key : this.pickups.keySet()) {
      if (! this.area.contains(this.pickups.get(key).getPosition()))
        toRemove.add(key);
    }
    Utils.removeAllFromHashMap(this.pickups, toRemove);
  }
  
  /**
   * Returns false and keeps the existing pickup when the name is taken. The file is not saved
   * here.
   */
  public boolean addPickup(String name, PickupPlaces pickupPlaces) {
    if (this.pickups.containsKey(name))
      return false;
    else {
      this.pickups.put(name, pickupPlaces);
      return true;
    }
  }
  
  /**
   * Does its work only on a ready arena, and only once until deinit runs.
   */
  private void init() {
    if (this.ready && !this.initialized) {
      this.initPickups();
      closeToggleDoors();
      this.initialized = true;
    }
  }

  /**
   * Undoes init in this order: players go back to the lobby with state and score cleared, pickups
   * are removed, toggle door fillings are removed, arrows and items in the area are deleted, and
   * wooden doors and trap doors are shut.
   */
  private void deinit() {
    if (this.initialized) {
      this.putAllPlayersOut();
      this.deinitPickups();
      openToggleDoors();
      clearArena();
      closeDoors();
      this.initialized = false;
    }
  }
  
  private void putAllPlayersOut() {
	  for(Combatant fighter : combatants.values()) {
		  fighter.teleportTo(this.lobby);
		  fighter.setInLobby(true);
		  fighter.clear();
		  fighter.clearScore();
	  }
  }
  
  public void initPickups() {
    for(PickupPlaces pickup : this.pickups.values()) {
      pickup.InitPickup();
    }
  }
  
  public void deinitPickups() {
    for(PickupPlaces pickup : this.pickups.values()) {
      pickup.DeinitPickup();
    }
  }
  
  /**
   * The checks run in the order shown, so a disabled arena reports -1 even when it is also full.
   */
  public byte joinArena(Player player) {
    // arena disabled
    if (! this.enabled)
      return -1;
    // arena not ready for operation
    if (! this.ready)
      return -2;
    // arena already joined
    if (! checkNotJoined(player))
      return -3;
    // arena full
    if (! checkCanJoin())
      return -4;
    // it's allright, you may join the arena now
    joinPlayer(player);
    return 0;
  }
  
  /**
   * An existing entry is reinitialized rather than replaced. The metadata tag lets checkNotJoined
   * and getArenaFromMetadata find this arena from the player. Clearing readyToStart stops any
   * running countdown at its next tick.
   */
  private void joinPlayer(Player player) {
	if (combatants.containsKey(player))
		combatants.get(player).reinit(player);
	else
		combatants.put(player, new Combatant(player));
	setArenaMetadata(player);
	player.teleport(this.lobby);
	readyToStart = false;
	sendMessageToAll(String.format(Utils.getLangString("arena.playerJoined"), player.getName()));
  }
    
  /**
   * Counts all combatants, active or not, against maxPlayers; with the default of 4, a fifth join
   * is refused.
   */
  private boolean checkCanJoin() {
	  if (combatants.size() < maxPlayers)
		  return true;
	  else
		  return false;
  }
  
  // true if the player has not joined any arena yet
  public static boolean checkNotJoined(Player player) {
    if (getArenaFromMetadata(player) == null)
      return true;
    else
      return false;
  }
  
  /**
   * Metadata is removed even when the player is not a combatant, so a leftover tag is cleared too.
   * Returns true only if the player was a combatant. When no active combatant remains the game
   * stops, unless closeArena is forcing the close.
   */
  public boolean leaveArena(Player player) {
    removeArenaMetadata(player);
    // if player is in combatants remove him there too
    if (combatants.containsKey(player)) {
    	Combatant fighter = combatants.remove(player);
    	fighter.leaveArena();
    	fighter.setActiv(false);
    	if (! forceClose &&  getActivCombatants() <= 0)
    		stopGame();
    	return true;
    }
    return false;
  }
  
  private int getActivCombatants() {
	  int cnt = 0;
	  for(Combatant combatant : combatants.values()) {
		  if (combatant.isActiv())
			  cnt++;
	  }
	  return cnt;
  }
  
  /**
   * Used by kickAll, which holds Combatant objects rather than players.
   */
  private void leaveArena(Combatant comb) {
	leaveArena(comb.getPlayer());  
  }
  
  public String listPickups() {
    StringBuilder sb = new StringBuilder(Utils.getLangString("command.listPickups"));
    for(String key : this.pickups.keySet()) {
      PickupPlaces pickup = this.pickups.get(key);
      sb.append("\n- " + key + ": " + pickup.toListLine());
    }
    return sb.toString();
  }
  
  /**
   * The pickup is deinitialized before removal so its world state is cleared. The file is not
   * saved here.
   */
  public boolean removePickup(String pickupName) {
    if (this.pickups.containsKey(pickupName)) {
      PickupPlaces pickup = this.pickups.get(pickupName);
      pickup.DeinitPickup();
      this.pickups.remove(pickupName);
      return true;
    }
    return false;
  }
  
  /**
   * Only the first pickup whose dropped item matches is notified; items that match none are
   * ignored.
   */
  public void itemGotPickedUp(Item pickedUp) {
    if (pickedUp == null || this.pickups == null)
      return;
    
    PickupPlaces pickup;
    for(Iterator<PickupPlaces> iterator = pickups.values().iterator(); iterator.hasNext();) {
      pickup = iterator.next();
      if (pickup.compareDropped(pickedUp)) {
        pickup.itemPickedUp();
        break;
      }
    }
  }
  
  public boolean isInitialized() {
    return this.initialized;
  }
  
  public boolean isCombatant(Player player) {
    return combatants.containsKey(player);
  }
  
  /**
   * Marks the game as started before spawning, so respawn tasks and toggleReady treat players as
   * in a game. init acts only when the arena is ready and not yet initialized.
   */
  public void startGame() {
    readyToStart = true;
    this.getPickupFloors();
    sendMessageToAll(Utils.getLangString("arena.gameStarted"));
    this.started = true;
    this.init();
    spawnAllPlayers();
  }
  
  private void spawnAllPlayers() {
	  for(Player player : combatants.keySet()) 
		  spawnPlayer(player);
  }
  
  /**
   * Acts only while started, so only the first of several calls from leaveArena, playerDied or
   * closeArena has any effect. handleWinner must run before deinit, because putAllPlayersOut
   * clears every score.
   */
  public void stopGame() {
    if (this.started) {
      this.started = false;
      sendMessageToAll(Utils.getLangString("arena.gameEnded"));
      handleWinner();
      this.deinit();
    }
  }
   
  /**
   * Relies on Combatant's natural ordering to put the winner first. Since the sort is stable, ties
   * go to whichever equal combatant the map iterates first.
   */
  private void handleWinner() {
	  // current winner is the first combatant in the sorted score list
	  if (this.combatants.size() > 0) {
		  List<Combatant> combatants = new ArrayList<Combatant>(this.combatants.values());
		  Collections.sort(combatants);
		  Combatant winner = combatants.get(0);
		  sendMessageToAll(String.format(Utils.getLangString("arena.winnerIs"), winner.getName(), winner.getScore()));
	  }
  }
  
  /**
   * Reads every block in the area once per call; a 50 by 20 by 50 area means 50,000 block reads.
   * Each block whose type id equals the configured toggle door id is recorded, and the space above
   * it is filled.
   */
  private void closeToggleDoors() {
	  // scan whole arena for toggle doors and add them to arena storage
	  this.toggleDoors.clear();
	  int startX = this.area.getMinimumPoint().getBlockX();
	  int startY = this.area.getMinimumPoint().getBlockY();
	  int startZ = this.area.getMinimumPoint().getBlockZ();
	  int endX = this.area.getMaximumPoint().getBlockX();
	  int endY = this.area.getMaximumPoint().getBlockY();
	  int endZ = this.area.getMaximumPoint().getBlockZ();
	  
	  // Minimum corner is never above maximum, so the step is always +1.
	  int incrX = ((endX - startX) >= 0 ? 1 : -1);
	  int incrY = ((endY - startY) >= 0 ? 1 : -1);
	  int incrZ = ((endZ - startZ) >= 0 ? 1 : -1);
	  
	  // Bounds are inclusive, as the selection is, so the maximum corner's layers are scanned too.
	  for(int x = startX; x <= endX; x += incrX)
		  for(int y = startY; y <= endY; y+= incrY)
			  for(int z = startZ; z <= endZ; z += incrZ) {
				  int id = this.getWorld().getBlockAt(x, y, z).getTypeId();
				  
				  if (id == this.plugin.getToggleDoor()) {
					  toggleDoors.add(new Vector(x, y, z));
					  closeToggleDoor(x, y, z);
				  }
			  }
  }
  
  /**
   * Walks up from the block above the base, counting each block it checks, until it finds a
   * non-air block. It then copies that block's type and data into every block below it down to
   * just above the base, tagging each with the base position. Example with base y=64 and door
   * height 3: air at 65 and 66, stone at 67. The walk reverses at 67, then fills 66 and 65 with
   * stone. If no non-air block appears within door height plus one blocks, nothing is filled.
   */
  private void closeToggleDoor(int x, int y, int z) {
	  int cnt = 0;
	  int blockId = -1;
	  byte blockData = -1;
	  int incr = 1;
	  // search upward up to door height above the base for a non-air block, then fill back down to the base;
	  // stop if higher than world max or below the base
	  for(int i = y + 1; cnt <= this.plugin.getDoorHeight() && i <= this.getWorld().getMaxHeight() && i >= y; i += incr) {
		  Block currentBlock = this.getWorld().getBlockAt(x, i, z).getState().getBlock();
		  if (incr > 0) {
		  	if (currentBlock.getTypeId() != 0) {
		  		blockId = currentBlock.getTypeId();
		  		blockData = currentBlock.getData();
		  		incr = -1;
		  	}
		  	cnt++;
		  }
		  else {
			  // don't change base
			  if (i > y) {
				  currentBlock.setTypeId(blockId);
				  currentBlock.setData(blockData);
				  currentBlock.setMetadata(CallOfMinecraft.TOGGLEDOOR_METAKEY, new ToggleDoorMetadata(plugin, new Vector(x, y, z)));
			  }
		  }
	  }
  }
 
  /**
   * Uses the base positions recorded by the last closeToggleDoors call.
   */
  private void openToggleDoors() {
	  for(Vector door : toggleDoors) {
		  openToggleDoor(door.getBlockX(), door.getBlockY(), door.getBlockZ());
	  }
  }
  
  /**
   * Clears blocks upward from just above the base while they carry the toggle door metadata. It
   * removes exactly the run closeToggleDoor filled and stops at the first untagged block, such as
   * the one the fill was copied from.
   */
  private void openToggleDoor(int x, int y, int z) {
	  int i = y + 1;
	  
	  while (true) {
		  Block currentBlock = this.getWorld().getBlockAt(x, i, z);
		  List<MetadataValue> data = currentBlock.getMetadata(CallOfMinecraft.TOGGLEDOOR_METAKEY);
		  if (data.size() <= 0)
			  break;
		  // remove metadata and clear the block
		  currentBlock.removeMetadata(CallOfMinecraft.TOGGLEDOOR_METAKEY, this.plugin);
		  currentBlock.setType(Material.AIR);
		  currentBlock.setData((byte)0);
		  
		  
		  i++;
	  }
  }
  
  /**
   * Reads the first value stored under the arena key. A value of another class yields null through
   * the caught ClassCastException instead of an error.
   */
  public static Arena getArenaFromMetadata(Player player) {
	  try {
		  List<MetadataValue> data = player.getMetadata(CallOfMinecraft.PLAYER_ARENA_METAKEY);
		  if (data.size() <= 0)
			  return null;
		  
		  ArenaPlayerMetadata meta = (ArenaPlayerMetadata)data.get(0);
		  return (Arena)meta.value();
	  } catch (ClassCastException e) {
		  return null; 
	  }
  }
  
  /**
   * Any earlier value this plugin stored under the key is replaced, so a player maps to one arena
   * at a time.
   */
  public void setArenaMetadata(Player player) {
	  player.setMetadata(CallOfMinecraft.PLAYER_ARENA_METAKEY, new ArenaPlayerMetadata(this.plugin, this));
  }
  
  public void removeArenaMetadata(Player player) {
	  player.removeMetadata(CallOfMinecraft.PLAYER_ARENA_METAKEY, this.plugin);
  }
  

  /**
   * Both players must be combatants, because the map lookups are used without null checks. Drops,
   * experience and the server-wide death message are suppressed, and the message goes only to this
   * arena's combatants. A death without a killer costs the victim one point. A kill gives the
   * killer one point and one kill, and only a kill can end the game by score. With scoreLimit 25,
   * the kill that lifts the killer from 24 to 25 runs stopGame instead of the victim's respawn.
   */
  public void playerDied(final Player victim, final Player killer, PlayerDeathEvent sourceEvent) {
	// clear drops
	sourceEvent.getDrops().clear();
	sourceEvent.setDroppedExp(0);
	sourceEvent.setKeepLevel(false);
	  
	Combatant killerComb = null;
	Combatant victimComb = combatants.get(victim);
	  
	String deathCause = sourceEvent.getDeathMessage();
	sourceEvent.setDeathMessage("");
	
	victimComb.incrementDeaths();
	boolean end = false;
	
	if (killer == null)
		victimComb.decrementScore();
	else
	{
		killerComb = combatants.get(killer);
		killerComb.incrementScore();
		killerComb.incrementKills();
		end = checkEndByScore();
	}
	
	sendMessageToAll(deathCause);
	victimComb.clear();
	if (end)
		stopGame();
	else
		setRespawn(victim);
  }
  
  /**
   * Compares only the top combatant after sorting; a limit of zero or less never ends the game.
   */
  private boolean checkEndByScore() {
	  // check whether score limit has been reached
	  if (this.scoreLimit > 0) {
		  List<Combatant> combatants = new ArrayList<Combatant>(this.combatants.values());
		  Collections.sort(combatants);
		  Combatant best = combatants.get(0);
		  if (best.getScore() >= this.scoreLimit)
			  return true;
	  }
	 return false;
  }
  
  /**
   * The delay in ticks is respawnTime times 20 plus 5, so 3 seconds gives 65 ticks, 5 ticks past
   * the combatant's own respawn time.
   */
  private void setRespawn(final Player player) {
	final Combatant comb = combatants.get(player);  
	comb.startRespawn(this.respawnPos, this.respawnTime, this.plugin);
	
	// Runs on the main thread, as spawnPlayer teleports the player.
	this.plugin.getServer().getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
		@Override
		public void run() {
			// a player out of the game or out of the arena stays where he is
			if (started && combatants.containsKey(player))
				spawnPlayer(player);
		}
	}, this.respawnTime * 20 + 5);	  
  }
  
  /**
   * Reaches every combatant in the map, including inactive ones.
   */
  private void sendMessageToAll(String msg) {
	  for(Combatant comb : this.combatants.values())
		  comb.sendMessage(msg);
  }
  
  /**
   * Needs at least one spawn point, since nextInt(0) throws IllegalArgumentException. With three
   * points the index is 0, 1 or 2, and which name each index maps to follows HashMap iteration
   * order.
   */
  private void spawnPlayer(Player player) {
	  int spawnIndex = CallOfMinecraft.getRandom().nextInt(spawnPoints.size());
	  Combatant comb = combatants.get(player);
	  comb.clear();
	  comb.setInLobby(false);
	  player.teleport((Location)spawnPoints.values().toArray()[spawnIndex]);
  }
  
  /**
   * Refuses a duplicate name. Adding the first spawn point can make the arena ready; the file is
   * not saved here.
   */
  public boolean addSpawn(String spawnName, Location pos) {
	  if (spawnPoints.containsKey(spawnName))
		  return false;
	  else {
		  spawnPoints.put(spawnName, pos);
		  this.ready = checkReady();
		  return true;
	  }
  }
  
  /**
   * Removing the last spawn point makes the arena not ready.
   */
  public boolean removeSpawn(String spawnName) {
	  if (! spawnPoints.containsKey(spawnName))
		  return false;
	  else
	  {
		  spawnPoints.remove(spawnName);
		  this.ready = checkReady();
		  return true;
	  }
  }
  
  public String listSpawns() {
	  StringBuilder sb = new StringBuilder(Utils.getLangString("command.listSpawns"));
	  for(String key : this.spawnPoints.keySet()) {
		  Location spawn = this.spawnPoints.get(key);
		  sb.append("\n- " + key + ": " + Utils.locToString(spawn));
	  }
	  return sb.toString();
  }
  
  /**
   * Columns are left-aligned at widths 10, 6, 5 and 6 to match the header, and longer names push
   * later columns right. Rows follow Combatant's ordering, the same one that picks the winner.
   */
  public String showScoreTable() {
	  StringBuilder sb = new StringBuilder();
	  
	  if (this.scoreLimit > 0)
		  sb.append(String.format(Utils.getLangString("command.scoreLimit"), this.scoreLimit)).append("\n");
	  
	  sb.append( String.format("%-10s %-6s %-5s %-6s", 
			  Utils.getLangString("command.scoreName"), Utils.getLangString("command.scoreScore"), 
			  Utils.getLangString("command.scoreKills"), Utils.getLangString("command.scoreDeaths")));
	  sb.append("\n------------------------------");
	  List<Combatant> combatants = new ArrayList<Combatant>(this.combatants.values());
	  Collections.sort(combatants);
	  for(Combatant combatant : combatants) {
		  sb.append(String.format("\n%-10s %-6d %-5d %-6d", combatant.getName(), combatant.getScore(),
				  combatant.getKills(), combatant.getDeaths()));
	  }
	  
	  return sb.toString();
  }
  
  /**
   * forceClose keeps leaveArena from calling stopGame again while kickAll empties the arena.
   * stopGame first announces the winner and restores the area.
   */
  public void closeArena() {
	  this.forceClose = true;
	  this.stopGame();
	  this.kickAll();
	  this.forceClose = false;
  }
  
  /**
   * Iterates over a copy, because leaveArena removes entries from combatants during the loop.
   * Inactive combatants stay in the map.
   */
  private void kickAll() {
	  for(Combatant comb : new ArrayList<Combatant>(combatants.values())) {
		  if (comb.isActiv()) {
			  comb.sendMessage(Utils.getLangString("arena.closed"));
			  leaveArena(comb);
		  }
	  }
  }
  
  /**
   * Before the game starts, each toggle re-runs the start check. Once started, the call sends the
   * player straight to a spawn point. A player who is now ready but short of company is told the
   * current count and minPlayers.
   */
  public void toggleReady(Player p) {
	  boolean ready = combatants.get(p).toggleReady();
	  
	  if (! this.started)
		  checkReadyToStart();
	  else {
		  // p was respawning 
		  spawnPlayer(p);
	  }
	  
	  int current = combatants.size();
	  if (ready && current < this.minPlayers) {
		  p.sendMessage(String.format(Utils.getLangString("arena.waitForOthers"), current, this.minPlayers));
	  }
  }
  
  /**
   * Any pending countdown is cancelled first, so only one runs at a time. A countdown starts only
   * when at least minPlayers have joined and every combatant is ready. With a ready timer of 5,
   * ticks one second apart announce 4, 3, 2 and 1, and the fifth tick cancels the task and starts
   * the game.
   */
  private void checkReadyToStart() {
	  if (this.startTimerTaskId >= 0) {
		  this.plugin.getServer().getScheduler().cancelTask(startTimerTaskId);
		  startTimerTaskId= -1;
	  }
	  boolean fullReady = true;
	  
	  if (combatants.size() >= minPlayers) {
		for(Combatant comb : combatants.values()) {
			if (! comb.getReady()) {
				fullReady = false;
				break;
			}
		}
	  }
	  else
		  fullReady = false;
	  
	  if (fullReady) {
		  readyToStart = true;
		  this.timeLeftToGameStart = this.plugin.getReadyTimer();
		  this.startTimerTaskId = this.plugin.getServer().getScheduler().scheduleSyncRepeatingTask(this.plugin, new Runnable() {
			  @Override
			  public void run() {
				  // After a join clears readyToStart, the next tick leaves the counter unchanged
				  // and cancels the task without starting the game.
				  if (readyToStart) 
					  timeLeftToGameStart--;
				  if (readyToStart && timeLeftToGameStart > 0) {
					  sendMessageToAll(String.format(Utils.getLangString("arena.timeToStart"), timeLeftToGameStart));
				  }
				  else
					  plugin.getServer().getScheduler().cancelTask(startTimerTaskId);
				  if (timeLeftToGameStart <= 0)
					  startGame();
			  }
		  }, 20L, 20L);
	  }
  }
  
  private void getPickupFloors() {
	  for(PickupPlaces pick : pickups.values())
		  pick.initFloor();
  }
  
  public boolean isStarted() {
	  return this.started;
  }
  
  /**
   * Setting health to 1 before dealing 20 damage makes the hit lethal from any starting health.
   */
  public void playerWalkedOut(Player p) {
	  p.setHealth(1D);
	  p.damage(20D);
	  p.sendMessage(Utils.getLangString("arena.walkedOut"));
  }
  
  /**
   * Runs during deinit after the toggle door fillings are gone, scanning the whole area block by
   * block.
   */
  private void closeDoors() {
	  World world = this.getWorld();
	  
	  int startX = this.area.getMinimumPoint().getBlockX();
	  int startY = this.area.getMinimumPoint().getBlockY();
	  int startZ = this.area.getMinimumPoint().getBlockZ();
	  int endX = this.area.getMaximumPoint().getBlockX();
	  int endY = this.area.getMaximumPoint().getBlockY();
	  int endZ = this.area.getMaximumPoint().getBlockZ();
	  
	  int incrX = ((endX - startX) >= 0 ? 1 : -1);
	  int incrY = ((endY - startY) >= 0 ? 1 : -1);
	  int incrZ = ((endZ - startZ) >= 0 ? 1 : -1);
	  
	  for(int x = startX; x <= endX; x += incrX)
		  for(int y = startY; y <= endY; y+= incrY)
			  for(int z = startZ; z <= endZ; z += incrZ) {
				  Block block = world.getBlockAt(x, y, z);
				  Material mat = block.getType();
				  // lower door halves and trap doors: clear the "open" bit
				  if ( (mat == Material.WOODEN_DOOR && ((block.getData() & 0x8) == 0) || mat == Material.TRAP_DOOR) && (block.getData() & 0x4) > 0) {
					  byte newData = (byte) (block.getData() & (~0x4));
					  block.setData(newData);
				  }
				  
			  }
  }
  
  /**
   * Removes only arrows and dropped items located inside the area; other entities remain.
   */
  private void clearArena() {
	  World world = getWorld();
	  Collection<Entity> entitys = world.getEntitiesByClasses(new Class[] { Arrow.class, Item.class});
	  for(Entity entity : entitys)
		  if (area.contains(entity.getLocation()))
			  entity.remove();
  }
  
  /**
   * The victim must be a combatant, since the lookup result is used directly. Damage is cancelled
   * while the victim is respawning or in the lobby.
   */
  public void playerHitPlayer(Player victim, EntityDamageByEntityEvent event) {
	  Combatant comb = combatants.get(victim);
	  
	  if (comb.isRespawning() || comb.isInLobby()) {
		  event.setCancelled(true);
	  }
	  
  }
}
