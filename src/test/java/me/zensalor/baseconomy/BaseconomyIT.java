/*
 * Integration tests that start the server in org.bukkit.Bukkit with scripted console lines, then
 * compare what it prints and the config.yml the plug-in leaves behind. Before each test, the setup
 * removes the config and any Baselink jar and installs a fresh copy of the plug-in jar, so every
 * test starts from the defaults. Each run call covers one server life, from loading to disabling,
 * and captures its output. Calling run again within a test restarts the server over the same
 * files, which is how persistence is checked.
 */
package me.zensalor.baseconomy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.*;

// Runs the stand-in server in target/, with the built jar in target/plugins/.
class BaseconomyIT {
    /**
     * The path is relative, so it resolves against the working directory the tests run in.
     */
    static final Path CONFIG = Path.of("plugins/Baseconomy/config.yml");

    @BeforeEach
    void plugins() throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.deleteIfExists(CONFIG);
        // A Baselink jar left behind by the start test would add "Baselink found :-)" to every
        // later test's output, because run strips only the not-installed line.
        Files.deleteIfExists(Path.of("plugins/Baselink.jar"));
        Files.copy(Path.of("Baseconomy.jar"), Path.of("plugins/Baseconomy.jar"), StandardCopyOption.REPLACE_EXISTING);
    }

    // The server's output, less colours, tags and the Baselink check.
    static String run(String... lines) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The server reads these lines until the input ends, so it stops after the last one.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
        System.setOut(new PrintStream(out, true, UTF_8));
        try {
            Bukkit.main(null);
        } finally {
            // This is restored even if the server throws, so later output is not lost.
            System.setOut(stdout);
        }
        // Drops each § colour code along with the character after it, the "[Baseconomy] " prefix
        // and the no-Baselink notice.
        return out.toString(UTF_8).replaceAll("\u00a7.|\\[Baseconomy] |No Baselink installed!\n", "");
    }

    @Test
    void startWritesDefaultsAndLooksForBaselink() throws Exception {
        assertEquals("", run());
        assertEquals("config: {name-of-coinage: Coins, default-value: 30}\n", Files.readString(CONFIG));
        // This is the smallest jar the server loads: a plugin.yml that names Baselink and uses the
        // base JavaPlugin as its main class.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream("plugins/Baselink.jar"))) {
            jar.putNextEntry(new ZipEntry("plugin.yml"));
            jar.write("name: Baselink\nmain: org.bukkit.plugin.java.JavaPlugin\n".getBytes());
        }
        assertEquals("Baselink found :-)\n", run());
        assertTrue(Baseconomy.BaselinkInstalled);
    }

    @Test
    void joinGivesTheDefaultOnceAndBalancesOutlastARestart() throws Exception {
        run("join Alice", "join Bob", "Alice /pay Bob 10");
        // Alice starts at 30 and pays 10, so seeing 20.0 after the restart shows that joining
        // again does not reset her balance.
        assertEquals("[Alice] Your Account has 20.0 Coins\n", run("join Alice", "Alice /mymoney"));
    }

    @Test
    void myMoneyNamesTheCoinageFromTheConfig() throws Exception {
        // Even with default-value absent from the file, the balance still shows as 30.0.
        Files.writeString(CONFIG, "config: {name-of-coinage: Gold}");
        assertEquals("""
            [Alice] Your Account has 30.0 Gold
            Command can only be executed by a player!
            /mymoney
            [Alice] /mymoney
            """, run("join Alice", "Alice /mymoney", "/mymoney", "Alice /mymoney now"));
    }

    @Test
    void setMoneyNeedsThePermissionAndAnOnlinePlayer() throws Exception {
        assertEquals("""
            [Alice] You don't have permission!
            [Alice] /setmoney PLAYER AMOUNT
            [Alice] Successfully set the credit of Bob to 5!
            [Alice] Can't find Player!
            [Alice] /setmoney PLAYER AMOUNT
            [Bob] Your Account has 5.0 Coins
            /setmoney PLAYER AMOUNT
            """, run("join Alice", "join Bob", "Alice /setmoney Bob 5", "op Alice", "Alice /setmoney Bob 5",
                "Alice /setmoney Carl 5", "Bob /mymoney", "/setmoney Bob 5"));
    }

    @Test
    void payMovesNoMoreThanThePayerHas() throws Exception {
        // Starting from 30, paying 12.5 leaves 17.5. Both 17.6 and 0 are refused as not enough
        // money, and exactly 17.5 goes through.
        assertEquals("""
            [Alice] Successfully paid 12.5 coins to Bob!
            [Bob] You got 12.5 coins from Alice!
            [Alice] Can't pay money to yourself!
            [Alice] /pay PLAYER AMOUNT
            [Alice] You don't have enough money!
            [Alice] /pay PLAYER AMOUNT
            [Alice] You don't have enough money!
            [Alice] /pay PLAYER AMOUNT
            [Alice] Player not found!
            [Alice] /pay PLAYER AMOUNT
            [Alice] Player not found!
            [Alice] /pay PLAYER AMOUNT
            [Alice] /pay PLAYER AMOUNT
            [Alice] Successfully paid 17.5 coins to Bob!
            [Bob] You got 17.5 coins from Alice!
            """, run("join Alice", "join Bob", "Alice /pay Bob 12.5", "Alice /pay Alice 1", "Alice /pay Bob 17.6",
                "Alice /pay Bob 0", "Alice /pay Carl 1", "Alice /pay Bob x", "Alice /pay Bob", "Alice /pay Bob 17.5"));
    }

    @Test
    void resetAccountSetsTheDefaultForAnyName() throws Exception {
        assertEquals("""
            [Bob] You don't have permission!
            [Bob] /resetaccount NAME
            [Bob] Succesfully reset the Account of Carl !
            [Bob] You have type one argument!
            [Bob] /resetaccount NAME
            Command can only be executed by a player!
            /resetaccount NAME
            """, run("join Bob", "Bob /resetaccount Carl", "op Bob", "Bob /resetaccount Carl", "Bob /resetaccount",
                "/resetaccount Carl"));
        // Carl never joined, yet his account is written with the default of 30.
        assertTrue(Files.readString(CONFIG).endsWith("  Carl: {money: 30}\n"));
    }
}
