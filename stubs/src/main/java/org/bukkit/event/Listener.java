package org.bukkit.event;

/**
 * Stand-in for the server API's listener type.
 */
public interface Listener {
}
