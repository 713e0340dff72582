/*
 * Plugin entry point. onEnable starts a repeating sidebar scoreboard task, gives the Clan and =
 * commands to one ClanClass instance and registers ClanListener. getClanTag reads a clan's tag
 * from ClanClass.cfg.
 */
package me.lannolio.PremiumClans;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class Main extends JavaPlugin implements Listener{

	/**
	 * The clans.yml that ClanClass writes. getClanTag looks tags up in it.
	 */
	public static FileConfiguration cfg = ClanClass.cfg;
	
	public void onDisable(){
		System.out.println("PREMIUM CLANS");
	}
	
	public void onEnable(){
		System.out.println("PREMIUM CLANS");
		setScoreboard();
		ClanClass clanClass = new ClanClass(this);
		this.getCommand("Clan").setExecutor(clanClass);
		this.getCommand("=").setExecutor(clanClass);
		Bukkit.getServer().getPluginManager().registerEvents(new ClanListener(this), this);
	}
	
	/**
	 * Created when the plugin object is constructed, before onEnable runs.
	 */
	Updater updater = new Updater(this, 86917, this.getFile(), Updater.UpdateType.DEFAULT, true);
	
	//Scoreboard
	public static int Test = 5;
	/**
	 * These are the sidebar scores. Higher scores are listed higher, so the status line sits at
	 * the top and the version line at the bottom.
	 */
	public static int statusLine = 4;
	public static int clanLine = 3;
	public static int comingSoonLine = 2;
	public static int versionLine = 1;
	
	@EventHandler
	public void onMove(PlayerMoveEvent e){
		e.getPlayer();
	}
	
	public static String getClanTag(String name){
		// Returns null when the clan has no tag entry.
		return cfg.getString("clans." + name + ".tag");
	}
	
	public void setScoreboard(){
		// The first run comes after 20 ticks, then it repeats every 160 ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			
			@Override
			public void run(){
				for (Player p : Bukkit.getOnlinePlayers()){
					final ScoreboardManager manager = Bukkit.getScoreboardManager();
					// Every run gives each online player a fresh board, which replaces the one set
					// on the previous run.
					final Scoreboard board = manager.getNewScoreboard();
					final Objective objective = board.registerNewObjective("test", "dummy");
					objective.setDisplaySlot(DisplaySlot.SIDEBAR);
					objective.setDisplayName("§c● §9§lＣＬＡＮＳ ２．０ §c●");
					// Offline-player entries with made-up names serve as the text of each sidebar
					// line.
					Score score2 = objective.getScore(Bukkit.getOfflinePlayer("§7Aktuell: §2✔"));
					score2.setScore(statusLine);
					Score score3 = objective.getScore(Bukkit.getOfflinePlayer("§7Clan:"));
					score3.setScore(clanLine);
					Score score4 = objective.getScore(Bukkit.getOfflinePlayer("§3Coming Soon"));
					score4.setScore(comingSoonLine);
					Score score5 = objective.getScore(Bukkit.getOfflinePlayer("§7Version: §31.1"));
					score5.setScore(versionLine);
					board.resetScores(p);
					p.setScoreboard(board);
				}
			}
		}, 20L, 160L);
	}
}
