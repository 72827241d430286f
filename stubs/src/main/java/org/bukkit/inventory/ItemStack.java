// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private final Material type;
	private final int amount;
	private ItemMeta meta;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	/** A written book has a BookMeta; other items have none here. */
	public ItemMeta getItemMeta() {
		// Only written books get meta here, and the stored meta itself is returned; Bukkit gives a
		// meta to every type but air and returns a copy.
		return meta != null ? meta : type == Material.WRITTEN_BOOK ? new Book() : null;
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta;
		return true;
	}

	@Override
	public String toString() {
		return amount + " " + type + (meta == null ? "" : " " + meta);
	}

	private static class Book implements BookMeta {

		private String author;
		private String title;
		private List<String> pages = List.of();

		public void setAuthor(String author) {
			this.author = author;
		}

		public boolean setTitle(String title) {
			this.title = title;
			return true;
		}

		public void setPages(List<String> pages) {
			this.pages = List.copyOf(pages);
		}

		@Override
		public String toString() {
			StringBuilder text = new StringBuilder("\"" + title + "\" by " + author);
			for (int i = 0; i < pages.size(); i++) {
				text.append("\npage ").append(i + 1).append(": ").append(pages.get(i));
			}
			return text.toString();
		}
	}
}
