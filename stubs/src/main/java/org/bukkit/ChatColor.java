// Stand-in for the Bukkit API's chat colours: each is its colour code.
package org.bukkit;

public final class ChatColor {
    public static final String GOLD = "\u00a76", DARK_GREEN = "\u00a72", RED = "\u00a7c";
}
