// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;

/**
 * Bukkit's ThrownPotion is an interface; here it is a class built directly.
 */
public class ThrownPotion extends Entity {
	private final LivingEntity shooter;
	private final Collection<PotionEffect> effects;

	public ThrownPotion(LivingEntity shooter, Collection<PotionEffect> effects) {
		this.shooter = shooter;
		this.effects = effects;
	}

	public LivingEntity getShooter() {
		return shooter;
	}

	public Collection<PotionEffect> getEffects() {
		return effects;
	}
}
