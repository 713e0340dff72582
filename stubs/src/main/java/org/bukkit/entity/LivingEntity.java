// Stand-in for the Bukkit API.
package org.bukkit.entity;

public class LivingEntity extends Entity {
	/** Set by the stand-in server when the entity dies at a player's hand. */
	public Player killer;

	public Player getKiller() {
		return killer;
	}
}
