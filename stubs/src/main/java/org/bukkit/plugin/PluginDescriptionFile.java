// Stand-in for the Bukkit API. The plugin.yml in a plug-in's jar.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.jar.JarFile;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	public final File jar;
	public final Map<String, Object> yaml;

	public PluginDescriptionFile(File jar) {
		this.jar = jar;
		try (JarFile jarFile = new JarFile(jar)) {
			yaml = new Yaml().load(jarFile.getInputStream(jarFile.getEntry("plugin.yml")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A missing version gives "null"; Bukkit rejects such a plugin.yml.
	 */
	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}
}
