// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/**
 * Bukkit's Plugin is an interface, not a class.
 */
public class Plugin {
	private final PluginDescriptionFile description = Bukkit.getServer().loading;
	protected final File file = description.jar;

	public Server getServer() {
		return Bukkit.getServer();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}
}
