// Stand-in for the Bukkit API.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.OfflinePlayer;

public class Scoreboard {
	public final List<Objective> objectives = new ArrayList<>();

	/**
	 * Ignores name and criteria, so a repeated name is accepted, unlike Bukkit, which throws.
	 */
	public Objective registerNewObjective(String name, String criteria) {
		Objective objective = new Objective();
		objectives.add(objective);
		return objective;
	}

	public void resetScores(OfflinePlayer player) {
		objectives.forEach(objective -> objective.scores.remove(player.getName()));
	}
}
