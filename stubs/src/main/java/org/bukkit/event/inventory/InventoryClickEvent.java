package org.bukkit.event.inventory;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for a player's click in the inventory they have open; the view is that inventory, and
 * the clicker is typed as a sender, as Bukkit types it wider than Player.
 */
public class InventoryClickEvent {
    private final Player player;
    private final Inventory view;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(Player player, Inventory view, int rawSlot) {
        this.player = player;
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public CommandSender getWhoClicked() { return player; }
    public Inventory getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
