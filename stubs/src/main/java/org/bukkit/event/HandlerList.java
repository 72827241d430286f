// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

public class HandlerList {

	/** Every listener whose @EventHandler methods are called; filled by the stand-in server. */
	public static final List<Listener> registered = new ArrayList<Listener>();

	public static void unregisterAll(Listener listener) {
		registered.removeIf(l -> l == listener);
	}
}
