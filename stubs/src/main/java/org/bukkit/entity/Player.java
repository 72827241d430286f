// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {

	PlayerInventory getInventory();

	boolean teleport(Location location);
}
