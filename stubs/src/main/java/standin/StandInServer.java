/**
 * Stand-in server (not a Minecraft server) that plays the host's part for the plug-in: it reads
 * plugin.yml from the classpath, creates the main class with the data folder plugins/<name>/, keeps
 * one world named "world" with its players, pigs and dropped items, dispatches commands and events,
 * runs repeating tasks by ticks and offers an in-memory economy. It prints one line for each thing
 * the plug-in makes happen. Its console reads the lines that the README lists.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, World, PluginManager, ServicesManager, BukkitScheduler, Economy {
	final List<StandInEntity> entities = new ArrayList<StandInEntity>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private final List<SimpleEntry<Method, Listener>> handlers = new ArrayList<SimpleEntry<Method, Listener>>();
	/** Each task with the tick it runs next and its period. */
	private final Map<Runnable, long[]> tasks = new LinkedHashMap<Runnable, long[]>();
	private final File root;
	private final PrintStream out;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[to CONSOLE] " + message);
		}

		public String getName() {
			return "CONSOLE";
		}
	};
	private JavaPlugin plugin;
	private Map<?, ?> commands;
	private long tick;
	/** When false, "wait" runs its ticks at once instead of 20 a second. */
	public boolean realTime = true;

	public StandInServer(File root, PrintStream out) {
		this.root = root;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			server.print("> " + line);
			server.console(line);
		}
		server.stop();
	}

	/** Loads the plug-in that plugin.yml names and enables it. */
	public JavaPlugin start() throws Exception {
		Map<?, ?> description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		this.commands = description.get("commands") == null ? new HashMap<Object, Object>() : (Map<?, ?>) description.get("commands");
		this.plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		this.plugin.init(this, new File(this.root, "plugins/" + description.get("name")));
		this.plugin.getLogger().setUseParentHandlers(false);
		this.plugin.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		this.plugin.onEnable();
		return this.plugin;
	}

	public void stop() {
		this.plugin.onDisable();
	}

	void print(String line) {
		this.out.println(line.replaceAll("\u00a7.", ""));
	}

	static String format(Location location) {
		return String.format("%.1f %.1f %.1f", location.getX(), location.getY(), location.getZ());
	}

	/** The player of that name, who joins at 0 64 0 when first named. */
	public StandInPlayer player(String name) {
		StandInPlayer player = this.players.get(name);
		if (player == null) {
			player = new StandInPlayer(this, name, new Location(this, 0, 64, 0));
			this.players.put(name, player);
		}
		return player;
	}

	/** Runs one console line; see the README for the lines it reads. */
	public void console(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty() || words[0].startsWith("#")) {
			return;
		}
		try {
			if (words[0].equals("wait")) {
				runTicks(Integer.parseInt(words[1]) * 20);
			} else if (words[1].startsWith("/")) {
				command(words[0].equals("console") ? this.console : player(words[0]), words[1].substring(1),
						Arrays.copyOfRange(words, 2, words.length));
			} else if (words[1].equals("click")) {
				callEvent(new PlayerInteractEvent(player(words[0]), Action.RIGHT_CLICK_BLOCK, getBlockAt(location(words))));
			} else if (words[1].equals("move")) {
				move(player(words[0]), location(words));
			} else if (words[1].equals("hold")) {
				player(words[0]).hand = new ItemStack(Material.valueOf(words[2]));
			} else if (words[1].equals("money")) {
				depositPlayer(player(words[0]).getName(), Double.parseDouble(words[2]));
			} else {
				print("[error] unknown console line: " + line);
			}
		} catch (Exception ex) {
			print("[error] " + (ex instanceof InvocationTargetException ? ex.getCause() : ex));
		}
	}

	private Location location(String[] words) {
		return new Location(this, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
	}

	private void command(CommandSender sender, String label, String[] args) {
		if (!this.commands.containsKey(label)) {
			sender.sendMessage("Unknown command: /" + label);
		} else if (!this.plugin.onCommand(sender, new Command(label) {}, label, args)) {
			sender.sendMessage(String.valueOf(((Map<?, ?>) this.commands.get(label)).get("usage")).replace("<command>", label));
		}
	}

	/** Moves the player (and what it rides) a tenth of a block per move event, as a walking client does. */
	private void move(StandInPlayer player, Location to) throws ReflectiveOperationException {
		Location from = player.getLocation();
		int steps = (int) Math.ceil(from.distance(to) * 10);
		for (int i = 1; i <= steps; i++) {
			Location before = player.getLocation();
			Location next = new Location(this, from.getX() + (to.getX() - from.getX()) * i / steps,
					from.getY() + (to.getY() - from.getY()) * i / steps, from.getZ() + (to.getZ() - from.getZ()) * i / steps);
			if (callEvent(new PlayerMoveEvent(player, before, next)).isCancelled() || player.location.distance(before) > 0) {
				return;
			}
			(player.vehicle != null ? player.vehicle : player).moveTo(next);
		}
	}

	/** Calls every handler whose parameter fits the event, in priority order. */
	public <T> T callEvent(T event) throws ReflectiveOperationException {
		for (EventPriority priority : EventPriority.values()) {
			for (SimpleEntry<Method, Listener> handler : this.handlers) {
				EventHandler annotation = handler.getKey().getAnnotation(EventHandler.class);
				if (annotation.priority() == priority && handler.getKey().getParameterTypes()[0].isInstance(event)
						&& !(annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())) {
					// An exception from a handler leaves callEvent and skips the handlers after
					// it, whereas Bukkit logs such an exception and calls the rest.
					handler.getKey().invoke(handler.getValue(), event);
				}
			}
		}
		return event;
	}

	private void runTicks(int ticks) throws InterruptedException {
		// Scheduled tasks run only inside wait lines, and no ticks pass between console lines,
		// unlike a running Bukkit server.
		for (int i = 0; i < ticks; i++) {
			this.tick++;
			for (Map.Entry<Runnable, long[]> task : new ArrayList<Map.Entry<Runnable, long[]>>(this.tasks.entrySet())) {
				if (this.tick >= task.getValue()[0]) {
					task.getValue()[0] += task.getValue()[1];
					try {
						task.getKey().run();
					} catch (RuntimeException ex) {
						print("[error] task: " + ex);
					}
				}
			}
			if (this.realTime) {
				Thread.sleep(50);
			}
		}
	}

	public int broadcastMessage(String message) {
		print("[broadcast] " + message);
		return this.players.size();
	}

	public Player getPlayer(String name) {
		// The exact match here is case-sensitive, and the fallback takes the first prefix match in
		// join order, whereas Bukkit ignores case for exact names and picks the prefix match
		// closest in length.
		if (this.players.containsKey(name)) {
			return this.players.get(name);
		}
		for (StandInPlayer player : this.players.values()) {
			if (player.name.toLowerCase().startsWith(name.toLowerCase())) {
				return player;
			}
		}
		return null;
	}

	public World getWorld(String name) {
		return "world".equals(name) ? this : null;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public ServicesManager getServicesManager() {
		return this;
	}

	public String getName() {
		return "world";
	}

	/**
	 * Keeps no world time and only prints the value.
	 */
	public void setTime(long time) {
		print("[time] world set to " + time);
	}

	public Entity spawnEntity(Location location, EntityType type) {
		print("[spawn] " + type + " at " + format(location));
		// Whatever type is asked for, this makes a pig, whereas Bukkit spawns the requested type.
		return new StandInEntity.PigEntity(this, location);
	}

	public Item dropItem(Location location, ItemStack item) {
		print("[drop] " + item + " at " + format(location));
		return new StandInEntity.DroppedItem(this, item.getType().name(), location);
	}

	public Item dropItemNaturally(Location location, ItemStack item) {
		// Drops at the exact location, whereas Bukkit adds a random offset.
		return dropItem(location, item);
	}

	public Block getBlockAt(Location location) {
		Location block = new Location(this, location.getBlockX(), location.getBlockY(), location.getBlockZ());
		return new Block() {
			public Location getLocation() {
				return StandInEntity.copy(block);
			}

			/** Blocks at the same coordinates are equal, as the host's are. */
			public boolean equals(Object other) {
				return other instanceof Block && format(((Block) other).getLocation()).equals(format(block));
			}

			public int hashCode() {
				return format(block).hashCode();
			}
		};
	}

	public Chunk getChunkAt(Location location) {
		int chunkX = location.getBlockX() >> 4;
		int chunkZ = location.getBlockZ() >> 4;
		return () -> this.entities.stream().filter(entity -> entity.location.getBlockX() >> 4 == chunkX
				&& entity.location.getBlockZ() >> 4 == chunkZ).toArray(Entity[]::new);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned, whereas Bukkit also registers the listener class's own
		// non-public handlers.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				method.setAccessible(true);
				this.handlers.add(new SimpleEntry<Method, Listener>(method, listener));
			}
		}
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service == Economy.class ? new RegisteredServiceProvider<T>(service.cast(this)) : null;
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		// Scheduling the same Runnable again replaces its entry, and the returned id is just the
		// task count, not a unique Bukkit task id.
		this.tasks.put(task, new long[] { this.tick + delay, period });
		return this.tasks.size();
	}

	private double balance(String name) {
		return this.balances.containsKey(name) ? this.balances.get(name) : 0;
	}

	public boolean has(String name, double amount) {
		return balance(name) >= amount;
	}

	/**
	 * Withdrawing never fails and can take a balance below zero, whereas a Vault economy may
	 * answer with a failure response instead.
	 */
	public EconomyResponse withdrawPlayer(String name, double amount) {
		return depositPlayer(name, -amount);
	}

	public EconomyResponse depositPlayer(String name, double amount) {
		this.balances.put(name, balance(name) + amount);
		print("[economy] " + name + " " + format(amount) + ", balance " + format(balance(name)));
		return new EconomyResponse();
	}

	public String format(double amount) {
		return String.format("%.2f coins", amount);
	}
}
