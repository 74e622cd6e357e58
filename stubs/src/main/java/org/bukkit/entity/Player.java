/*
 * A class here, where Bukkit's Player is an interface. hasPermission checks only the names given
 * on joining, with no plugin.yml defaults or operator status, unlike Bukkit.
 */
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for an online player: holds the permissions given on joining, and prints what the
 * player would see or hear.
 */
public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final Set<String> permissions;
    private Inventory open;

    public Player(Server server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    @Override public String getName() { return name; }
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    @Override public void sendMessage(String message) { server.show(name, "message: " + message); }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()); }
    public Location getLocation() { return new Location(); }
    public void playSound(Location location, Sound sound, float volume, float pitch) { server.show(name, "sound: " + sound); }
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { server.show(name, "title: " + title + " | subtitle: " + subtitle); }
    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    /**
     * Gives the open Inventory, or null when none is open; Bukkit returns an InventoryView and
     * never null.
     */
    public Inventory getOpenInventory() { return open; }
    public Spigot spigot() { return new Spigot(); }

    public void openInventory(Inventory inventory) {
        open = inventory;
        server.show(name, "opens menu " + inventory.getTitle() + " (" + inventory.getSize() + " slots)");
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) continue;
            var meta = inventory.getItem(i).getItemMeta();
            server.show(name, "  slot " + i + ": " + inventory.getItem(i).getType() + " " + meta.getDisplayName() + " " + meta.getLore());
        }
    }

    public void closeInventory() {
        open = null;
        server.show(name, "closes the inventory");
    }

    /** Stand-in for the chat-component part of a player. */
    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            server.show(name, type + ": " + BaseComponent.toLegacyText(components));
        }
    }
}
