package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the server API's scheduler: the stand-in server calls tick() 20 times a second.
 */
public class BukkitScheduler {

	/** Each task with its next tick and its period. */
	final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
	long ticks;

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.put(task, new long[] {ticks + delay, Math.max(1, period)});
		return tasks.size();
	}
	public void tick() {
		for(Map.Entry<Runnable, long[]> t : tasks.entrySet()) {
			if(t.getValue()[0] <= ticks) {
				t.getValue()[0] += t.getValue()[1];
				t.getKey().run();
			}
		}
		ticks++;
	}
}
