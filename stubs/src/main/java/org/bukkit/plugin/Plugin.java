// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class Plugin {
	protected final File file = Bukkit.getServer().loading;
	private final PluginDescriptionFile description = new PluginDescriptionFile(file);

	public Server getServer() {
		return Bukkit.getServer();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}
}
