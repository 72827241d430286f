// Stand-in for a Minecraft server with one world: not a game server, only what lets the
// plug-ins' code run. It loads the plug-in jars named on the command line, enables them and
// hands them the console's lines; all that they send or log is printed on standard output.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** The server, its plug-in manager, scheduler, only world and console in one. */
public class StandinServer implements Server, PluginManager, BukkitScheduler, World, CommandSender {

	private final PrintStream out;
	private final Map<String, JavaPlugin> plugins = new HashMap<String, JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Set<Plugin> disabled = new HashSet<Plugin>();
	private final Map<Runnable, Plugin> tasks = new LinkedHashMap<Runnable, Plugin>();
	private final Map<String, OnlinePlayer> players = new HashMap<String, OnlinePlayer>();
	private final Map<String, List<BlockState>> chunks = new HashMap<String, List<BlockState>>();

	public StandinServer(PrintStream out) {
		this.out = out;
		Bukkit.setServer(this);
		HandlerList.registered.clear();
	}

	/** Arguments: the plug-in jars. Then reads console lines until stop or end of input. */
	public static void main(String[] args) throws Exception {
		StandinServer server = new StandinServer(System.out);
		File[] jars = new File[args.length];
		for (int i = 0; i < args.length; i++) {
			jars[i] = new File(args[i]);
		}
		server.start(jars);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.handle(line)) {
		}
	}

	/** Loads and enables each plug-in (jar or class folder) from its plugin.yml, then runs the first tick. */
	public void start(File... jars) throws Exception {
		for (File jar : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() });
			Map<String, Object> description;
			try (InputStream in = loader.findResource("plugin.yml").openStream()) {
				description = new Yaml().load(in);
			}
			String name = (String) description.get("name");
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			Logger logger = Logger.getAnonymousLogger();
			logger.setUseParentHandlers(false);
			logger.addHandler(new Handler() {
				public void publish(LogRecord record) {
					out.println("[" + name + "] " + record.getMessage());
				}

				public void flush() {
				}

				public void close() {
				}
			});
			plugin.init(this, logger, new File("plugins", name));
			plugins.put(name, plugin);
			for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
				commands.put((String) command, plugin);
			}
			try {
				plugin.onEnable();
			} catch (RuntimeException e) {
				out.println("Error enabling " + name + ": " + e);
				disabled.add(plugin);
			}
		}
		// Tasks from runTask run only here, after every plug-in is enabled, and handle never runs
		// tasks queued later; Bukkit runs each task on the next tick.
		for (Map.Entry<Runnable, Plugin> task : tasks.entrySet()) {
			if (!disabled.contains(task.getValue())) {
				task.getKey().run();
			}
		}
		tasks.clear();
	}

	/** Carries out one console line; false on stop. */
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "stop":
				return false;
			case "as":
				command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
				break;
			case "deop":
				player(words[1]).op = false;
				break;
			case "chest":
				Location at = location(words, 1);
				((Column) getChunkAt(at)).chests().add(new Chest(at));
				break;
			case "move":
				move(player(words[1]), location(words, 2));
				break;
			case "":
				break;
			default:
				command(this, words);
			}
		} catch (Exception e) {
			out.println("Error: " + e);
		}
		return true;
	}

	private void command(CommandSender sender, String[] words) {
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null) {
			out.println("Unknown command: " + words[0]);
		} else if (disabled.contains(plugin)) {
			out.println("Cannot run " + words[0] + ": its plug-in is disabled.");
		} else {
			plugin.onCommand(sender, new Command(words[0].toLowerCase()) {
			}, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private void move(OnlinePlayer player, Location to) throws ReflectiveOperationException {
		PlayerMoveEvent event = new PlayerMoveEvent(player, player.location, to);
		player.location = to;
		for (Listener listener : new ArrayList<Listener>(HandlerList.registered)) {
			for (Method method : listener.getClass().getMethods()) {
				// Every @EventHandler method whose first parameter accepts the event is called, in
				// registration order, without Bukkit's priority ordering.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	private OnlinePlayer player(String name) {
		return players.computeIfAbsent(name, OnlinePlayer::new);
	}

	private Location location(String[] words, int from) {
		return new Location(this, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
	}

	/** The 16x16 column holding a location: as on a real server, a new object on each call, equal for the same column. */
	public Chunk getChunkAt(Location location) {
		String key = (location.getBlockX() >> 4) + "," + (location.getBlockZ() >> 4);
		return new Column(key, chunks.computeIfAbsent(key, column -> new ArrayList<BlockState>()));
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitTask runTask(Plugin plugin, Runnable task) {
		tasks.put(task, plugin);
		return new BukkitTask() {
		};
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		HandlerList.registered.add(listener);
	}

	/**
	 * Only marks the plug-in: onDisable is not called and its listeners stay registered, while
	 * Bukkit calls onDisable and unregisters the listeners.
	 */
	public void disablePlugin(Plugin plugin) {
		disabled.add(plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	/** The console: every permission. */
	public void sendMessage(String message) {
		out.println(message);
	}

	public boolean hasPermission(String name) {
		return true;
	}

	/** A player joins as an operator, with every permission, at 0 64 0. */
	private class OnlinePlayer implements Player, PlayerInventory {

		private final String name;
		private boolean op = true;
		private Location location = new Location(StandinServer.this, 0, 64, 0);

		OnlinePlayer(String name) {
			this.name = name;
		}

		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		/**
		 * Every check returns the operator flag whatever the permission, unlike Bukkit, where a
		 * permission's default and its grants also count.
		 */
		public boolean hasPermission(String permission) {
			return op;
		}

		public PlayerInventory getInventory() {
			return this;
		}

		/**
		 * Everything fits here, so the leftover map is always empty; a full Bukkit inventory
		 * returns what did not fit.
		 */
		public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
			for (ItemStack item : items) {
				sendMessage("received " + item);
			}
			return new HashMap<Integer, ItemStack>();
		}

		public boolean teleport(Location to) {
			location = to;
			sendMessage("teleported to " + to);
			return true;
		}
	}

	private record Column(String key, List<BlockState> chests) implements Chunk {

		public BlockState[] getTileEntities() {
			return chests.toArray(new BlockState[0]);
		}
	}

	private static class Chest implements BlockState, Block {

		private final Location location;

		Chest(Location location) {
			this.location = location;
		}

		public Block getBlock() {
			return this;
		}

		public Material getType() {
			return Material.CHEST;
		}

		public Location getLocation() {
			return location;
		}
	}
}
