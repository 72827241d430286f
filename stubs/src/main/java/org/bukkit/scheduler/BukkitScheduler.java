// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

	/** Runs the task on the next server tick. */
	BukkitTask runTask(Plugin plugin, Runnable task);
}
