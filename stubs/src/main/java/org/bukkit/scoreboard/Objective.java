// Stand-in for the Bukkit API.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;

public class Objective {
	/** Each entry's name and score. */
	public final Map<String, Integer> scores = new HashMap<>();
	private DisplaySlot displaySlot;
	/**
	 * Starts as null, whereas in Bukkit an objective's display name defaults to its name.
	 */
	private String displayName;

	public DisplaySlot getDisplaySlot() {
		return displaySlot;
	}

	public void setDisplaySlot(DisplaySlot slot) {
		displaySlot = slot;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public Score getScore(OfflinePlayer player) {
		return new Score(scores, player.getName());
	}
}
