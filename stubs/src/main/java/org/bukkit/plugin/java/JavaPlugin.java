// Stand-in for the Bukkit API's JavaPlugin: a plug-in as the stand-in server in org.bukkit.Bukkit loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.command.*;

public class JavaPlugin {
    public Map<String, Object> description;
    public boolean enabled;
    private Config config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Bukkit getServer() {
        return Bukkit.getPluginManager();
    }

    public Config getConfig() {
        if (config == null) {
            config = new Config(new File("plugins/" + description.get("name"), "config.yml"));
        }
        return config;
    }

    /**
     * A failed write throws UncheckedIOException here, whereas Bukkit's saveConfig logs the error
     * and carries on.
     */
    public void saveConfig() {
        getConfig().save();
    }
}
