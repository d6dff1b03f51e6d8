/*
 * Routes the plugin's subcommands to private handlers, choosing the handler by the first argument.
 * The handlers create, reshape, list and remove arenas; edit spawn points, pickup points and the
 * lobby, respawn and spectator positions; and let players join, leave, score or force games.
 * onCommand copies the sender and arguments into instance fields, the handlers read those fields
 * instead of taking parameters, and the fields are cleared once the handler returns, so handlers
 * only work when called from inside onCommand. Position-based edits act on the arena under the
 * player, while start, stop, close and score use the arena stored in the player's metadata.
 */
package com.Melrenex.CallOfMinecraft;

import com.Melrenex.CallOfMinecraft.Arena.Arena;
import com.Melrenex.CallOfMinecraft.Arena.PickupPlaces;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;
import com.sk89q.worldedit.bukkit.selections.Selection;

import java.security.InvalidParameterException;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Command handler for default plugin commands.
 * 
 */
public class CommandHandler implements CommandExecutor{
    /**
     * Holds the arena registry, configuration and limits; every handler goes through it to look
     * up, add, remove or leave arenas.
     */
    private final CallOfMinecraft plugin;

    /**
     * Sender of the command currently being handled; set at the start of onCommand and cleared
     * back to null after the handler returns.
     */
    private CommandSender sender;
    /**
     * Raw arguments of the current command: args[0] selects the handler, and args[1] is usually an
     * arena, spawn or pickup name.
     */
    private String[] args;
    /**
     * True when the sender is a Player, in which case senderPlayer holds the cast sender; console
     * senders leave senderPlayer null, so every player-only handler checks this flag before
     * touching senderPlayer.
     */
    private boolean sentByPlayer;
    private Player senderPlayer;
    /**
     * Cached args.length, or -1 between calls, so any "argsCnt >= n" guard fails if a handler runs
     * outside onCommand.
     */
    private int argsCnt;
    /**
     * Result of the most recent permission check, read by the final else branch to tell a denied
     * command apart from an unknown one; setWorkingVariables does not touch it, and onCommand sets
     * it to true before dispatching.
     */
    private boolean hasPerm;
    
    /**
     * Starts with the per-call fields in their cleared state.
     */
    public CommandHandler(CallOfMinecraft plugin) {
        this.plugin = plugin;
        setWorkingVariables();
    }
    
    /**
     * Puts the per-call fields back to their idle values: nulls, false, and -1 for the argument
     * count.
     */
    private void setWorkingVariables() {
        sender = null;
        args = null;
        sentByPlayer = false;
        senderPlayer = null;
        argsCnt = -1;
    }
    
