package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for the server API's join event.
 */
public class PlayerJoinEvent {

	final Player player;

	public PlayerJoinEvent(Player player) {
		this.player = player;
	}
	public Player getPlayer() {
		return player;
	}
}
