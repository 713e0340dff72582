// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public class JavaPlugin extends Plugin {
	public void onEnable() {
	}

	public void onDisable() {
	}

	public PluginCommand getCommand(String name) {
		// Unlike Bukkit, this also returns commands that belong to another plugin.
		return getServer().commands.get(name.toLowerCase());
	}

	protected File getFile() {
		return file;
	}
}
