/*
 * Bukkit plugin that shows RSS news to players, either as chat lines or as a written book. On
 * enable it saves the default config and resolves the default category. It then fetches and parses
 * that category's feed into the feed field, and schedules a one-time check of a remote listing for
 * the first tick, which can disable the plugin. The /news command dispatches on its first
 * argument, checks one permission per subcommand and resolves an optional category. The read and
 * book subcommands fetch that category fresh through getFeed and format it as chat lines or book
 * pages.
 */
package net.welvitec.plugins.news.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.md_5.bungee.api.ChatColor;
import net.welvitec.plugins.news.rss.RSSFeed;
import net.welvitec.plugins.news.rss.RSSItem;
import net.welvitec.plugins.news.rss.RSSReader;
import net.welvitec.plugins.news.rss.Source;
import net.welvitec.plugins.news.rss.SourceUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class NewsMain extends JavaPlugin {

	/**
	 * Last parsed feed of the default category, replaced by each successful refreshCache and left
	 * as it was when a refresh fails.
	 */
	RSSFeed feed = null;
	/**
	 * Resolved once in onEnable from the default-category config key; used by refreshCache and by
	 * read and book when no category is given.
	 */
	Source defaultSource = null;
	/**
	 * One reader instance shared by refreshCache and getFeed for fetching; parsing and formatting
	 * go through RSSReader's static methods.
	 */
	RSSReader reader = new RSSReader();
	
	public void onEnable() {
		getServer().getScheduler().runTask(this, new Runnable(){
			public void run(){
				// Scheduled with runTask, so this check runs on the first server tick, after the
				// rest of onEnable has loaded the config and filled the cache.
				if (checkWelviTecListing("News","1.1")){
					getLogger().warning("Disabling plugin...");
					// The plugin is looked up by the registered name News rather than through
					// this, so it depends on that name.
					Bukkit.getServer().getPluginManager().disablePlugin(Bukkit.getServer().getPluginManager().getPlugin("News"));
				}
			}
		});
		getLogger().info("News is being enabled.");
		// Writes the bundled config only when none exists yet, so on first start the keys read
		// below come from the bundled file.
		saveDefaultConfig();				
		
		defaultSource = SourceUtil.fromString(this.getConfig().getString("default-category"));
		
		// A failed fetch here disables the plugin while it is still enabling.
		refreshCache();
	}
	// Returns true if the remote plugin listing marks this version as recalled.
	private boolean checkWelviTecListing(String pluginName, String pluginVersion){
        try {
            URL url = new URL("http://plugins.example/plugins.txt");
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

            String read;
            ArrayList<String> sourceCode = new ArrayList<String>();

            while((read = in.readLine()) != null){
                sourceCode.add(read);
            }
            in.close();

            // Lines act in file order: message and latest lines before a recall line are logged,
            // and the first recall line that triggers returns at once.
            for (String s : sourceCode){
                if (s.startsWith(pluginName)){
                    // Strips the name prefix, so News-latest=1.2 becomes latest=1.2.
                    String line = s.replace(pluginName + "-","");
                    if (line.startsWith("recalled-if-not=")) {
                        line = line.replace("recalled-if-not=", "");
                        // The value false switches the recall off; any other value is the one
                        // allowed version. The match is exact and case-insensitive, so with
                        // version 1.1 the line News-recalled-if-not=1.2 returns true, while =1.1
                        // does not.
                        if (!line.equalsIgnoreCase("false")){
                            if (!(pluginVersion.equalsIgnoreCase(line))) {
                                getLogger().info("This version of " + pluginName + " has been recalled. You must use version " + line + " at least.");
                                return true;
                            }
                        }
                    } else if (line.startsWith("message=")) {
                    	line = line.replace("message=", "");
                        getLogger().info(line);
                	} else if (line.startsWith("latest")){
                		// Tested by prefix, then stripped with its equals sign; for version 1.1,
                		// News-latest=1.2 logs that 1.2 is newest.
                		line = line.replace("latest=","");
                		if (!(pluginVersion.equalsIgnoreCase(line))) {
                			getLogger().info("Version outdated! Newest: " + line);
                		}
                	}
                }
            }
        } catch (Exception e){
            getLogger().info("Unable to connect to Acme Plugin listing. Will run anyway: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return false;
    }
	/**
	 * Returns true for every "news" call so Bukkit never prints the usage text. Other command
	 * names return false. Arguments after args[1] are ignored.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Subcommands match the first argument case-insensitively; a missing or unknown one shows
		// the menu.
		if (cmd.getName().equalsIgnoreCase("news")){
			if (args.length == 0){
				showCommandMenu(sender);
			} else if (args[0].equalsIgnoreCase("read")){
				if (sender.hasPermission("news.read")){
					if (args.length == 1){
						readNews(sender,defaultSource);
					} else {
						// The second argument names the category; a null from
						// SourceUtil.fromString is treated as an unknown name.
						String sourceString = args[1];
						Source s = SourceUtil.fromString(sourceString);
						// An unknown category name lists the valid ones instead of falling back to
						// the default.
						if (s == null){
							sender.sendMessage(ChatColor.RED + "Invalid category!");
							readSources(sender);
							return true;
						}
						readNews(sender,s);
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
				}
			} else if (args[0].equalsIgnoreCase("book")){
				if (sender.hasPermission("news.book")){
					// A book needs an inventory, so the console is refused.
					if (sender instanceof Player){
						if (args.length == 1){
							giveBook((Player)sender,defaultSource);
						} else {
							String sourceString = args[1];
							Source s = SourceUtil.fromString(sourceString);
							if (s == null){
								sender.sendMessage(ChatColor.RED + "Invalid category!");
								readSources(sender);
								return true;
							}
							giveBook((Player)sender,s);
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You must be a player to run this command.");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
				}
			} else if (args[0].equalsIgnoreCase("refresh")){								
				if (sender.hasPermission("news.refresh")){
					// Refresh only re-reads the default category, and a failure here also disables
					// the plugin through refreshCache.
					if (refreshCache()){
						sender.sendMessage(ChatColor.GRAY + "Default feed refreshed.");
					} else {
						sender.sendMessage(ChatColor.RED + "Unable to reach BBC.");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
				}
			} else if (args[0].equalsIgnoreCase("categories")){
				if (sender.hasPermission("news.categories")){
					readSources(sender);
				} else {
					sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
					return true;
				}
			} else {
				showCommandMenu(sender);				
			}				
			return true;
		}		
		return false;
		
	}
	public void showCommandMenu(CommandSender sender){
		// Records whether any line above was shown, so a sender with no News permission gets an
		// explicit notice.
		boolean hasPermission = false;
		sender.sendMessage(ChatColor.GOLD + "News " + ChatColor.GRAY + "--------------------------------");
		if (sender.hasPermission("news.read")) { 
			sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "/news read [category]" + ChatColor.GRAY + " read the news.");
			hasPermission = true;
		}
		if (sender.hasPermission("news.book")) { 
			sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "/news book [category]" + ChatColor.GRAY + " read the newspaper.");
			hasPermission = true;
		}				
		if (sender.hasPermission("news.refresh")) { 
			sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "/news refresh [category]" + ChatColor.GRAY + " refresh the news cache.");
			hasPermission = true;
		}
		if (sender.hasPermission("news.categories")) {
			hasPermission = true;
			sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "/news categories" + ChatColor.GRAY + " view all the sources (feed categories).");
		}
		sender.sendMessage(ChatColor.GOLD + "Source: " + ChatColor.GRAY + " BBC. " + ChatColor.ITALIC + "All content \u00a9BBC.");
		if (!hasPermission) {
			sender.sendMessage(ChatColor.RED + "You don't have permission for any News features.");
		}
	}
	/**
	 * The names are written out here rather than read from Source, so they must be kept in step
	 * with what SourceUtil.fromString accepts.
	 */
	public void readSources(CommandSender sender){
		sender.sendMessage(ChatColor.GOLD + "Categories " + ChatColor.GRAY + "--------------------------------");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "top" + ChatColor.GRAY + " top stories.");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "world" + ChatColor.GRAY + " top world stories.");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "uk" + ChatColor.GRAY + " top uk stories");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "business" + ChatColor.GRAY + " top business stories.");		
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "politics" + ChatColor.GRAY + " top politics stories.");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "health" + ChatColor.GRAY + " top health stories.");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "edu" + ChatColor.GRAY + " top education & family stories.");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "sci" + ChatColor.GRAY + " top science & environment stories.");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "tech" + ChatColor.GRAY + " top tech stories.");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "arts" + ChatColor.GRAY + " top entertainment & arts stories.");
		sender.sendMessage(ChatColor.GOLD + "" + ChatColor.ITALIC + "Use with /news read [category] or /news book [category]");
		
	}
	public void readNews(CommandSender p, Source s){		
		// Fetches the feed for this category on every call.
		RSSFeed feed = this.getFeed(s);
		if (feed == null){
			p.sendMessage(ChatColor.RED + "Unable to reach BBC.");
			return;
		}
		// RSSReader turns the headlines into chat lines, then each <itemSeparator> placeholder is
		// filled in before sending.
		for (String str : applyConfigToParcedFeed(RSSReader.convertFeedToTextHeadlinesOnly(feed))){
			p.sendMessage(str);			
		}
	}
	public void giveBook(Player p, Source s){
		RSSFeed feed = getFeed(s);
		if (feed == null){
			p.sendMessage(ChatColor.RED + "Unable to reach BBC.");
			return;
		}
		p.sendMessage(ChatColor.GRAY + "Book given.");
		p.getInventory().addItem(generateBook(feed));
	}
	public ItemStack generateBook(RSSFeed feed){
		
		// The separator is gray, and the text after it switches back to dark gray.
		String separator = ChatColor.GRAY + this.getConfig().getString("itemSeparator") + ChatColor.DARK_GRAY;
		
		ItemStack book = new ItemStack(Material.WRITTEN_BOOK, 1);
		// The meta of a WRITTEN_BOOK stack is a BookMeta, so this cast holds for the stack made
		// above.
		BookMeta bm = (BookMeta) book.getItemMeta();
		bm.setAuthor("BBC News");
		bm.setTitle("Newspaper");
		
		ArrayList<String> pages = new ArrayList<String>();
		pages.add(ChatColor.DARK_AQUA + "" + ChatColor.UNDERLINE + feed.title + separator + ChatColor.DARK_GRAY + feed.description);
		// Day, month and two-digit year with a 24-hour clock, in the server's default time zone.
		DateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		Calendar calobj = Calendar.getInstance();
		// This is the local time the book was made, not a time taken from the feed.
		String time = df.format(calobj.getTime());
		pages.add(ChatColor.DARK_AQUA + "Last updated " + time + separator + ChatColor.DARK_AQUA + "Items: " + feed.items.size());
		for (RSSItem i : feed.items) {
			pages.add(ChatColor.DARK_GRAY + i.link + separator + ChatColor.DARK_AQUA + i.title + ChatColor.DARK_GRAY + " " + i.description);
		}
		pages.add(ChatColor.DARK_AQUA + feed.copyright);
		// The edited meta must be set back on the stack, because getItemMeta hands out a copy.
		bm.setPages(pages);
		book.setItemMeta(bm);
		return book;
	}
	/**
	 * Only the configured default category is cached. If it cannot be read, the whole plugin is
	 * disabled and false returned.
	 */
	public boolean refreshCache(){
		try {
			// Only IOException is caught here; errors of other kinds propagate to the caller,
			// which is onEnable or the refresh command.
			ArrayList<String> source = reader.readSource(SourceUtil.getURL(defaultSource));
			// The field is overwritten only after the read succeeds, so a failed refresh keeps the
			// earlier feed.
			feed = RSSReader.parseSource(source);
			getLogger().info("News feed refreshed.");
		} catch (IOException e) {
			getLogger().warning("Unable to reach BBC. Shutting down...");
			getServer().getPluginManager().disablePlugin(this);
			return false;
		}		
		return true;
	}
	public RSSFeed getFeed(Source s){		
		ArrayList<String> source = null;
		try {
			// Unlike refreshCache, a failed read here only prints the trace and returns null,
			// which readNews and giveBook report to the sender without disabling the plugin.
			source = reader.readSource(SourceUtil.getURL(s));
		} catch (IOException e) {			
			e.printStackTrace();
			return null;
		}
		return RSSReader.parseSource(source);
	}
	/**
	 * Replaces every "<itemSeparator>" placeholder with the configured separator in dark gray. It
	 * returns a new list and leaves the input unchanged.
	 */
	public ArrayList<String> applyConfigToParcedFeed(ArrayList<String> feed){
		ArrayList<String> mined = new ArrayList<String>();
		for (String s : feed){				
			// The config value is read again for each line; here the separator is dark gray, while
			// generateBook shows it in gray.
			s = s.replace("<itemSeparator>",ChatColor.DARK_GRAY + this.getConfig().getString("itemSeparator"));
			mined.add(s);
		}
		return mined;
	}	
}
