// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.inventory.meta;

import java.util.List;

public interface BookMeta extends ItemMeta {

	void setAuthor(String author);

	boolean setTitle(String title);

	void setPages(List<String> pages);
}
