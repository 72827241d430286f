/*
 * On each move of a player in Main.users, scans the destination chunk for a chest, stores its
 * location in Main.found for /scann tp and tells the player.
 */
package net.welvitec.plugins.scann;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class ScannListener implements Listener{

	Main main;

	public ScannListener(Main main){
		this.main = main;
	}

	@EventHandler
	public void onMove(PlayerMoveEvent event){
		if(main.users.contains(event.getPlayer())){

			//Skip the scan while the player stays in the chunk of the last found chest
			if(main.found.containsKey(event.getPlayer())){
				// This compares against the destination chunk, so stepping into a new chunk
				// triggers a fresh scan.
				if(main.found.get(event.getPlayer()).getChunk().equals(event.getTo().getChunk()))
					return;
			}

			ScanGround scanner = new ScanGround();
			Location found = scanner.scanGround(event.getTo());
			// When no chest is found, the player's earlier entry in found is kept.
			if(found == null){
				return;
			}
			event.getPlayer().sendMessage(ChatColor.GREEN + "[!]" + ChatColor.AQUA+" Chest found in this chunk. Teleport to it with /scann tp.");
			main.found.put(event.getPlayer(), found);
		}
	}
}
