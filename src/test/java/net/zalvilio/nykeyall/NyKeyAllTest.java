/*
 * Drives the compiled plugin from end to end. Each test builds a Server over a fresh temporary
 * folder, loads target/classes into it, types console lines through handle and checks the lines
 * the server logs. Players join with the permissions listed after their name, and commands run as
 * them through !as. Menu clicks and scheduled animation frames happen only through !click and
 * !tick, so every delayed effect is checked after ticking. Expected text already has its colour
 * codes applied.
 */
package net.zalvilio.nykeyall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the stand-in server, fed the same console lines as the start command.
 */
class NyKeyAllTest {
    /**
     * The usage line the console gets for a bare or unknown subcommand; several tests share it.
     */
    private static final String USAGE = "[CONSOLE] message: §6/keyall giveall <key> [cantidad]";
    /**
     * JUnit gives each test an empty folder, so in every test the plugin starts by copying its
     * default files.
     */
    @TempDir File dir;
    private Server server;

    /**
     * Runs before every test and once more inside the first test. A new Server makes itself the
     * one that Bukkit calls go to, and load needs plugin.yml in target/classes, so the main
     * classes must be compiled first.
     */
    @BeforeEach
    void enable() throws Exception {
        server = new Server(dir);
        server.load(new File("target/classes"));
    }

    /**
     * Clears the log first so the result holds only what these lines printed. Every line ends with
     * a newline, the last one included, so a check can anchor on a line end, as in "vote 2"
     * followed by a newline.
     */
    private String run(String... lines) {
        server.log.clear();
        for (String line : lines) server.handle(line);
        return String.join("\n", server.log) + "\n";
    }

    /**
     * The folder must match the one Server.load builds from the name in plugin.yml.
     */
    private Path data(String path) { return dir.toPath().resolve("plugins/NyKeyAll/" + path); }

    @Test
    void enableCopiesTheDefaultsOnceAndRegistersKeyall() throws Exception {
        assertTrue(Files.readString(data("config.yml")).contains("keyalls:"));
        Files.writeString(data("menus/main.yml"), "title: Editado\n");
        // A second enable over the same folder plays a restart; the edited menu must survive it,
        // so defaults are expected to be copied only when missing.
        enable();
        assertEquals("title: Editado\n", Files.readString(data("menus/main.yml")));
        // The new server must have the command registered again.
        assertTrue(run("keyall").contains(USAGE));
    }

    @Test
    void usageForNoOrUnknownSubcommand() {
        assertTrue(run("keyall").contains(USAGE));
        assertTrue(run("keyall nada").contains(USAGE));
    }

    @Test
    void giveallRunsEveryCommandAndAnimatesOnItsTicks() {
        // Two players are online, so each per-player command is expected twice. Commands that no
        // plugin declares are only logged by dispatchCommand as "runs".
        String out = run("!join Ana", "!join Beto", "keyall giveall vote 2");
        for (String name : new String[] {"Ana", "Beto"}) {
            assertTrue(out.contains("[CONSOLE] runs /crate key give " + name + " vote 2\n[" + name + "] runs /crate preview vote\n"
                    + "[" + name + "] sound: UI_TOAST_CHALLENGE_COMPLETE\n"), out);
            assertTrue(out.contains("[" + name + "] sound: ENTITY_PLAYER_LEVELUP"));
        }
        assertTrue(out.contains("[CONSOLE] runs /say 2 jugadores recibieron 2 llaves vote\n"));
        assertTrue(out.contains("[CONSOLE] message: §8[§6KeyAll§8] §x§5§5§f§f§5§5KeyAll enviado a §f2 "));
        // Nothing visual yet: runTaskLater waits at least one tick, and run never ticks.
        assertFalse(out.contains("broadcast") || out.contains("title") || out.contains("ACTION_BAR"));
        out = run("!tick 1");
        assertTrue(out.contains("[everyone] broadcast: §8§m") && out.contains("[Beto] title: §e¡KeyAll! | subtitle: §f2x §bLlave de Voto")
                && out.contains("[Ana] ACTION_BAR: §e2x §bLlave de Voto"), out);
        assertFalse(out.contains("Todos recibieron"));
        out = run("!tick 4");
        assertTrue(out.contains("[everyone] broadcast: §8[§6KeyAll§8] §fTodos recibieron §e2x §bLlave de Voto§f.")
                && out.contains("[Ana] title: §6¡KeyAll!") && out.contains("[Beto] ACTION_BAR: §62x"), out);
    }

