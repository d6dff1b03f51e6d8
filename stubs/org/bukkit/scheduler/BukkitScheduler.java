// Stand-in for the Bukkit server (stubs/): tasks run by server ticks (20 a second), which advance
// only when the host says so.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final Map<Integer, Task> tasks = new TreeMap<Integer, Task>();
	private int lastId = 0;
	private long currentTick = 0;

	private static class Task {
		final Plugin plugin;
		final Runnable runnable;
		long nextTick;
		final long period;

		Task(Plugin plugin, Runnable runnable, long nextTick, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
	}

	private int schedule(Plugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, new Task(plugin, task, currentTick + Math.max(1, delay), period));
		return lastId;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, 0);
	}

	/**
	 * A period of 0 runs the task only once here, where Bukkit's scheduler repeats it every tick.
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, period);
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	public void cancelTasks(Plugin plugin) {
		for (Iterator<Task> it = tasks.values().iterator(); it.hasNext();) {
			if (it.next().plugin == plugin) it.remove();
		}
	}

	/** Runs the given number of ticks, each task that is due in the order it was scheduled. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (Map.Entry<Integer, Task> entry : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
				Task task = entry.getValue();
				if (tasks.get(entry.getKey()) != task || task.nextTick > currentTick) continue;
				if (task.period > 0) task.nextTick = currentTick + task.period;
				else tasks.remove(entry.getKey());
				try {
					task.runnable.run();
				} catch (RuntimeException e) {
					task.plugin.getLogger().log(Level.WARNING, "Task " + entry.getKey() + " failed", e);
				}
			}
		}
	}
}