    /**
     * Returns true for any handled or unknown command with arguments, and false for an empty
     * command or a denied one; returning false lets Bukkit show the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender,Command command, String label, String[] args) 
    {
        this.sender = sender;
        this.args = args;
        sentByPlayer = (sender instanceof Player);
        senderPlayer = null;
        
        if(sentByPlayer)
        {
            senderPlayer = (Player)sender;
        }
        
        // Bukkit passes an empty array, not null, when the command has no arguments, so this
        // yields 0 in that case.
        argsCnt = args.length;
        
        // Stays false when no arguments are given, so an empty command sends no message from here.
        boolean retVar = false;
        
        // Without arguments doesn't exist commands
        if(argsCnt > 0)
        {
            // Defaults to true so that a name matching no branch, where no permission check runs,
            // still counts as permitted and gets the help text.
            hasPerm = true;
            retVar = true;
            // Each branch tests the name first and the permission node second. Because &&
            // short-circuits, hasPermission runs only for a branch whose name matches. A denied
            // match then falls through every later branch, whose names cannot match, and reaches
            // the final else with hasPerm false. Names are compared ignoring case, and several
            // commands accept a short alias such as "+p" or "-s".
            if(args[0].equalsIgnoreCase("reload") 
               && hasPermission(senderPlayer,"admin"))
            {
                plugin.reloadConfig();
            }    
            else if(args[0].equalsIgnoreCase("forcelang") 
                    && hasPermission(senderPlayer,"admin"))
            {
                plugin.forceLangUpdate();
            }
            else if(args[0].equalsIgnoreCase("save") 
                    && hasPermission(senderPlayer,"admin"))
            {
                plugin.saveConfig();
            }
            else if(args[0].equalsIgnoreCase("create") 
                    && hasPermission(senderPlayer,"create"))
            {
                handleCreate();
            }
            else if(args[0].equalsIgnoreCase("list") 
                    && hasPermission(senderPlayer,"list.arena"))
            {
                handleListArenas();
            }
            else if((args[0].equalsIgnoreCase("listpickups") 
                     || args[0].equalsIgnoreCase("listp"))
                     && hasPermission(senderPlayer,"list.pickup"))
            {
                handleListPickups();
            }
            else if((args[0].equalsIgnoreCase("listspawn") 
                     || args[0].equalsIgnoreCase("lists"))
                     && hasPermission(senderPlayer,"list.spawn"))
            {
                handleListSpawns();
            }
            else if(args[0].equalsIgnoreCase("remove") 
                    && hasPermission(senderPlayer,"create"))
            {
                handleRemoveArena();
            }
            else if(args[0].equalsIgnoreCase("redefine") 
                    && hasPermission(senderPlayer,"create"))
            {
                handleRedefineArena();
            }
            else if(args[0].equalsIgnoreCase("select") 
                    && hasPermission(senderPlayer,"create"))
            {
                handleSelectArena();
            }
            else if((args[0].equalsIgnoreCase("addpickup") 
                     || args[0].equalsIgnoreCase("+p"))
                     && hasPermission(senderPlayer,"create.points"))
            {
                handleAddPickup();
            }
            else if((args[0].equalsIgnoreCase("removepickup") 
                     || args[0].equalsIgnoreCase("-p"))
                     && hasPermission(senderPlayer,"create.points"))
            {
                handleRemovePickup();
            }
            else if(args[0].equalsIgnoreCase("setenable") 
                    && hasPermission(senderPlayer,"admin"))
            {
                handleSetEnable();
            }
            else if(args[0].equalsIgnoreCase("lobby") 
                    && hasPermission(senderPlayer,"create"))
            {
                handleSetLobby();
            }
            else if(args[0].equalsIgnoreCase("death") 
                    && hasPermission(senderPlayer,"create"))
            {
                handleSetDeath();
            }
            else if((args[0].equalsIgnoreCase("setspec") 
                     || args[0].equalsIgnoreCase("setspectator"))
                     && hasPermission(senderPlayer,"create"))
            {
                handleSetSpectator();
            }
            else if((args[0].equalsIgnoreCase("addspawn") 
                     || args[0].equalsIgnoreCase("+s"))
                     && hasPermission(senderPlayer,"create.points"))
            {
                handleAddSpawn();
            }
            else if((args[0].equalsIgnoreCase("delspawn") 
                     || args[0].equalsIgnoreCase("-s"))
                     && hasPermission(senderPlayer,"create.points"))
            {
                handleRemoveSpawn();
            }
            else if(args[0].equalsIgnoreCase("join") 
                    && hasPermission(senderPlayer,"use"))
            {
                handleJoinArena();
            }
            else if(args[0].equalsIgnoreCase("leave") 
                    && hasPermission(senderPlayer,"use"))
            {
                handleLeaveArena();
            }
            else if(args[0].equalsIgnoreCase("start") 
                    && hasPermission(senderPlayer,"admin"))
            {
                handleForceArenaStart();
            }
            else if(args[0].equalsIgnoreCase("stop") 
                    && hasPermission(senderPlayer,"admin"))
            {
                handleForceArenaStop();
            }
            else if(args[0].equalsIgnoreCase("close") 
                    && hasPermission(senderPlayer,"admin"))
            {
                handleForceArenaClose();
            }
            else if((args[0].equalsIgnoreCase("score") 
                     || args[0].equalsIgnoreCase("s"))
                    && hasPermission(senderPlayer,"use"))
            {
                handleShowScore();
            }
            else
            {
                // Player without permission gets no help 
                if(!hasPerm)
                {
                    // Example: "start" sent without the admin node makes hasPermission set hasPerm
                    // to false, so false is returned and no help is sent; "foo" matches no name,
                    // no check runs, hasPerm stays true and every help line is sent instead.
                    retVar = false;
                }
                else
                {
                    // Has permission and wrote bad command
                    sender.sendMessage(Utils.getHelpMessages().values().toArray(new String[0]));
                }
            }
        }

        // Runs after whichever branch was taken, so the next command never sees this sender or
        // these arguments.
        setWorkingVariables();
        return retVar;
    }
    
    /**
     * Delegates the check to Utils and records the result in the hasPerm field as a side effect;
     * the final else branch of onCommand relies on that side effect. The parameter hides the field
     * of the same name.
     */
    private boolean hasPermission(Player senderPlayer,String permissionNode){
        hasPerm = Utils.hasPermission(senderPlayer, permissionNode);
        return hasPerm;
    }
    
