// Stand-in for the Bukkit API's plug-in config: dotted paths kept as nested YAML sections in a file.
package org.bukkit.plugin.java;

import java.io.*;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public class Config {
    private final File file;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private Map<String, Object> root;
    private boolean copyDefaults;

    Config(File file) {
        this.file = file;
        try (Reader reader = new FileReader(file)) {
            root = new Yaml().load(reader);
        } catch (IOException e) {
            // no file yet
        }
        if (root == null) {
            root = new LinkedHashMap<>();
        }
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public Config options() {
        return this;
    }

    /**
     * This returns nothing, so calls cannot be chained, unlike Bukkit's options().copyDefaults,
     * which returns the options.
     */
    public void copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0;
    }

    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    public String getString(String path) {
        return Objects.toString(get(path), null);
    }

    /**
     * Values given to addDefault are not read here until save copies them in, whereas Bukkit's
     * getters fall back to the defaults.
     */
    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        section.put(keys[keys.length - 1], value);
    }

    void save() {
        defaults.forEach((path, value) -> {
            if (copyDefaults && !contains(path)) {
                set(path, value);
            }
        });
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            new Yaml().dump(root, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
