package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the server API's static entry point: answers from the running stand-in Server.
 */
public final class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}
	public static BukkitScheduler getScheduler() {
		return server.scheduler;
	}
	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}
	public static Player getPlayer(String name) {
		return server.players.get(name.toLowerCase());
	}
	public static CommandSender getConsoleSender() {
		return server.console;
	}
}
