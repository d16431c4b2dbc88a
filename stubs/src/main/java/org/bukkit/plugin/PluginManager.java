package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server API's plugin manager: plugins by name and the event listeners.
 */
public class PluginManager {

	public final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	final List<Listener> listeners = new ArrayList<>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}
	public void callEvent(Object event) throws ReflectiveOperationException {
		for(Listener l : listeners) {
			for(Method m : l.getClass().getMethods()) {
				if(m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
					// An exception from a handler propagates out of callEvent, while the server
					// API logs it and goes on to the other listeners.
					m.invoke(l, event);
				}
			}
		}
	}
}
