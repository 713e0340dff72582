// Stand-in for PermissionsEx: prefix and suffix from users.<name> in plugins/PermissionsEx/permissions.yml.
package ru.tehkode.permissions;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

public class PermissionUser {
	private final String name;

	public PermissionUser(String name) {
		this.name = name;
	}

	public String getPrefix() {
		return get("prefix");
	}

	public String getSuffix() {
		return get("suffix");
	}

	/**
	 * Rereads the file on each call and inherits nothing from groups, unlike PermissionsEx.
	 */
	private String get(String key) {
		String value = YamlConfiguration.loadConfiguration(new File("plugins/PermissionsEx", "permissions.yml"))
				.getString("users." + name.toLowerCase() + "." + key);
		return value == null ? "" : value;
	}
}
