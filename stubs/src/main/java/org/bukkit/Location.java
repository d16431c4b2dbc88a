package org.bukkit;

/**
 * Stand-in for the server API's world position; the stand-in server has no world.
 */
public class Location {
}
