/*
 * Runs the whole check inside the constructor. It fetches the file list as a JSON array and takes
 * its last entry as the newest. It compares the text after that entry's last 'v' with the
 * plugin.yml version through isNewer, and only then streams the download into update/ beside the
 * given jar. Any exception on the way ends in one console line.
 */
package me.lannolio.PremiumClans;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.Plugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Asks the plug-in site's files API for the newest file of a project and, when its version is
 * newer than the plug-in's, downloads it into the server's update folder (plugins/update/), where
 * the server takes it at its next start. The system property updater.address sets the site.
 */
public class Updater {

	public enum UpdateType {
		DEFAULT
	}

	/**
	 * announce only gates the found and downloaded lines; the no-newer and failure lines print
	 * either way.
	 */
	public Updater(Plugin plugin, int id, File file, UpdateType type, boolean announce) {
		String address = System.getProperty("updater.address", "https://api.curseforge.com");
		try (InputStream in = open(address + "/servermods/files?projectIds=" + id)) {
			JSONArray files = (JSONArray) JSONValue.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
			// An empty array makes get(-1) throw, which the catch turns into the failure line.
			JSONObject latest = (JSONObject) files.get(files.size() - 1);
			String name = (String) latest.get("name");
			String version = plugin.getDescription().getVersion();
			// For "PremiumClans v1.2" this compares "1.2" with the local version; a name with no
			// 'v' is compared whole.
			if (!isNewer(name.substring(name.lastIndexOf('v') + 1), version)) {
				System.out.println("[Updater] No newer version than " + version + " found.");
				return;
			}
			if (announce) {
				System.out.println("[Updater] Found " + name + ", downloading it.");
			}
			File target = new File(file.getParentFile(), "update/" + file.getName());
			target.getParentFile().mkdirs();
			try (InputStream download = open((String) latest.get("downloadUrl"))) {
				Files.copy(download, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			if (announce) {
				System.out.println("[Updater] Downloaded " + name + " to " + target.getPath() + ".");
			}
		} catch (Exception e) {
			System.out.println("[Updater] Could not check for updates: " + e);
		}
	}

	private static InputStream open(String url) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		return connection.getInputStream();
	}

	/**
	 * Pads the shorter version with zeros and decides at the first differing part: 1.2 against 1.1
	 * is true, 1.1 against 1.1.0 is false, and a non-numeric part throws NumberFormatException.
	 */
	private static boolean isNewer(String remote, String local) {
		String[] r = remote.split("\\.");
		String[] l = local.split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++) {
			int a = i < r.length ? Integer.parseInt(r[i]) : 0;
			int b = i < l.length ? Integer.parseInt(l[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}
}
