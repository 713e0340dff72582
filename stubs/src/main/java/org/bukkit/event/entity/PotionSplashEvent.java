// Stand-in for the Bukkit API.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;

public class PotionSplashEvent {
	private final ThrownPotion potion;
	private final Map<LivingEntity, Double> intensities = new LinkedHashMap<>();

	public PotionSplashEvent(ThrownPotion potion, Collection<? extends LivingEntity> affected) {
		this.potion = potion;
		affected.forEach(entity -> intensities.put(entity, 1.0));
	}

	public ThrownPotion getPotion() {
		return potion;
	}

	public Collection<LivingEntity> getAffectedEntities() {
		return new ArrayList<>(intensities.keySet());
	}

	public double getIntensity(LivingEntity entity) {
		return intensities.get(entity);
	}

	/**
	 * Stores any value; Bukkit removes the entity at 0 or below and caps at 1.
	 */
	public void setIntensity(LivingEntity entity, double intensity) {
		intensities.put(entity, intensity);
	}
}
