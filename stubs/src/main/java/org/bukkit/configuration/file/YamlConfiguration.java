package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the server API's YAML file: nested maps read and written by SnakeYAML, reached by
 * dotted paths.
 */
public class YamlConfiguration {

	Map<String, Object> root = new LinkedHashMap<>();

	/** A missing or unreadable file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration c = new YamlConfiguration();
		try(Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			// Invalid YAML makes SnakeYAML throw here, out of loadConfiguration, whereas the
			// server API's loadConfiguration logs the error and returns an empty configuration.
			Map<String, Object> m = new Yaml().load(r);
			if(m != null) {
				c.root = m;
			}
		} catch(IOException e) {
			// stays empty
		}
		return c;
	}
	public void save(File file) throws IOException {
		if(file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.write(file.toPath(), new Yaml(o).dump(root).getBytes(StandardCharsets.UTF_8));
	}
	Object get(String path) {
		Object o = root;
		for(String key : path.split("\\.")) {
			if(!(o instanceof Map)) {
				return null;
			}
			o = ((Map<?, ?>) o).get(key);
		}
		return o;
	}
	public boolean contains(String path) {
		return get(path) != null;
	}
	/** A null value removes the key, or the whole section under it. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> m = root;
		for(int i = 0; i < keys.length - 1; i++) {
			if(!(m.get(keys[i]) instanceof Map)) {
				if(value == null) {
					return;
				}
				m.put(keys[i], new LinkedHashMap<String, Object>());
			}
			m = (Map<String, Object>) m.get(keys[i]);
		}
		if(value == null) {
			m.remove(keys[keys.length - 1]);
		}else {
			m.put(keys[keys.length - 1], value);
		}
	}
	public int getInt(String path) {
		Object o = get(path);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}
	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
	public String getString(String path) {
		Object o = get(path);
		return o == null ? null : o.toString();
	}
}
