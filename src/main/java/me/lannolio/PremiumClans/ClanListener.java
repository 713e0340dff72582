/*
 * Bukkit listener that links clan membership from ClanClass to combat and chat. A death with a
 * killing player adds one death to the victim and one kill to the killer in ClanClass.cfg, keyed
 * by lower-cased name. Melee hits and harmful splash potions between members of the same clan are
 * cancelled or set to zero intensity. ClanClass.getClan and getAllUsers find the clan's member
 * list for these checks. Chat from clan members gets a format that shows the clan tag, coloured by
 * the clan's summed kills.
 */
package me.lannolio.PremiumClans;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class ClanListener implements Listener{

	Main plugin;
	/**
	 * The clans.yml that ClanClass writes. onChat reads kill and death counts from it, and onDeath
	 * writes them through ClanClass.cfg.
	 */
	public static FileConfiguration cfg = ClanClass.cfg;
	
	public ClanListener(Main main){
		plugin = main;
	}
	
	//Kill Death
	@EventHandler
	public void onDeath(PlayerDeathEvent e){
		// Only deaths with a killing player count. getInt gives 0 for a missing path, so a
		// player's first death or kill is stored as 1.
		if (e.getEntity().getKiller() != null){
			Player de = e.getEntity();
			Player ki = e.getEntity().getKiller();
			ClanClass.cfg.set("users." + de.getName().toLowerCase() + ".deaths", ClanClass.cfg.getInt("users." + de.getName().toLowerCase() + ".deaths")+1);
			ClanClass.cfg.set("users." + ki.getName().toLowerCase() + ".kills", ClanClass.cfg.getInt("users." + ki.getName().toLowerCase() + ".kills")+1);
			// ClanClass.reload is called once, after both counters have been changed.
			ClanClass.reload();
		}
	}
	
	//Player Damage
	@EventHandler
	public void onDamage(EntityDamageByEntityEvent e){
		// Only direct player-on-player hits reach this check. The attacker's lower-cased name is
		// looked up in the victim's clan list, so member names are compared in lower case.
		if (e.getEntity() instanceof Player && e.getDamager() instanceof Player){
			Player p = (Player) e.getEntity();
			Player d = (Player) e.getDamager();
			if (ClanClass.getAllUsers(ClanClass.getClan(p.getName())).contains(d.getName().toLowerCase())){
				e.setCancelled(true);
			}
		}
	}
	
	//Player Poison friendlyfire
	@EventHandler
	public void onPotion(PotionSplashEvent e){
		ThrownPotion pot = e.getPotion();
		// Potions from dispensers or mobs have no player shooter
		if (!(pot.getShooter() instanceof Player)){
			return;
		}
		for (LivingEntity entity : e.getAffectedEntities()){
			if (entity instanceof Player){
				Player t = (Player) entity;
				Player p = (Player) pot.getShooter();
				// The thrower's clan list is checked for each affected player. The p != t test
				// leaves the thrower's own splash untouched.
				if (ClanClass.getAllUsers(ClanClass.getClan(p.getName())).contains(t.getName().toLowerCase()) && p != t){
					// Each check asks whether the potion carries an effect equal to the listed
					// type, duration and amplifier. Any match sets this player's intensity to 0,
					// so the effect does not reach them. An effect that differs in any one of the
					// three values is not stopped.
					if (pot.getEffects().contains(new PotionEffect(PotionEffectType.HARM, 1, 0))){
						e.setIntensity(entity, 0D);
					}
					if (pot.getEffects().contains(new PotionEffect(PotionEffectType.HARM, 1, 1))){
						e.setIntensity(entity, 0D);
					}
					if (pot.getEffects().contains(new PotionEffect(PotionEffectType.POISON, 676, 0))){
						e.setIntensity(entity, 0D);
					}
					if (pot.getEffects().contains(new PotionEffect(PotionEffectType.POISON, 338, 1))){
						e.setIntensity(entity, 0D);
					}
					if (pot.getEffects().contains(new PotionEffect(PotionEffectType.POISON, 1801, 0))){
						e.setIntensity(entity, 0D);
					}
					if (pot.getEffects().contains(new PotionEffect(PotionEffectType.SLOW, 3601, 0))){
						e.setIntensity(entity, 0D);
					}
					if (pot.getEffects().contains(new PotionEffect(PotionEffectType.SLOW, 1351, 0))){
						e.setIntensity(entity, 0D);
					}
					if (pot.getEffects().contains(new PotionEffect(PotionEffectType.WEAKNESS, 3601, 0))){
						e.setIntensity(entity, 0D);
					}
					if (pot.getEffects().contains(new PotionEffect(PotionEffectType.WEAKNESS, 1351, 0))){
						e.setIntensity(entity, 0D);
					}
				}
			}
		}
	}
	
	//Chat
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e){
		Player p = e.getPlayer();
		// Only players with a clan entry in the config get the custom format.
		if (cfg.getString("users." + p.getName().toLowerCase() + ".clan") != null){		
			int kills = 0;
			int deaths = 0;
			// Kills and deaths are summed over every member, so the tag colour reflects the clan
			// total. For example, members with 30 and 25 kills give 55.
			for (String clanUser : ClanClass.getAllUsers(ClanClass.getClan(p.getName()))){
				kills = kills + cfg.getInt("users." + clanUser + ".kills");
				deaths = deaths + cfg.getInt("users." + clanUser + ".deaths");
			}
			PermissionUser user = PermissionsEx.getUser(e.getPlayer());
			String pr = user.getPrefix();
			pr = ChatColor.translateAlternateColorCodes('&', pr);
			String su = user.getSuffix();
			su = ChatColor.translateAlternateColorCodes('&', su);
			if (ClanClass.getClan(p.getName()) != null){
				// Each threshold that holds overwrites the format, so the highest one reached
				// wins. At 55 kills the checks at 0 and 50 pass and the tag ends in the §a colour;
				// at 120 kills it ends in §6. %2$s is the message slot of the chat format, and the
				// player name is inserted as literal text.
				if (kills >= 0){
					e.setFormat("§7[§3§l" + ClanClass.getClanTag(ClanClass.getClan(p.getName())) + "§7] " + pr + e.getPlayer().getName() + ": §f" + su + "%2$s");
				}
				if (kills >= 50){
					e.setFormat("§7[§a§l" + ClanClass.getClanTag(ClanClass.getClan(p.getName())) + "§7] " + pr + e.getPlayer().getName() + ": §f" + su + "%2$s");
				}
				if (kills >= 100){
					e.setFormat("§7[§6§l" + ClanClass.getClanTag(ClanClass.getClan(p.getName())) + "§7] " + pr + e.getPlayer().getName() + ": §f" + su + "%2$s");
				}
				if (kills >= 500){
					e.setFormat("§7[§5§l" + ClanClass.getClanTag(ClanClass.getClan(p.getName())) + "§7] " + pr + e.getPlayer().getName() + ": §f" + su + "%2$s");
				}
				if (kills >= 1000){
					e.setFormat("§7[§c§l" + ClanClass.getClanTag(ClanClass.getClan(p.getName())) + "§7] " + pr + e.getPlayer().getName() + ": §f" + su + "%2$s");
				}
			}
		}
	}
}
