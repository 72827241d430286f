package net.welvitec.plugins.scann;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;

/**
 * Looks for chests in the chunk of a given location.
 */
public class ScanGround {

	//Returns the location of the first chest among the chunk's tile entities, or null if there is none
	public Location scanGround(Location loc){
		// Only the chunk containing loc is searched, never neighbouring chunks.
		Chunk chunk = loc.getChunk();
		// Only tile entities are checked.
		for(BlockState b : chunk.getTileEntities()){
			if(b.getBlock() != null && b.getType() == Material.CHEST){
				return b.getLocation();
			}

		}

		return null;
	}

}