    /**
     * Sets the arena's respawn point to the player's current Location, which also carries the
     * facing direction. The player must be standing inside the arena.
     */
    private void handleSetDeath() {
        if(sentByPlayer)
        {
            Location pos = senderPlayer.getLocation();

            // Returns null when the position lies outside every arena, which leads to the "not in
            // arena" message.
            Arena inArena = plugin.getArenaAt(pos);

            if(inArena!=null)
            {
                inArena.setRespawn(pos);
                sender.sendMessage(String.format(Utils.getLangString("command.setRespawn")
                                                ,inArena.getName()));
                // Written to the arena file immediately; failed edits below never reach a save.
                inArena.saveToFile();
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.notInArena"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Closes the arena the admin has joined. The arena the admin is standing in is not considered.
     */
    private void handleForceArenaClose() {
        if(sentByPlayer)
        {
            // The arena is read from the player's metadata, so the admin must have joined it with
            // the join command first.
            Arena inArena = Arena.getArenaFromMetadata(senderPlayer);

            if(inArena!=null){
                inArena.closeArena();
            }        
            else
            {
                sender.sendMessage(Utils.getLangString("command.mustJoin"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Forces the running game in the admin's joined arena to stop; otherwise the same rules as the
     * start command apply.
     */
    private void handleForceArenaStop() {
        if(sentByPlayer)
        {
            Arena inArena = Arena.getArenaFromMetadata(senderPlayer);

            if(inArena!=null){
                inArena.stopGame();
            }        
            else
            {
                sender.sendMessage(Utils.getLangString("command.mustJoin"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Forces the game in the admin's joined arena to start; console senders and players who have
     * not joined get an error message instead.
     */
    private void handleForceArenaStart() {
        if(sentByPlayer)
        {
            Arena inArena = Arena.getArenaFromMetadata(senderPlayer);

            if(inArena!=null){
                inArena.startGame();
            }        
            else
            {
                sender.sendMessage(Utils.getLangString("command.mustJoin"));
            }            
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Sends the score table of the arena the player has joined; the arena comes from metadata, so
     * standing inside an arena is not enough.
     */
    private void handleShowScore() {
        if(sentByPlayer) 
        {
            Arena targetArena = Arena.getArenaFromMetadata(senderPlayer);

            if(targetArena !=  null)
            {
                sender.sendMessage(targetArena.showScoreTable());
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.notInArena"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Needs only an arena name in args[1], so it also works from the console; an unknown name
     * produces the "arena does not exist" message formatted with that name.
     */
    private void handleListSpawns() {
        if(argsCnt >= 2)
        {
            Arena toList = plugin.getArenaByName(args[1]);
            String response = "";

            if(toList==null)
            {
                response = String.format(Utils.getLangString("command.arenaNotExist"),args[1]);
            }
            else
            {
                response = toList.listSpawns();
            }

            sender.sendMessage(response);
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.fewArguments"));
        } 
    }

    /**
     * Removes the named spawn from the arena the player stands in. The player's position only
     * selects the arena and does not have to match the spawn's location.
     */
    private void handleRemoveSpawn() {
        if(sentByPlayer)
        {
            if(argsCnt >= 2)
            {
                // Spawn name
                String spawnName = args[1];

                // Player position
                Location pos = senderPlayer.getLocation();

                Arena inArena = plugin.getArenaAt(pos);

                if(inArena!=null)
                {
                    // A false result is reported as an unknown spawn name, and the arena file is
                    // left unsaved.
                    if(inArena.removeSpawn(spawnName))
                    {
                        sender.sendMessage(String.format(Utils.getLangString("command.spawnpointRem"), 
                                                         spawnName, 
                                                         inArena.getName()));
                        inArena.saveToFile();
                    }
                    else
                    {
                        sender.sendMessage(String.format(Utils.getLangString("command.spawnpointNotExist"), 
                                                         spawnName, 
                                                         inArena.getName()));
                    }
                }
                else
                {
                    sender.sendMessage(Utils.getLangString("command.notInArena"));
                }
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.fewArguments"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Adds a spawn named by args[1] at the player's exact current Location, inside the arena that
     * contains that Location.
     */
    private void handleAddSpawn() {
        if(sentByPlayer)
        {
            if(argsCnt >= 2)
            {
                // Spawn name
                String spawnName = args[1];

                // Player position
                Location pos = senderPlayer.getLocation();

                Arena inArena = plugin.getArenaAt(pos);

                if(inArena!=null)
                {
                    // A false result is reported as a spawn name already in use in this arena, and
                    // nothing is saved.
                    if(inArena.addSpawn(spawnName, pos))
                    {
                        sender.sendMessage(String.format(Utils.getLangString("command.spawnpointAdd"), 
                                                         spawnName, 
                                                         inArena.getName()));
                        inArena.saveToFile();
                    }
                    else
                    {
                        sender.sendMessage(String.format(Utils.getLangString("command.spawnpointExist"), 
                                                         spawnName, 
                                                         inArena.getName()));
                    }
                }
                else
                {
                    sender.sendMessage(Utils.getLangString("command.notInArena"));
                }
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.fewArguments"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Joins the arena nearest to the player rather than the one containing them; when none is
     * found, the message refers to a search radius.
     */
    private void handleJoinArena() {
        if(sentByPlayer)
        {
            Location pos = senderPlayer.getLocation();
            Arena inArena = plugin.getNearestArenaAt(pos);

            if(inArena!=null)
            {
                // Maps the arena's byte status to a message: -4 arena full, -3 already joined, -2
                // arena not finished, -1 arena not enabled, and 0 joined; any other value falls to
                // the generic error.
                byte response = inArena.joinArena(senderPlayer);

                switch(response) {
                    case (-4):
                        sender.sendMessage(String.format(Utils.getLangString("command.arenaFull"), 
                                                         inArena.getName()));
                        break;
                    case (-3):
                        sender.sendMessage(Utils.getLangString("command.alreadyJoined"));
                        break;
                    case (-2):
                        sender.sendMessage(String.format(Utils.getLangString("command.arenaNotFinished"), 
                                                         inArena.getName()));
                        break;
                    case (-1):
                        sender.sendMessage(String.format(Utils.getLangString("command.arenaNotEnabled"), 
                                                         inArena.getName()));
                        break;
                    case 0:
                        sender.sendMessage(String.format(Utils.getLangString("command.successfullyJoined"), 
                                                         inArena.getName()));
                        break;
                    default:
                        sender.sendMessage(Utils.getLangString("general.genericError"));
                }
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.noArenaFoundRadius"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Leaving does not depend on position; a false result from the plugin is reported as the
     * player not being in an arena.
     */
    private void handleLeaveArena() {
        if(sentByPlayer) 
        {
            if(plugin.leaveArena(senderPlayer))
            {
                sender.sendMessage(Utils.getLangString("command.arenaLeft"));
            }
            else
            {
                    sender.sendMessage(Utils.getLangString("command.notInArena"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Stores the player's current Location as the spectator point of the arena containing it and
     * saves the arena.
     */
    private void handleSetSpectator() {
        if(sentByPlayer)
        {
            Location pos = senderPlayer.getLocation();
            Arena inArena = plugin.getArenaAt(pos);

            if(inArena!=null)
            {
                inArena.setSpec(pos);
                sender.sendMessage(String.format(Utils.getLangString("command.setSpec"), 
                                                 inArena.getName()));
                inArena.saveToFile();
            }
            else
            {
                    sender.sendMessage(Utils.getLangString("command.notInArena"));
            }                    
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Stores the player's current Location as the lobby of the arena containing it and saves the
     * arena. This requires standing inside the arena.
     */
    private void handleSetLobby() {
        if(sentByPlayer)
        {
            Location pos = senderPlayer.getLocation();
            Arena inArena = plugin.getArenaAt(pos);

            if(inArena!=null)
            {
                inArena.setLobby(pos);
                sender.sendMessage(String.format(Utils.getLangString("command.setLobby"), 
                                                 inArena.getName()));
                inArena.saveToFile();
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.notInArena"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Expects an arena name in args[1] and a boolean word in args[2], so three arguments in all;
     * it also works from the console.
     */
    private void handleSetEnable() {
        if(argsCnt >= 3)
        {
            Arena toEnable = plugin.getArenaByName(args[1]);

            if(toEnable==null)
            {
                sender.sendMessage(String.format(Utils.getLangString("command.arenaNotExist"),
                                                 args[1]));
            }
            else
            {
                boolean value = false;

                try{
                    // Utils.getBoolean throws InvalidParameterException for text it cannot read as
                    // a boolean; the setenable help line is then sent and the method returns
                    // before the arena is changed or saved.
                    value = Utils.getBoolean(args[2]);
                }catch(InvalidParameterException exc){
                    sender.sendMessage(Utils.getHelpMessages().get("setenable"));
                    return;
                }

                // After a successful parse the flag is applied and saved; no confirmation message
                // is sent on this path.
                toEnable.setEnabled(value);
                toEnable.saveToFile();
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.fewArguments"));
        }
    }

    /**
     * Creates an arena named by args[1] from the player's current WorldEdit selection and reports
     * the plugin's result code.
     */
    private void handleCreate() {
        if(sentByPlayer)
        {
            if(argsCnt >= 2)
            {
                // Null when the player has made no WorldEdit selection, in which case nothing is
                // created.
                Selection select = CallOfMinecraft.worldEdit.getSelection(senderPlayer);
                if(select==null){
                    sender.sendMessage(Utils.getLangString("command.selectBeforeCreate"));
                }
                else
                {
                    // Re-create selection from cloned maximum and minimum points
                    select = new CuboidSelection(select.getWorld(), 
                                                 select.getMaximumPoint().clone(), 
                                                 select.getMinimumPoint().clone());
                    // The plugin's byte result decides the message: -3 the area overlaps another
                    // arena, -2 the name is taken, -1 the area is below the configured minimum
                    // size, 0 created, and anything else is a generic error. Cloning the corner
                    // points above gives the new arena its own Location objects instead of the
                    // ones returned by the player's selection.
                    byte response = plugin.addArena(new Arena(select, 
                                                              args[1], 
                                                              plugin),true);

                    switch(response) {
                        case(-3):
                            sender.sendMessage(Utils.getLangString("command.arenaIntersect"));
                            break;
                        case(-2):
                            sender.sendMessage(Utils.getLangString("command.arenaCreateExists"));
                            break;
                        case(-1):
                            // Reports the configured minimum extents on the X, Y and Z axes so the
                            // player can see how large the selection must be.
                            sender.sendMessage(String.format(Utils.getLangString("command.arenaTooSmall"),
                                                             plugin.getMinX(),
                                                             plugin.getMinY(),
                                                             plugin.getMinZ()));
                            break;
                        case(0):
                            sender.sendMessage(Utils.getLangString("command.arenaCreated"));
                            break;
                        default:
                            sender.sendMessage(Utils.getLangString("general.genericError"));
                    }                     
                }
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.fewArguments"));
            }          
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }
    }

    /**
     * Lists every registered arena with no argument or player check. Example: arenas A and B give
     * the header text followed by "\n- A\n- B", each line taken from the arena's toString.
     */
    private void handleListArenas() {
        StringBuilder sb = new StringBuilder(Utils.getLangString("command.listArenas"));
        for(Arena arena : plugin.getArenas())
        {
            sb.append("\n- ").append(arena.toString());
        }
        
        sender.sendMessage(sb.toString());
    }

    /**
     * Same flow as the spawn listing: an arena name is required in args[1], it works from the
     * console, and the text comes from Arena.listPickups.
     */
    private void handleListPickups() {
        if(argsCnt >= 2)
        {
            Arena toList = plugin.getArenaByName(args[1]);
            String response = "";

            if(toList==null)
            {
                response = String.format(Utils.getLangString("command.arenaNotExist"),
                                         args[1]);
            }
            else
            {
                response = toList.listPickups();
            }

            sender.sendMessage(response);
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.fewArguments"));
        }          
    }

    /**
     * Removes an arena by name with no player check; a false result from the plugin is reported as
     * a nonexistent arena.
     */
    private void handleRemoveArena() {
        if(argsCnt >= 2)
        {
            if(plugin.removeArena(args[1]))
            {
                sender.sendMessage(String.format(Utils.getLangString("command.arenaDeleted"),
                                                 args[1]));
            }
            else
            {
                sender.sendMessage(String.format(Utils.getLangString("command.arenaNotExist"),
                                                 args[1]));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.fewArguments"));
        }
    }

    /**
     * Replaces the area of an existing arena, named by args[1], with the player's current
     * WorldEdit selection.
     */
    private void handleRedefineArena() {
        if(sentByPlayer)
        {
            if(argsCnt >= 2)
            {
                Selection select = CallOfMinecraft.worldEdit.getSelection(senderPlayer);

                if(select==null)
                {
                    sender.sendMessage(Utils.getLangString("command.selectBeforeRedefine"));
                }
                else
                {
                    //Re-create selection from cloned maximum and minimum points
                    select = new CuboidSelection(select.getWorld(), 
                                                 select.getMaximumPoint().clone(), 
                                                 select.getMinimumPoint().clone());
                    Arena toRedefine = plugin.getArenaByName(args[1]);
                    // Preset to the success text and overwritten only when the name lookup fails,
                    // so a single sendMessage below covers both outcomes. The selection copy is
                    // built before the lookup, even when the lookup then fails.
                    String response = Utils.getLangString("command.redefineSuccessful");

                    if(toRedefine==null)
                    {
                        response = String.format(Utils.getLangString("command.arenaNotExist"),
                                                 args[1]);
                    }
                    else
                    {
                        // Gives the arena the copied selection, so the arena and the player's
                        // WorldEdit selection hold separate Location objects.
                        toRedefine.setArea(select);
                        //No intersection or size check is done on the new area
                        toRedefine.saveToFile();
                    }

                    sender.sendMessage(response);
                }
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.fewArguments"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }           
    }

    /**
     * Loads an arena's area into the player's WorldEdit selection, letting the player adjust it
     * and pass it back through the redefine command.
     */
    private void handleSelectArena() {
        if(sentByPlayer)
        {
            if(argsCnt >= 2)
            {
                Arena toSelect = plugin.getArenaByName(args[1]);
                
                if(toSelect!=null)
                {
                    sender.sendMessage(String.format(Utils.getLangString("command.arenaSelected"),
                                                 args[1]));
                    // Builds a fresh CuboidSelection from cloned corners, so later edits to the
                    // player's selection work on copies rather than on the arena's own Location
                    // objects.
                    Selection select = new CuboidSelection(toSelect.getArea().getWorld(), 
                                                         toSelect.getArea().getMaximumPoint().clone(), 
                                                         toSelect.getArea().getMinimumPoint().clone());
                    CallOfMinecraft.worldEdit.setSelection(senderPlayer, select);
                }
                else
                {
                    sender.sendMessage(String.format(Utils.getLangString("command.arenaNotExist"),
                                                 args[1]));                    
                }
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.fewArguments"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }           
    }

    /**
     * Registers a pickup named by args[1] at the player's position. The pickup uses the item the
     * player is holding, and the player must be inside an arena.
     */
    private void handleAddPickup() {
        if(sentByPlayer)
        {
            if(argsCnt >= 2)
            {
                // Pickup name
                String pickupName = args[1];

                // Player hold pickup
                ItemStack itemStack = senderPlayer.getItemInHand().clone();

                // AIR means the player's hand is empty, so there is no item to use for the pickup.
                // The item was cloned above so that later changes to the player's held stack do
                // not alter the stored pickup.
                if(itemStack.getType()==Material.AIR)
                {
                    sender.sendMessage(Utils.getLangString("command.needHand"));
                }
                else
                {
                    // Player position
                    Location pos = senderPlayer.getLocation();

                    Arena inArena = plugin.getArenaAt(pos);

                    if(inArena!=null)
                    {
                        // The pickup is placed at the player's Location with the cloned item. A
                        // false return from addPickup is treated as the name already being in use,
                        // so only a true return leads to the save below.
                        boolean exist = !inArena.addPickup(pickupName, 
                                                           new PickupPlaces(pos,
                                                                            itemStack,
                                                                            plugin)
                                                          );
                        if(exist)
                        {
                            sender.sendMessage(
                                               String.format(Utils.getLangString("command.pickupExist"), 
                                               pickupName, 
                                               inArena.getName())
                                              );
                        }
                        else
                        {
                            sender.sendMessage(
                                               String.format(Utils.getLangString("command.pickupAdd"), 
                                               pickupName, 
                                               inArena.getName())
                                               );
                            inArena.saveToFile();
                        }
                    }
                    else
                    {
                        sender.sendMessage(Utils.getLangString("command.notInArena"));
                    }
                }
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.fewArguments"));
            }
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }  
    }

    /**
     * Removes the pickup named by args[1] from the arena the player stands in; only a successful
     * removal saves the arena file, and a false result is reported as an unknown pickup name.
     */
    private void handleRemovePickup() {
        if(sentByPlayer)
        {
            if(argsCnt >= 2)
            {
                // Pickup name
                String pickupName = args[1];
                
                // Player position
                Location pos = senderPlayer.getLocation();
                    
                Arena inArena = plugin.getArenaAt(pos);
                    
                if(inArena!=null)
                {
                    if(inArena.removePickup(pickupName))
                    {
                        sender.sendMessage(String.format(Utils.getLangString("command.pickupRem"), 
                                                         pickupName, 
                                                         inArena.getName()));
                        inArena.saveToFile();
                    }
                    else
                    {
                        sender.sendMessage(String.format(Utils.getLangString("command.pickupNotExist"), 
                                                         pickupName, 
                                                         inArena.getName()));
                    }
                }
                else
                {
                    sender.sendMessage(Utils.getLangString("command.notInArena"));
                }
            }
            else
            {
                sender.sendMessage(Utils.getLangString("command.fewArguments"));
            } 
        }
        else
        {
            sender.sendMessage(Utils.getLangString("command.onlyPlayer"));
        }           
    }
    
}
