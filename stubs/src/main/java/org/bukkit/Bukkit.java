/*
 * Every call goes to the last Server set through setServer. Unlike Bukkit, getPluginManager and
 * getScheduler return that Server itself, and broadcastMessage returns nothing.
 */
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for Bukkit's static entry point: hands each call to the stand-in {@link Server}, which
 * also plays the plugin manager and the scheduler.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    static void setServer(Server s) { server = s; }
    public static Server getPluginManager() { return server; }
    public static Server getScheduler() { return server; }
    public static CommandSender getConsoleSender() { return server.console; }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static void broadcastMessage(String message) { server.show("everyone", "broadcast: " + message); }

    public static Inventory createInventory(Object owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new Inventory(size, title);
    }
}