    @Test
    void giveallRefusesUnknownKeysBadAmountsStrangersAndCooldowns() {
        String out = run("keyall giveall nada");
        // assertEquals: an unknown key must yield exactly this one line and no commands.
        assertEquals("[CONSOLE] message: §8[§6KeyAll§8] §x§f§f§5§5§5§5Ese keyall no existe en config.yml.\n", out);
        assertTrue(run("keyall giveall vote dos").contains("La cantidad debe ser un número."));
        assertTrue(run("!join Nadie", "!as Nadie keyall giveall vote").contains("[Nadie] message: §8[§6KeyAll§8] §cNo tienes permiso"));
        // Ana holds only nykeyall.use and Jefe only nykeyall.admin; both send once here to set up
        // the next two checks.
        run("!join Ana nykeyall.use", "!join Jefe nykeyall.admin", "!as Ana keyall giveall vote", "!as Jefe keyall giveall vote");
        out = run("!as Ana keyall giveall vote");
        // The regex accepts 59 or 60 seconds left, so the check holds whichever of the two the
        // message shows.
        assertTrue(out.matches("\\[Ana] message: .*§cEspera §f(59|60)s .*\n"), out);
        // Jefe already sent one keyall at 138 and is still let through; with no amount given, 1 is
        // expected.
        assertTrue(run("!as Jefe keyall giveall legendary").contains("[CONSOLE] runs /crate key give Ana legendary 1"));
    }

    @Test
    void rangeGivesOnlyToHoldersOfThePermission() {
        // Only Ana holds vip, so one player counts as sent and Beto gets nothing.
        String out = run("!join Ana vip", "!join Beto", "keyall range vip vote 3");
        assertTrue(out.contains("runs /crate key give Ana vote 3") && out.contains("enviado a §f1 "));
        assertFalse(out.contains("give Beto"));
    }

    @Test
    void reloadReadsTheEditedFiles() throws Exception {
        // Both files are edited on disk before reload: commands are rewritten, and the menu
        // becomes one item with an unknown material and no name or lore.
        Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace("crate key give", "llaves dar"));
        Files.writeString(data("menus/main.yml"), "title: '&aNuevo'\nsize: 9\nitems:\n  x:\n    material: NOPE\n    slot: 2\n");
        assertTrue(run("keyall reload").contains("[CONSOLE] message: §8[§6KeyAll§8] §aConfiguración recargada."));
        String out = run("!join Ana nykeyall.menu", "keyall giveall vote", "!as Ana keyall menu");
        // NOPE falls back to STONE through ItemBuilder; the name §fItem and empty lore are what
        // the test expects for an item that sets neither.
        assertTrue(out.contains("runs /llaves dar Ana vote 1") && out.contains("opens menu §aNuevo (9 slots)")
                && out.contains("slot 2: STONE §fItem []"), out);
    }

    @Test
    void tabCompletesSubcommandsKeysAndAmounts() {
        // !tab splits with limit -1, so a trailing space leaves an empty last argument: "keyall "
        // completes from nothing and lists every subcommand. "R" is expected to give range and
        // reload, so matching ignores case.
        String out = run("!tab keyall ", "!tab keyall R", "!tab keyall giveall ", "!tab keyall range vip l", "!tab keyall giveall vote ");
        assertEquals("[CONSOLE] tab: [menu, giveall, range, reload]\n[CONSOLE] tab: [range, reload]\n[CONSOLE] tab: [vote, legendary]\n"
                + "[CONSOLE] tab: [legendary]\n[CONSOLE] tab: [1, 2, 3, 5, 10]\n", out);
    }

    @Test
    void menuOpensFromTheFileAndClicksRunTheirActions() {
        // Ana gets both the menu and the use permission.
        run("!join Ana nykeyall.menu nykeyall.use");
        String out = run("!as Ana keyall menu");
        assertTrue(out.startsWith("[Ana] opens menu §8KeyAll (27 slots)\n[Ana]   slot 0: GRAY_STAINED_GLASS_PANE"));
        assertTrue(out.contains("slot 8: GRAY_STAINED_GLASS_PANE") && out.contains("slot 22: BARRIER §cCerrar []")
                && out.contains("slot 11: CHEST §bLlave de Voto [§7Da una llave de voto, §7a todos los jugadores.]"), out);
        // Slot 14 is expected to do nothing but cancel the click.
        assertEquals("[Ana] click on slot 14 cancelled\n", run("!click Ana 14"));
        out = run("!click Ana 11");
        String[] order = {"[Ana] sound: UI_BUTTON_CLICK", "[Ana] message: §aEnviando llaves de voto, §fAna§a.",
            "[CONSOLE] runs /crate key give Ana vote 1", "KeyAll enviado", "[Ana] closes the inventory", "[Ana] click on slot 11 cancelled"};
        // Each step must appear before the next one. indexOf finds the first occurrence, so, for
        // example, the click sound must come before the first message line.
        for (int i = 1; i < order.length; i++) assertTrue(out.indexOf(order[i - 1]) >= 0 && out.indexOf(order[i - 1]) < out.indexOf(order[i]), out);
    }

    @Test
    void menuIsRefusedToTheConsoleAndToPlayersWithoutPermission() {
        // The console passes every permission check, yet it is refused the menu because it is not
        // a player.
        assertTrue(run("keyall menu").contains("[CONSOLE] message: §8[§6KeyAll§8] §cEste comando solo puede usarlo un jugador."));
        // Beto has nykeyall.use but not nykeyall.menu.
        assertTrue(run("!join Beto nykeyall.use", "!as Beto keyall menu").contains("[Beto] message: §8[§6KeyAll§8] §cNo tienes permiso"));
    }
}
