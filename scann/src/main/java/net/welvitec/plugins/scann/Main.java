/*
 * Handles the /scann command: with no arguments it toggles the sending player in users, and with
 * tp it teleports them to the chest location that ScannListener stored for them in found. Both
 * collections are shared with the listener, which is registered when the first player turns
 * scanning on and unregistered when the last one turns it off.
 */
package net.welvitec.plugins.scann;

import java.util.ArrayList;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{

	/**
	 * Players with scanning on; ScannListener checks this list on every move.
	 */
	public ArrayList<Player> users = new ArrayList<Player>();
	ScannListener listener = new ScannListener(this);
	public HashMap<Player, Location> found = new HashMap<Player, Location>();

	@Override
	public void onEnable(){
		getLogger().info(ChatColor.AQUA + "Scann is being enabled...");
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if (cmd.getName().equalsIgnoreCase("scann")){
			if(sender.hasPermission("scann.use")){
				if(sender instanceof Player){
					Player player = (Player)sender; 
					if(args.length == 0){
						if(users.contains(player)){
							users.remove(player);
							player.sendMessage(ChatColor.DARK_AQUA + "Scann has been disabled.");
							//The listener is only registered while at least one player uses Scann
							if(users.isEmpty()){
								HandlerList.unregisterAll(listener);
							}

						}else{
							// This is checked before the add below, so registration happens only
							// when going from zero users to one.
							if(users.isEmpty()){
								getServer().getPluginManager().registerEvents(listener, this);
							}							

							player.sendMessage(ChatColor.DARK_AQUA + "Scann has been enabled.");
							users.add(player);
						}
					} else if(args[0].equals("tp")){

						// If no chest has been recorded for the player, tp does nothing and sends
						// no reply.
						if(found.containsKey(player)){
							player.teleport(found.get(player));
							player.sendMessage(ChatColor.DARK_AQUA + "Teleported to chest.");
						}
					}else{
						player.sendMessage(ChatColor.RED + "Unknown subcommand. Valid: /scann tp");
					}

				}else{
					sender.sendMessage(ChatColor.RED + "You must be a player to use this command.");
				}

			}else{
				sender.sendMessage(ChatColor.RED + "You do not have permission to use Scann.");
			}
			// Returning true for every scann call keeps Bukkit from printing the command's usage
			// text.
			return true;
		}
		return false;
	}

}
