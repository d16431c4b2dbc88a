package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server and its API's server type. Started in a folder, it loads the
 * plugins in plugins/ (jars, or class folders, that hold a plugin.yml), enables them, reads
 * console lines until stop and then disables them. Console lines: join, quit, op, deop (each with a name), "as <name>
 * <command>", stop, or a command typed by the console.
 */
public class Server {

	final PrintStream out;
	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	final Map<String, JavaPlugin> commands = new HashMap<>();
	/** Each declared permission with its default: true, false, op or not op. */
	final Map<String, String> permissions = new HashMap<>();
	final Map<String, Player> players = new LinkedHashMap<>();
	/** The names seen on this server and the ops, kept across restarts. */
	final YamlConfiguration known;
	final File knownFile;
	final CommandSender console = new CommandSender() {
		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
		@Override
		public void sendMessage(String message) {
			print(message);
		}
	};

	@SuppressWarnings("unchecked")
	public Server(File folder, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.server = this;
		knownFile = new File(folder, "players.yml");
		known = YamlConfiguration.loadConfiguration(knownFile);
		File[] files = new File(folder, "plugins").listFiles();
		for(File f : files == null ? new File[0] : files) {
			URLClassLoader loader = new URLClassLoader(new URL[] {f.toURI().toURL()}, Server.class.getClassLoader());
			URL pluginYml = loader.findResource("plugin.yml");
			if(pluginYml == null) {
				continue;
			}
			Map<String, Object> yml;
			try(InputStream in = pluginYml.openStream()) {
				yml = new Yaml().load(in);
			}
			String name = (String) yml.get("name");
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
			plugin.setDataFolder(new File(folder, "plugins/" + name));
			pluginManager.plugins.put(name, plugin);
			for(String c : ((Map<String, Object>) yml.getOrDefault("commands", new HashMap<>())).keySet()) {
				commands.put(c.toLowerCase(), plugin);
			}
			Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", new HashMap<>());
			for(Map.Entry<String, Map<String, Object>> p : perms.entrySet()) {
				permissions.put(p.getKey(), String.valueOf(p.getValue().getOrDefault("default", "op")));
			}
		}
		for(JavaPlugin p : pluginManager.plugins.values()) {
			p.onEnable();
		}
	}
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	/** Runs one console line; false once the server has stopped. */
	public boolean run(String line) throws Exception {
		String[] w = line.trim().split("\\s+", 3);
		String name = w.length > 1 ? w[1] : "";
		switch(w[0]) {
		case "":
			return true;
		case "stop":
			for(JavaPlugin p : pluginManager.plugins.values()) {
				p.onDisable();
			}
			return false;
		case "join":
			Player p = new Player(name, known.getBoolean(name + ".seen"));
			players.put(name.toLowerCase(), p);
			known.set(name + ".seen", true);
			known.save(knownFile);
			pluginManager.callEvent(new PlayerJoinEvent(p));
			return true;
		case "quit":
			players.remove(name.toLowerCase());
			return true;
		case "op":
		case "deop":
			known.set(name + ".op", w[0].equals("op"));
			known.save(knownFile);
			return true;
		case "as":
			if(w.length < 3 || Bukkit.getPlayer(name) == null) {
				print("usage: as <online player> <command>");
			}else {
				dispatchCommand(Bukkit.getPlayer(name), w[2]);
			}
			return true;
		default:
			dispatchCommand(console, line);
			return true;
		}
	}
	/** Hands a command to the plugin whose plugin.yml declares it. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] w = line.trim().split("\\s+");
		JavaPlugin plugin = commands.get(w[0].toLowerCase());
		if(plugin == null) {
			sender.sendMessage("Unknown command");
			return false;
		}
		try {
			return plugin.onCommand(sender, new Command(w[0].toLowerCase()), w[0], Arrays.copyOfRange(w, 1, w.length));
		} catch(Exception e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace(out);
			return false;
		}
	}
	public boolean hasPermission(String player, String permission) {
		boolean op = known.getBoolean(player + ".op");
		String d = permissions.getOrDefault(permission, "op");
		return d.equals("true") || d.equals("op") && op || d.equals("not op") && !op;
	}
	/** Prints a line to the console, colour codes removed. */
	public void print(String text) {
		out.println(text.replaceAll("\u00a7.", ""));
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try(BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for(String l; (l = in.readLine()) != null;) {
					lines.add(l);
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		// Ticks and console lines share this thread, so they never overlap.
		long next = System.currentTimeMillis();
		for(boolean running = true; running;) {
			String line = lines.poll(Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			try {
				running = line == null || server.run(line);
			} catch(Exception e) {
				e.printStackTrace();
			}
			for(; running && System.currentTimeMillis() >= next; next += 50) {
				server.scheduler.tick();
			}
		}
	}
}
