/*
 * Runs the clan command system for a Bukkit server and keeps all clan state in one shared static
 * YAML configuration loaded from plugins/PremiumClans/clans.yml. onCommand dispatches the "clan"
 * subcommands by argument count and first argument, and the "=" command relays clan chat. The
 * static helpers getClan, getAllUsers, isLeader and isMod answer membership and role questions by
 * reading that configuration. Every change goes through cfg.set followed by reload(), which writes
 * the file and reads it back, so each change is on disk before the next command runs.
 */
package me.lannolio.PremiumClans;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public class ClanClass implements CommandExecutor, Listener {
	/**
	 * Loaded once when the class initialises; every static helper and command reads and writes
	 * this same instance. Users are stored as users.<lowercase name>.clan, and clans as
	 * clans.<name> with tag, leader, mods and base children.
	 */
	public static FileConfiguration cfg = YamlConfiguration
			.loadConfiguration(new File("plugins/PremiumClans", "clans.yml"));
	public static String prefix = "§7[§3Clans 2.0§7] ";
	Plugin plugin;

	public ClanClass(Plugin main) {
		plugin = main;
	}

	/**
	 * Pending invitations from invited player to clan name, held only in memory, so they are lost
	 * when the plugin restarts.
	 */
	HashMap<Player, String> invite = new HashMap<Player, String>();

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Console and other non-player senders get false; all subcommands need a player for names,
		// locations and teleporting.
		if(!(sender instanceof Player)) {
			return false;
		}
		Player p = (Player) sender;
		if (cmd.getName().equalsIgnoreCase("clan")) {
			if (args.length == 0) {
				p.sendMessage("§b§l[]-------[§6§lClanBefehle§b§l]§b§l-------[]");
				p.sendMessage(ChatColor.DARK_AQUA
						+ "/clan Erstellen <ClanName> <Tag> "
						+ ChatColor.RED + "Erstellt einen Clan");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Einladen <SpielerName> "
						+ ChatColor.RED + "Spieler in den Clan einladen");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Kicken <SpielerName> "
						+ ChatColor.RED + "Spieler aus dem Clan kicken");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Verlassen "
						+ ChatColor.RED + "Denn Clan Verlassen");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Löschen "
						+ ChatColor.RED + "Denn Clan löschen");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Stats "
						+ ChatColor.RED + "Zeigt Clan Stats an");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Ranking "
						+ ChatColor.RED + "Zeigt Clan Stats an");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Sb "
						+ ChatColor.RED + "Die Clan-Base setzen");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Base "
						+ ChatColor.RED + "Teleportation zur Clan-Base.");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Moderator <SpielerName> "
						+ ChatColor.RED + "Moderator setzen");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan level "
						+ ChatColor.RED + "Clan level");
				p.sendMessage(ChatColor.DARK_AQUA + "/clan Owner <SpielerName> "
						+ ChatColor.RED + "Owner setzen");
				p.sendMessage("§b§l[]-------[§6§lClanBefehle§b§l]§b§l-------[]");
				// Returning false after the help text lets Bukkit also print the command's usage
				// string.
				return false;
			} else {
				// "level" is tested before the argument count, so it prints the static level table
				// whatever extra arguments follow.
				if(args[0].equalsIgnoreCase("level")) {
					p.sendMessage("§8[]========§7< §3§lLevel §7>§8========[]");
					p.sendMessage("§3Level 1 §8§l┃ §70 - 50 §cClan Kills §7= §7[§3§lCLAN§7]");
					p.sendMessage("§aLevel 2 §8§l┃ §750 - 100 §cClan Kills §7= §7[§a§lCLAN§7]");
					p.sendMessage("§6Level 3 §8§l┃ §7100 - 500 §cClan Kills §7= §7[§6§lCLAN§7]");
					p.sendMessage("§cLevel 4 §8§l┃ §7500 - 1000 §cClan Kills §7= §7[§c§lCLAN§7]");
					p.sendMessage("§4Level 5 §8§l┃ §7mehr als 1000 §cClan Kills §7= §7[§4§lCLAN§7]");
				}else if (args.length == 1) {
					if(args[0].equalsIgnoreCase("annehmen")) {
						if(invite.get(p) == null) {
							p.sendMessage(prefix + "§aDu wurdest von keinem §6Clan §aeingeladen!");
							return true;
						}
						// Joining only writes the user's clan entry; the player gets no leader or
						// mod role.
						cfg.set("users."+p.getName().toLowerCase()+".clan", invite.get(p));
						reload();
						for(String s : getAllUsers(invite.get(p))) {
							Player t = plugin.getServer().getPlayer(s);
							if(t != null) {
								t.sendMessage(prefix + "§6" + p.getName()+" §aist dem §6Clan §abeigetreten!");
							}
						}
					}
					if(args[0].equalsIgnoreCase("verlassen")) {
						if(getClan(p.getName()) == null) {
							p.sendMessage(prefix + "§aDu wurdest noch von keinem §6Clan §aeingeladen!");
							p.sendMessage(prefix + "§aBzw hast noch keinen erstellt!");
							return true;
						}
						List<String> mods = cfg.getStringList("clans."+getClan(p.getName())+".mods");
						List<String> leader = cfg.getStringList("clans."+getClan(p.getName())+".leader");
						// If the player is the clan's only leader, leaving would leave no leader
						// behind, so the whole clan is deleted through the löschen subcommand
						// instead.
						if(cfg.getStringList("clans."+getClan(p.getName().toLowerCase())+".leader").size() == 1 && isLeader(p.getName().toLowerCase())) {
							p.sendMessage(prefix + "§aDu hast den §6Clan §averlassen!");
							p.performCommand("c löschen");
							return true;
						}
						// Each name is removed from both role lists so that the former member no
						// longer counts as leader or moderator.
						if(isLeader(p.getName().toLowerCase())) {
							leader.remove(p.getName().toLowerCase());
						}
						if(isMod(p.getName().toLowerCase())) {
							mods.remove(p.getName().toLowerCase());
						}
						cfg.set("clans."+getClan(p.getName())+".mods", mods);
						cfg.set("clans."+getClan(p.getName())+".leader", leader);
						cfg.set("users."+p.getName().toLowerCase()+".clan", null);
						reload();
					}else if(args[0].equalsIgnoreCase("stats")) {
						if(cfg.getString("users."+p.getName().toLowerCase()+".clan") != null) {
							int kills = 0;
							int deaths = 0;
							for(String s : getAllUsers(getClan(p.getName()))) {
								kills += cfg.getInt("users."+s+".kills");
								deaths += cfg.getInt("users."+s+".deaths");
							}
							boolean b = false;
							// To avoid dividing by zero, zero deaths are replaced by 1 just for
							// the division and then restored for display. For example, 12 kills
							// and 0 deaths gives a KDR of 12.000 with 0 shown as deaths, while 12
							// kills and 5 deaths gives 2.400.
							if(deaths == 0) {
								deaths = 1;
								b = true;
							}
							double kdr = (double) kills/deaths;
							if(b) {
								deaths = 0;
							}
							// The totals block is printed inside the member loop when a leader is
							// reached, so it appears once for each leader, just before that
							// leader's name.
							for(String s : getAllUsers(getClan(p.getName()))) {
								if(isLeader(s)) {
									DecimalFormat df = new DecimalFormat("0.000");
									
									p.sendMessage("§a[§6-§a]§a--§a[§6Infos§a]§a--§a[§6-§a]");
									p.sendMessage("§6Kills: §6"+kills);
									p.sendMessage("§4Tode: §6"+deaths);
									p.sendMessage("§7KD/R: §8"+df.format(kdr));
									p.sendMessage("§6Owner: §8"+s);
								}else if(isMod(s)) {
									p.sendMessage("§5Moderator: §8"+s);
								}else {
									p.sendMessage("§9Spieler: §8"+s);
								}
							}
						}
					}else if(args[0].equalsIgnoreCase("ranking")) {
						List<String> top = new ArrayList<String>();
						// getKeys(true) returns every nested path, so each clan shows up both as
						// "clans.<name>" and as its child keys. The suffix filter below keeps only
						// the bare clan key, and substring(6) removes the "clans." prefix.
						for(String s : cfg.getKeys(true)) {
							if(!s.startsWith("clans.")) {
								continue;
							}
							if(s.endsWith(".kills") 
									|| s.endsWith(".deaths") 
									|| s.endsWith(".tag") 
									|| s.endsWith(".base") 
									|| s.endsWith(".leader")
									|| s.endsWith(".mods")) {
								continue;
							}
							int kills = 0;
							int deaths = 0;
							for(String s1 : getAllUsers(s.substring(6))) {
								kills += cfg.getInt("users."+s1+".kills");
								deaths += cfg.getInt("users."+s1+".deaths");
							}
							boolean b = false;
							if(deaths == 0) {
								deaths = 1;
								b = true;
							}
							double kdr = (double) kills/deaths;
							if(b) {
								deaths = 0;
							}
							// Locale.ROOT makes the decimal separator a dot, which the
							// comparator's Double.parseDouble needs when it reads this field back.
							DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
							// Entries are packed as "name:kills:deaths:kdr" and are split on ':'
							// again for sorting and printing.
							top.add(s.substring(6)+":"+kills+":"+deaths+":"+df.format(kdr));
						}
						// The comparator sorts in ascending order of KDR, so the loop reads from
						// the end of the list to print the highest first, and i < 10 limits the
						// output to the top ten places.
						Collections.sort(top, comp);
						p.sendMessage("§5§lRanking:");
						for(int i = 0; i < top.size(); i++) {
							if(i < 10) {
								String[] rank = top.get(top.size()-i-1).split(":");
								p.sendMessage("§a"+rank[0]+" §6Kills: "+rank[1]+" §4Deaths: "+rank[2]+" §9KDR: "+rank[3] + " §aPlatz: "+(i+1));
							}
						}
					}else if(args[0].equalsIgnoreCase("löschen")) {
						if(getClan(p.getName()) != null) {
							if(isLeader(p.getName())) {
								// Deleting the clan node does not touch the users' entries, so
								// getClan still returns the name here. The loop can then find the
								// members and clear each user's clan.
								cfg.set("clans."+getClan(p.getName()), null);
								for(String s : getAllUsers(getClan(p.getName()))) {
									cfg.set("users."+s.toLowerCase()+".clan", null);
								}
								reload();
								p.sendMessage(prefix + "§aDu hast den §6Clan §agelöscht!");
							}
						}else {
							p.sendMessage(prefix + "§aDu bist in keinen §6Clan!");
						}
					}else if(args[0].equalsIgnoreCase("ablehnen")) {
						if(invite.get(p) != null) {
							invite.remove(p);
							p.sendMessage(prefix + "§aDu hast die Einladung §6abgelehnt!");
						}else {
							p.sendMessage(prefix + "§aDu wurdest noch von keinem §6Clan §aeingeladen!");
						}
						return true;
					}
				}else if(args.length == 2) {
					if(args[0].equalsIgnoreCase("einladen")) {
						Player t = plugin.getServer().getPlayer(args[1]);
						if(t == null) {
							p.sendMessage(prefix + "§aDer Spieler ist nicht online!");
							return true;
						}
						if(isMod(p.getName()) || isLeader(p.getName())) {
							// The target must not already belong to the inviter's clan; names are
							// compared in lower case because getAllUsers returns lower-case names.
							if(!getAllUsers(getClan(p.getName().toLowerCase())).contains(args[1].toLowerCase())) {
								// A new invitation replaces any earlier pending one for the same
								// player.
								invite.put(t, getClan(p.getName()));
								t.sendMessage(prefix + "§aDer Clan " + ChatColor.translateAlternateColorCodes('&',getClan(p.getName())) + " §amöchte dich in den §6Clan §aeinladen");
								t.sendMessage(prefix + "§2Annehmen: §a/c annehmen");
								t.sendMessage(prefix + "§4Ablehnen: §6/c ablehnen");
								return true;
							}else {
								p.sendMessage(prefix + "§aDer Spieler ist schon in einem §6Clan!");
							}
						}
					}else if(args[0].equalsIgnoreCase("kicken")) {
						if(isMod(p.getName()) || isLeader(p.getName())) {
							if(getAllUsers(getClan(p.getName().toLowerCase())).contains(args[1].toLowerCase())) {
								Player t = plugin.getServer().getPlayer(args[1]);
								if(t != null) {
									t.sendMessage(prefix + "§aDu wurdest aus dem §6Clan "+cfg.getString("users."+args[1].toLowerCase()+".clan")+" herausgeworfen.");
								}
								// The kicked player's name does not have to be online; the stored
								// entry is cleared by the lower-cased name.
								cfg.set("users."+args[1].toLowerCase()+".clan", null);
								reload();
							}else {
								p.sendMessage(prefix + "§aDer Spieler ist nicht im Clan!");
							}
						}
					}else if(args[0].equalsIgnoreCase("Moderator")) {
						if(isLeader(p.getName())) {
							if(getAllUsers(getClan(p.getName().toLowerCase())).contains(args[1].toLowerCase())) {
								List<String> mods = cfg.getStringList("clans."+getClan(p.getName())+".mods");
								List<String> leader = cfg.getStringList("clans."+getClan(p.getName())+".leader");
								if(mods.contains(args[1].toLowerCase())) {
									p.sendMessage(prefix + "§aDer Spieler ist bereits §5Moderator!");
								}else {
									// Promoting to moderator also removes the name from the leader
									// list, so each name sits in at most one role list.
									mods.add(args[1].toLowerCase());
									leader.remove(args[1].toLowerCase());
									p.sendMessage(prefix + "§aDer Spieler §6"+args[1]+" §awurde zum §5Moderator §abefördert!");
								}
								cfg.set("clans."+getClan(p.getName())+".mods", mods);
								cfg.set("clans."+getClan(p.getName())+".leader", leader);
								reload();
							}else {
								p.sendMessage(prefix + "§aDer Spieler ist nicht im Clan!");
								return true;
							}
						}
					}else if(args[0].equalsIgnoreCase("Owner")) {
						if(isLeader(p.getName())) {
							if(getAllUsers(getClan(p.getName().toLowerCase())).contains(args[1].toLowerCase())) {
								List<String> mods = cfg.getStringList("clans."+getClan(p.getName())+".mods");
								List<String> leader = cfg.getStringList("clans."+getClan(p.getName())+".leader");
								if(leader.contains(args[1].toLowerCase())) {
									p.sendMessage(prefix + "§aDer Spieler ist bereits §6Owner");
								}else {
									// Promoting to owner takes the name out of the mods list, the
									// reverse of the moderator case.
									mods.remove(args[1].toLowerCase());
									leader.add(args[1].toLowerCase());
									p.sendMessage("§aDer Spieler §6"+args[1]+" §awurde zum §6Owner §abefördert!");
								}
								cfg.set("clans."+getClan(p.getName())+".leader", leader);
								cfg.set("clans."+getClan(p.getName())+".mods", mods);
								reload();
							}else {
								p.sendMessage(prefix + "§aDer Spieler ist nicht im Clan!");
								return true;
							}
						}
					}
				}else if(args.length == 3) {
					if(getClan(p.getName()) == null) {
						if(args[0].equalsIgnoreCase("erstellen")) {
							// The configuration's path separator inside a clan name would split
							// clans.<name> into nested keys, so such names are refused.
							if(args[1].indexOf(cfg.options().pathSeparator()) != -1) {
								p.sendMessage(prefix + "§aDer ClanName darf das Zeichen §6" + cfg.options().pathSeparator() + " §anicht enthalten!");
								return true;
							}
							boolean Break = false;
							// Only the bare "clans.<name>" key can equal the requested name after
							// substring(6), because child keys carry suffixes. Keys that end in
							// ".tag" are checked against the requested tag, ignoring case.
							for(String s : cfg.getKeys(true)) {
								if(s.startsWith("clans.") && Break == false) {	
									if(s.substring(6).equalsIgnoreCase(args[1])) {
										Break = true;
										p.sendMessage(prefix + "§aDer ClanName exestiert leider schon!");
									}
									if(s.endsWith(".tag") && cfg.getString(s).equalsIgnoreCase(args[2])) {
										p.sendMessage(prefix + "§aDer ClanTag exestiert leider schon!");
										Break = true;
									}
								}
							}
							if(Break == false) {
								// Ampersand colour and format codes are removed only to measure
								// the visible tag length, and the raw tag with its codes is what
								// gets stored. For example, "&cABCDEF" becomes "ABCDEF" with 6
								// characters and is accepted.
								String s = args[2];
								s = s.replace("&0", "");
								s = s.replace("&1", "");
								s = s.replace("&2", "");
								s = s.replace("&3", "");
								s = s.replace("&4", "");
								s = s.replace("&5", "");
								s = s.replace("&6", "");
								s = s.replace("&7", "");
								s = s.replace("&8", "");
								s = s.replace("&9", "");
								s = s.replace("&a", "");
								s = s.replace("&b", "");
								s = s.replace("&c", "");
								s = s.replace("&d", "");
								s = s.replace("&e", "");
								s = s.replace("&f", "");
								s = s.replace("&A", "");
								s = s.replace("&B", "");
								s = s.replace("&C", "");
								s = s.replace("&D", "");
								s = s.replace("&E", "");
								s = s.replace("&F", "");
								s = s.replace("&k", "");
								s = s.replace("&l", "");
								s = s.replace("&m", "");
								s = s.replace("&n", "");
								s = s.replace("&o", "");
								s = s.replace("&K", "");
								s = s.replace("&L", "");
								s = s.replace("&M", "");
								s = s.replace("&N", "");
								s = s.replace("&O", "");
								if(s.length() <= 6) {
									// The creator becomes the only leader; the clan has no mods
									// list until a moderator is appointed.
									cfg.set("users."+p.getName().toLowerCase()+".clan", args[1]);
									cfg.set("clans."+args[1]+".tag", args[2]);
									List<String> l = new ArrayList<String>();
									l.add(p.getName().toLowerCase());
									cfg.set("clans."+args[1]+".leader", l);
									reload();
									p.sendMessage(prefix + "§aDer Clan wurde Erfolgreich erstellt!");
									return true;
								}else {
									p.sendMessage(prefix + "§aDer ClanTag darf nur 6 Buchstaben(Zeichen) lang sein!");
									return false;
								}
							}
						}
					}else {
						p.sendMessage(prefix + "§aDu bist schon in einen Clan!");
					}
					return true;
				}
				// Reached only for one- or two-argument commands that did not return earlier,
				// because the three-argument branch always returns.
				if(args[0].equalsIgnoreCase("base")) {
					String base = cfg.getString("clans."+getClan(p.getName())+".base");
					if(base != null) {
						// The base is stored as "world:x:y:z" by the Sb subcommand below, so
						// fields 1 to 3 are parsed as coordinates in the world named by field 0.
						String[] st = base.split(":");
						Location loc = new Location(plugin.getServer().getWorld(st[0]),Double.parseDouble(st[1]), Double.parseDouble(st[2]), Double.parseDouble(st[3]));
						p.teleport(loc);
						p.sendMessage(prefix + "§aDu wurdest zur §6ClanBase §aTeleportiert");
					}else {
						p.sendMessage(prefix + "§aDie §6ClanBase §awurde noch nicht gesetzt");
					}
					return true;
				}else if(args[0].equalsIgnoreCase("Sb")) {
					if(isLeader(p.getName())) {
						p.sendMessage(prefix + "§aDu hast die §6ClanBase §agesetzt!");
						// The location is written in the "world:x:y:z" form that the base
						// subcommand splits on ':'.
						String loc = p.getLocation().getWorld().getName()+":"+p.getLocation().getX()+":"+p.getLocation().getY()+":"+p.getLocation().getZ();
						cfg.set("clans."+getClan(p.getName())+".base",loc);
						reload();	
					}
					return true;
				}
			}
		}else if(cmd.getName().equalsIgnoreCase("=")){
			// The arguments are joined back into one message with single spaces between words.
			StringBuilder sb = new StringBuilder();
		    for (int i = 0; i < args.length; i++) {
		        if (i != 0)
		            sb.append(' ');
		        sb.append(args[i]);
		    }
			// The message is sent to every online member of the sender's clan, including the
			// sender.
			for(String s : getAllUsers(getClan(p.getName()))) {
				Player t = plugin.getServer().getPlayer(s);
				if(t != null) {
					t.sendMessage("§b§l[CLAN-CHAT] §n§6"+p.getName()+":§r "+sb.toString());
				}
			}
			
			return true;
		}
		return true;
	}
	
	/**
	 * Looks up the player's clan first and then checks the lower-cased name against that clan's
	 * leader list.
	 */
	public static boolean isLeader(String name) {
		boolean r = false;
		if(cfg.getStringList("clans."+getClan(name.toLowerCase())+".leader").contains(name.toLowerCase())) {
			r = true;
		}
		return r;
	}
	/**
	 * Same lookup as isLeader, but checks the clan's mods list.
	 */
	public static boolean isMod(String name) {
		boolean r = false;
		if(cfg.getStringList("clans."+getClan(name.toLowerCase())+".mods").contains(name.toLowerCase())) {
			r = true;
		}
		return r;
	}
	
	// Orders "name:kills:deaths:kdr" entries by their KDR value
	@SuppressWarnings({ "unchecked", "rawtypes" })
	Comparator<Object> comp = new Comparator(){
		@Override
		public int compare(final Object o1, final Object o2) {
			String[] sp1 = ((String) o1).split(":");
			String[] sp2 = ((String) o2).split(":");
			double i1 = Double.parseDouble(sp1[3]);
			double i2 = Double.parseDouble(sp2[3]);
			if(i1 < i2){
				return -1;
			}
			if(i1 > i2){
				return 1;
			}
			return 0;
		}
	};
	
	/**
	 * Scans every configuration path for users.<name>.clan entries whose value matches the clan
	 * name, ignoring case. substring(6, length-5) removes "users." and ".clan", so
	 * "users.steve.clan" yields "steve". The names are returned in lower case.
	 */
	public static List<String> getAllUsers(String name){
		List<String> list = new ArrayList<String>();
		for(String s : cfg.getKeys(true)) {
			if(s.startsWith("users.")) {
				if(s.endsWith(".clan")) {
					if(cfg.getString(s).equalsIgnoreCase(name)) {
						String st = s.substring(6, s.length()-5);
						list.add(st.toLowerCase());
					}
				}
			}
		}
		return list;
	}

	public static String getClanTag(String name) {
		return cfg.getString("clans."+name+".tag");
	}

	/**
	 * Returns null when the user has no clan entry; callers use that to mean "not in a clan".
	 */
	public static String getClan(String name) {
		return cfg.getString("users."+name.toLowerCase()+".clan");
	}

	/**
	 * Saves the shared configuration and then loads it back from the same file, so each change is
	 * persisted straight away. I/O and parse errors are only printed and not passed on.
	 */
	public static void reload() {
		try {
			cfg.save(new File("plugins/PremiumClans", "clans.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			cfg.load(new File("plugins/PremiumClans", "clans.yml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}
}
