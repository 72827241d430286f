// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit;

import org.bukkit.block.BlockState;

public interface Chunk {

	BlockState[] getTileEntities();
}
