// Stand-in for the Bukkit API's entry point and a Minecraft server: loads the jars in plugins/ by their
// plugin.yml and reads console lines. The server is its own plug-in manager.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Bukkit {
    private static Bukkit server;
    private final Map<Object, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Object, Object> permissions = new HashMap<>();

    public static Bukkit getPluginManager() {
        return server;
    }

    public static Player getPlayer(String name) {
        // This matches only the exact name, while Bukkit's getPlayer also falls back to an online
        // player whose name starts with the given text, ignoring case.
        return server.players.get(name);
    }

    /**
     * The plugin argument is ignored here, so listeners stay registered after their plug-in is
     * disabled, unlike Bukkit, which drops a plug-in's listeners when it is disabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    // as plugin.yml's default says; undeclared, operators only
    public boolean hasPermission(String player, String node) {
        String grant = String.valueOf(permissions.getOrDefault(node, "op"));
        return grant.equals("true") || grant.equals("op") && ops.contains(player);
    }

    public static void main(String[] args) throws Exception {
        server = new Bukkit();
        File folder = new File("plugins");
        folder.mkdirs();
        for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(jar);
        }
        server.plugins.values().forEach(server::enable);
        Scanner console = new Scanner(System.in);
        for (String line; console.hasNextLine() && !(line = console.nextLine().trim()).equals("stop"); ) {
            server.read(line.split("\\s+"));
        }
        server.plugins.values().forEach(JavaPlugin::onDisable);
    }

    private void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Bukkit.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.description = description;
        plugins.put(description.get("name"), plugin);
        ((Map<?, ?>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, permission) -> permissions.put(node, ((Map<?, ?>) permission).get("default")));
    }

    // after the plug-ins that its softdepend names
    private void enable(JavaPlugin plugin) {
        if (!plugin.enabled) {
            plugin.enabled = true;
            for (Object name : (List<?>) plugin.description.getOrDefault("softdepend", List.of())) {
                if (plugins.containsKey(name)) {
                    enable(plugins.get(name));
                }
            }
            plugin.onEnable();
        }
    }

    private void read(String[] words) throws Exception {
        Player player = players.get(words[0]);
        if (words[0].equals("join")) {
            Player joined = new Player(words[1]);
            players.put(words[1], joined);
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class)) {
                        // Every @EventHandler method gets the join event whatever type it takes,
                        // unlike Bukkit, which passes each handler only events of its parameter's
                        // type.
                        method.invoke(listener, (PlayerJoinEvent) () -> joined);
                    }
                }
            }
        } else if (words[0].equals("op")) {
            ops.add(words[1]);
        } else if (player != null && words.length > 1) {
            dispatch(player, Arrays.copyOfRange(words, 1, words.length));
        } else {
            dispatch(System.out::println, words);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].replaceFirst("^/", "");
        for (JavaPlugin plugin : plugins.values()) {
            Map<?, ?> command = (Map<?, ?>) ((Map<?, ?>) plugin.description.getOrDefault("commands", Map.of())).get(label);
            if (command != null) {
                try {
                    if (!plugin.onCommand(sender, () -> label, label, Arrays.copyOfRange(words, 1, words.length))) {
                        sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", label));
                    }
                } catch (Exception e) {
                    sender.sendMessage("An internal error occurred.");
                }
                return;
            }
        }
        sender.sendMessage("Unknown command.");
    }
}
