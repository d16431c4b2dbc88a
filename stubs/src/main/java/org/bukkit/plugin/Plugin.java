package org.bukkit.plugin;

import java.io.File;

/**
 * Stand-in for the server API's plugin type.
 */
public interface Plugin {

	File getDataFolder();
}
