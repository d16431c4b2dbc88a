package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for the server API's player: an offline-mode player of the stand-in server, who
 * sees messages, sounds and items as printed lines.
 */
public class Player implements CommandSender {

	final String name;
	final boolean playedBefore;

	public Player(String name, boolean playedBefore) {
		this.name = name;
		this.playedBefore = playedBefore;
	}
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
	public String getName() {
		return name;
	}
	public String getDisplayName() {
		return name;
	}
	public boolean isOnline() {
		return Bukkit.getPlayer(name) == this;
	}
	public boolean hasPlayedBefore() {
		return playedBefore;
	}
	public Location getLocation() {
		return new Location();
	}
	/**
	 * Location, volume and pitch are ignored and the sound is only printed, whereas the server API
	 * plays it to the player at that location.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		Bukkit.getServer().print("[sound " + name + "] " + sound);
	}
	public PlayerInventory getInventory() {
		return new PlayerInventory(name);
	}
	@Override
	public boolean hasPermission(String permission) {
		return Bukkit.getServer().hasPermission(name, permission);
	}
	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("[to " + name + "] " + message);
	}
}
