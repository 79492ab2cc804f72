// Stand-in for Paper's FileConfiguration, doing the work with SnakeYAML: a dotted path such as
// auto-remove.enabled names a key in a nested section.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {
  private Map<String, Object> root = new LinkedHashMap<>();

  public void load(File file) throws IOException {
    try (Reader reader = Files.newBufferedReader(file.toPath())) {
      Map<String, Object> loaded = new Yaml().load(reader);
      root = loaded == null ? new LinkedHashMap<>() : loaded;
    }
  }

  public void save(File file) throws IOException {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    Files.writeString(file.toPath(), new Yaml(options).dump(root));
  }

  private Object get(String path) {
    Object value = root;
    for (String key : path.split("\\.")) {
      value = value instanceof Map<?, ?> section ? section.get(key) : null;
    }
    return value;
  }

  /**
   * A null value is stored as a null entry, whereas Bukkit's set removes the key.
   */
  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    String[] keys = path.split("\\.");
    Map<String, Object> section = root;
    for (int i = 0; i < keys.length - 1; i++) {
      if (!(section.get(keys[i]) instanceof Map)) {
        section.put(keys[i], new LinkedHashMap<String, Object>());
      }
      section = (Map<String, Object>) section.get(keys[i]);
    }
    section.put(keys[keys.length - 1], value);
  }

  public boolean getBoolean(String path, boolean def) {
    return get(path) instanceof Boolean value ? value : def;
  }

  public int getInt(String path, int def) {
    return get(path) instanceof Number value ? value.intValue() : def;
  }

  /**
   * Every non-null entry becomes text, even a map or a list, whereas Bukkit keeps only strings and
   * primitive wrappers.
   */
  public List<String> getStringList(String path) {
    return get(path) instanceof List<?> list ? list.stream().filter(Objects::nonNull).map(String::valueOf).toList() : List.of();
  }
}
