// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {

	Block getBlock();

	Material getType();

	Location getLocation();
}
