/*
 * Keeps each player's money balance in the plugin config under "players.<name>.money" and serves
 * four commands that show, set, transfer and reset those balances. On enable it registers itself
 * for join events, writes the coinage-name and default-value defaults, and records whether a
 * plugin named Baselink is enabled. Players joining without an entry get the default balance. Each
 * change is written to disk at once with saveConfig.
 */
package me.zensalor.baseconomy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Baseconomy extends JavaPlugin implements Listener {

    /**
     * Set to true only in onEnable, and only when Baselink is both installed and enabled; it stays
     * false otherwise.
     */
    public static boolean BaselinkInstalled = false;

    @Override
    public void onEnable() {

        // Registering this instance is what lets onPlayerJoin receive join events.
        getServer().getPluginManager().registerEvents(this, this);
        // Runs before any command or join is handled, so config.default-value and
        // config.name-of-coinage are already present when read.
        loadConfig();

        try {

            if (Bukkit.getPluginManager().getPlugin("Baselink").isEnabled()) {
                System.out.println("Baselink found :-)");
                BaselinkInstalled = true;
            }

        } catch (NullPointerException ex) {
            // getPlugin returns null when Baselink is not installed
            System.out.println("No Baselink installed!");
        }
    }

    @Override
    public void onDisable() {}

    /**
     * Returns true only on the success path of a command; a false return makes Bukkit show the
     * command's usage text from plugin.yml, even after an error message has been sent.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        boolean success = false;

        // With any arguments, mymoney sends nothing and returns false.
        if (cmd.getName().equalsIgnoreCase("mymoney")) {
            if (args.length == 0) {
                if (sender instanceof Player) {

                    Player p = (Player) sender;

                    if (p.hasPermission("bc.mymoney")) {
                        success = true;
                        // A player with no entry reads as 0.0, since getDouble falls back to 0 for
                        // a missing path.
                        p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.DARK_GREEN + "Your Account has " + getConfig().getDouble("players." + p.getName() + ".money") + " " + getConfig().getString("config.name-of-coinage"));
                    } else {
                        p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "You don't have Permission!");
                    }
                } else {
                    sender.sendMessage("Command can only be executed by a player!");
                }
            }
        }

        if (cmd.getName().equalsIgnoreCase("setmoney")) {
            // Console senders and wrong argument counts get no message and fall through to return
            // false.
            if (args.length == 2 && sender instanceof Player) {

                Player p = (Player) sender;

                if (p.hasPermission("bc.setmoney")) {
                    try {

                        // Bukkit.getPlayer gives null for an offline name, so target.getName
                        // throws and the catch below reports the player as not found; a
                        // non-numeric amount lands in the same catch with the same message.
                        Player target = Bukkit.getPlayer(args[0]);
                        // parseDouble accepts negative and fractional values, so "-5" or "2.5" is
                        // stored as given.
                        getConfig().set("players." + target.getName() + ".money", Double.parseDouble(args[1]));
                        getConfig().options().copyDefaults(true);
                        saveConfig();

                        success = true;
                        p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.DARK_GREEN + "Successfully set the credit of " + target.getName() + " to " + args[1] + "!");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "Can't find Player!");
                    }
                } else {
                    p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "You don't have permission!");
                }
            }
        }

        if (cmd.getName().equalsIgnoreCase("pay")) {
            if (sender instanceof Player) {

                Player p = (Player) sender;

                if (p.hasPermission("bc.pay")) {

                    // With permission but a wrong argument count, no message is sent.
                    if (args.length == 2) {
                        try {

                            Player target = Bukkit.getPlayer(args[0]);
                            if (p.getName() != target.getName()) {

                                double money = getConfig().getDouble("players." + p.getName() + ".money");
                                double targetMoney = getConfig().getDouble("players." + target.getName() + ".money");
                                double amount = Double.parseDouble(args[1]);

                                // Zero and negative amounts are refused, and a balance may drop to
                                // exactly 0: paying 30 from 30 leaves 0. A NaN amount fails amount > 0
                                // and is refused too.
                                if (amount > 0 && money >= amount) {

                                    success = true;

                                    // The sender is debited and saved before the target is
                                    // credited. Example: sender 50, target 30, amount 20 gives
                                    // sender 30 and target 50.
                                    getConfig().set("players." + p.getName() + ".money", money - amount);
                                    saveConfig();
                                    getConfig().set("players." + target.getName() + ".money", targetMoney + amount);
                                    saveConfig();
                                    p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.DARK_GREEN + "Successfully paid " + args[1] + " coins to " + target.getName() + "!");
                                    target.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.DARK_GREEN + "You got " + args[1] + " coins from " + p.getName()+ "!");
                                } else {
                                    p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "You don't have enough money!");
                                }

                            } else {
                                p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "Can't pay money to yourself!");
                            }
                        } catch (NullPointerException | NumberFormatException ex) {
                            p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "Player not found!");
                        }
                    }
                } else {
                    p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "You need two arguments!");
                }
            }
        }

        if (cmd.getName().equalsIgnoreCase("resetaccount")) {
            if (sender instanceof Player) {

                Player p = (Player) sender;

                if (args.length == 1) {
                    if (p.hasPermission("bc.resetaccount")) {
                        try {

                            // Uses the typed name directly, with no check that the player exists
                            // or is online, so any name gets an entry; getInt stores the default
                            // as an integer, e.g. 30 rather than 30.0.
                            getConfig().set("players." + args[0] + ".money", getConfig().getInt("config.default-value"));
                            saveConfig();

                            success = true;
                            p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.DARK_GREEN + "Succesfully reset the Account of " + args[0] + " !");
                        } catch (Exception ex) {
                            p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "An error occurred! Did you tipe the name right?");
                        }
                    } else {
                        p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "You don't have permission!");
                    }
                } else {
                    p.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "You have type one argument!");
                }
            } else {
                sender.sendMessage(ChatColor.GOLD + "[Baseconomy] " + ChatColor.RED + "Command can only be executed by a player!");
            }
        }

        return success;

    }

    /**
     * copyDefaults writes only keys that are missing, so values already in the file are kept;
     * saveConfig then persists them.
     */
    public void loadConfig() {
        getConfig().addDefault("config.name-of-coinage", "Coins");
        getConfig().addDefault("config.default-value", 30);
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {

        Player p = event.getPlayer();
        // Only players with no section at all are initialised, so a returning player keeps their
        // balance; the default is read as a double, so 30 is stored as 30.0.
        if (!getConfig().contains("players." + p.getName())) {

            getConfig().set("players." + p.getName() + ".money", getConfig().getDouble("config.default-value"));
            saveConfig();
        }
    }
}
