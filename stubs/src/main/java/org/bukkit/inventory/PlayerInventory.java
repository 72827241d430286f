// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {

	/** Returns the items that did not fit. */
	HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
