// Stand-in for the Bukkit API.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
	public World getWorld() {
		return world;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	/**
	 * Bukkit prints a Location{world=...,x=...} form instead.
	 */
	@Override
	public String toString() {
		return world.getName() + " " + x + " " + y + " " + z;
	}
}
