package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the server API's plugin base class; the stand-in server sets its data folder.
 */
public abstract class JavaPlugin implements Plugin {

	File dataFolder;

	public void onEnable() {
	}
	public void onDisable() {
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}
	public File getDataFolder() {
		return dataFolder;
	}
	public void setDataFolder(File dataFolder) {
		this.dataFolder = dataFolder;
	}
}
