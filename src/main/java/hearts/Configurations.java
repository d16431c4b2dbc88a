/*
 * Keeps YAML configurations in memory, keyed by their file under the plugin's data folder.
 * createConfig must run first for a path: the other per-path methods do nothing, or return null or
 * false, for a file they are not tracking. Reload and save methods move data between the map and
 * disk, either for one path or for every tracked file. A second map records whether createConfig
 * had to create the file itself.
 */
package hearts;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class Configurations {
	
	/**
	 * Keyed by the File that getFile builds anew on each call, so lookups depend on File equality
	 * of the same path string.
	 */
	HashMap<File, YamlConfiguration> configs = new HashMap<>();
	HashMap<File, Boolean> configsCreated = new HashMap<>();
	Plugin plugin;
	
	public Configurations(Plugin plugin) {
		this.plugin = plugin;
	}
	
	public YamlConfiguration createConfig(String path) {
		File f = getFile(path);
		// Set to false first so that a file already on disk reports as not created; it becomes
		// true only when creation succeeds.
		configsCreated.put(f, false);
		if(!f.exists()) {
			try {
				// Parent folders are made first so a path with subfolders can be created; on an
				// IOException the flag stays false and loading still runs.
				f.getParentFile().mkdirs();
				f.createNewFile();
				configsCreated.put(f, true);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		configs.put(f, YamlConfiguration.loadConfiguration(f));
		return configs.get(f);
	}
	public void reloadAll() {
		for(Map.Entry<File, YamlConfiguration> en : configs.entrySet()) {
			en.setValue(YamlConfiguration.loadConfiguration(en.getKey()));
		}
	}
	public void saveAll() {
		for(Map.Entry<File, YamlConfiguration> en : configs.entrySet()) {
			try {
				en.getValue().save(en.getKey());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public YamlConfiguration getConfig(String path) {
		if(!configs.containsKey(getFile(path))) {
			return null;
		}
		return configs.get(getFile(path));
	}
	/**
	 * Unlike removeConfig, this also forgets the created flag and deletes the file on disk.
	 */
	public void deleteConfig(String path) {
		if(!configs.containsKey(getFile(path))) {
			return;
		}
		configs.remove(getFile(path));
		configsCreated.remove(getFile(path));
		getFile(path).delete();
	}
	/**
	 * Stops tracking only; the file and its created flag are kept.
	 */
	public void removeConfig(String path) {
		if(!configs.containsKey(getFile(path))) {
			return;
		}
		configs.remove(getFile(path));
	}
	public void reloadConfig(String path) {
		if(!configs.containsKey(getFile(path))) {
			return;
		}
		configs.put(getFile(path), YamlConfiguration.loadConfiguration(getFile(path)));
	}
	public void saveConfig(String path) {
		if(!configs.containsKey(getFile(path))) {
			return;
		}
		try {
			configs.get(getFile(path)).save(getFile(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public File getFile(String path) {
		return new File(plugin.getDataFolder().getPath() + "//" + path);
	}
	/**
	 * Untracked paths report false rather than failing on a missing map entry.
	 */
	public boolean created(String path) {
		if(!configsCreated.containsKey(getFile(path))) {
			return false;
		}
		return configsCreated.get(getFile(path));
	}
}
