// Stand-in for the Bukkit API. Tasks run as the stand-in server's ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(Runnable runnable, long first, long period) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	/**
	 * Ignores the plugin argument, which Bukkit checks, and returns the task count as the id.
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(runnable, tick + delay, period));
		return tasks.size();
	}

	public void tick() {
		tick++;
		for (Task task : tasks) {
			if (tick >= task.first && (tick - task.first) % task.period == 0) {
				task.runnable.run();
			}
		}
	}
}
