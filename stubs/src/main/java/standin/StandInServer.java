// The stand-in server: loads each jar in plugins/, then plays the console lines of JOBS.md until stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

public class StandInServer {
	public static void main(String[] args) throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	public static void run(BufferedReader in) throws IOException {
		Server server = new Server();
		List<JavaPlugin> plugins = new ArrayList<>();
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				plugins.add(load(server, jar));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				console(server, line.trim().split(" "));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		plugins.forEach(JavaPlugin::onDisable);
	}

	@SuppressWarnings("unchecked")
	private static JavaPlugin load(Server server, File jar) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(jar);
		server.loading = description;
		// Each jar gets its own loader whose parent is the server's, so plugins cannot see each
		// other's classes, unlike Bukkit's shared plugin loaders.
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.yaml.get("main")).getDeclaredConstructor().newInstance();
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.yaml.getOrDefault("commands", Map.of());
		commands.forEach((name, command) -> {
			PluginCommand pluginCommand = new PluginCommand(name);
			server.commands.put(name.toLowerCase(), pluginCommand);
			for (Object alias : (List<Object>) command.getOrDefault("aliases", List.of())) {
				server.commands.put(alias.toString().toLowerCase(), pluginCommand);
			}
		});
		// Each plugin is enabled right after its own load, whereas Bukkit loads every plugin
		// before enabling any, in dependency order.
		plugin.onEnable();
		return plugin;
	}

	private static void console(Server server, String[] words) throws ReflectiveOperationException {
		Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
		switch (words[0]) {
		case "join" -> server.players.put(words[1].toLowerCase(), new Player(words[1], new Location(server.getWorld("world"), 0, 64, 0)));
		case "chat" -> {
			String text = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
			if (text.startsWith("/")) {
				player.performCommand(text.substring(1));
			} else {
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
				server.getPluginManager().callEvent(event);
				// The line is printed even if a listener cancelled the event, unlike Bukkit, which
				// then sends nothing.
				System.out.println("[chat] " + String.format(event.getFormat(), player.getName(), event.getMessage()));
			}
		}
		case "move" -> {
			// Fired before the player moves and with no destination, unlike Bukkit's event, which
			// carries from and to locations.
			server.getPluginManager().callEvent(new PlayerMoveEvent(player));
			player.move(new Location(server.getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
		}
		case "kill" -> {
			player.killer = words.length > 2 ? server.getPlayer(words[2]) : null;
			server.getPluginManager().callEvent(new PlayerDeathEvent(player));
		}
		case "hit" -> {
			Player victim = server.getPlayer(words[2]);
			EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, victim);
			server.getPluginManager().callEvent(event);
			System.out.println("[hit] " + (event.isCancelled() ? "cancelled" : victim.getName() + " hurt"));
		}
		case "splash" -> {
			List<PotionEffect> effects = new ArrayList<>();
			for (String effect : words[2].split(",")) {
				String[] parts = effect.split(":");
				effects.add(new PotionEffect(PotionEffectType.valueOf(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
			}
			List<Player> targets = Arrays.stream(words, 3, words.length).map(server::getPlayer).toList();
			PotionSplashEvent event = new PotionSplashEvent(new ThrownPotion(player, effects), targets);
			server.getPluginManager().callEvent(event);
			targets.forEach(target -> System.out.println("[splash] " + target.getName() + " " + event.getIntensity(target)));
		}
		case "tick" -> {
			for (int i = Integer.parseInt(words[1]); i > 0; i--) {
				server.scheduler.tick();
			}
		}
		case "board" -> {
			for (Objective objective : player.getScoreboard().objectives) {
				if (objective.getDisplaySlot() == DisplaySlot.SIDEBAR) {
					System.out.println("[board " + player.getName() + "] " + objective.getDisplayName());
					objective.scores.entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
							.forEach(entry -> System.out.println(entry.getValue() + " " + entry.getKey()));
				}
			}
		}
		default -> System.out.println("Unknown line: " + String.join(" ", words));
		}
	}
}
