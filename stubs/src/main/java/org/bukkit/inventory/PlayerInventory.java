package org.bukkit.inventory;

import org.bukkit.Bukkit;

/**
 * Stand-in for the server API's player inventory: the stand-in server prints what is added.
 */
public class PlayerInventory {

	final String owner;

	public PlayerInventory(String owner) {
		this.owner = owner;
	}
	public void addItem(ItemStack... items) {
		for(ItemStack i : items) {
			Bukkit.getServer().print("[inventory " + owner + "] +" + i.amount + " " + i.type);
		}
	}
}
