package org.bukkit.command;

/**
 * Stand-in for the server API's command sender: a player or the console.
 */
public interface CommandSender {

	boolean hasPermission(String permission);

	void sendMessage(String message);
}
