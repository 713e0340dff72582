// Stand-in for the Bukkit API. What a player is told goes to the console.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
	private final String name;
	private Location location;
	private Scoreboard scoreboard = new Scoreboard();

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Prints "[to name] message" to standard output rather than to a client.
	 */
	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}

	public boolean performCommand(String command) {
		Bukkit.getServer().dispatchCommand(this, command);
		// Always true; Bukkit returns the dispatch result.
		return true;
	}

	public void move(Location to) {
		location = to;
	}

	public void teleport(Location to) {
		move(to);
		System.out.println("[tp] " + name + " " + to);
	}

	public Location getLocation() {
		return location;
	}

	public void setScoreboard(Scoreboard board) {
		scoreboard = board;
	}

	public Scoreboard getScoreboard() {
		return scoreboard;
	}
}
