// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	BukkitScheduler getScheduler();

	PluginManager getPluginManager();
}
