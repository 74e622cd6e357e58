/*
 * Builds the main menu inventory from the main-menu YAML and remembers, per player UUID, which
 * action strings belong to which slot and which title the menu had. A click handler later uses
 * that title to recognize the menu view, cancels the click and runs the clicked slot's actions in
 * order. Nothing is found on click until openMain has run for that player, and each call replaces
 * that player's earlier entries.
 */
package net.zalvilio.nykeyall.menus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.zalvilio.nykeyall.NyKeyAll;
import net.zalvilio.nykeyall.utils.ColorUtil;
import net.zalvilio.nykeyall.utils.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MenuManager implements Listener {
    private final NyKeyAll plugin;
    /**
     * Per player, raw slot index to the ordered action strings configured under that item's
     * "left-click".
     */
    private final Map<UUID, Map<Integer, List<String>>> actions = new HashMap<>();
    /**
     * Colored title of the last menu opened per player; it is the only way the click handler
     * recognizes the menu.
     */
    private final Map<UUID, String> openTitles = new HashMap<>();

    public MenuManager(NyKeyAll plugin) {
        this.plugin = plugin;
    }

    public void openMain(Player player) {
        YamlConfiguration cfg = plugin.getMainMenu();
        String title = ColorUtil.color(cfg.getString("title", "&8KeyAll"));
        // Passed straight to Bukkit.createInventory, which for chest inventories expects a
        // multiple of 9.
        int size = cfg.getInt("size", 45);
        Inventory inv = Bukkit.createInventory(null, size, title);
        Map<Integer, List<String>> slotActions = new HashMap<>();

        ConfigurationSection items = cfg.getConfigurationSection("items");
        if (items != null) {
            // Items are placed in key order, so a later item sharing a slot overwrites the earlier
            // item in that slot.
            for (String key : items.getKeys(false)) {
                String path = "items." + key + ".";
                ItemStack item = ItemBuilder.build(
                        cfg.getString(path + "material", "STONE"),
                        cfg.getString(path + "name", "&fItem"),
                        cfg.getStringList(path + "lore")
                );
                // For example, slot: 4 with slots: "0-2, 8" gives [4, 0, 1, 2, 8].
                List<Integer> slots = parseSlots(cfg, path, size);
                List<String> clickActions = new ArrayList<>(cfg.getStringList(path + "left-click"));
                for (int slot : slots) {
                    // Negative or too-large entries from "slot" or single numbers are dropped
                    // here, since parseSlots only caps the upper end of ranges.
                    if (slot < 0 || slot >= size) continue;
                    inv.setItem(slot, item);
                    // Every slot of one item shares the same action list instance. An item with no
                    // actions clears those of an earlier item in its slot.
                    if (!clickActions.isEmpty()) slotActions.put(slot, clickActions); else slotActions.remove(slot);
                }
            }
        }

        actions.put(player.getUniqueId(), slotActions);
        openTitles.put(player.getUniqueId(), title);
        player.openInventory(inv);
    }

    // Accepts a single "slot" and/or a comma list in "slots" with ranges like "0-8"
    private List<Integer> parseSlots(YamlConfiguration cfg, String path, int size) {
        List<Integer> result = new ArrayList<>();
        // The contains check keeps an absent "slot" from being read as getInt's default of 0.
        if (cfg.contains(path + "slot")) result.add(cfg.getInt(path + "slot"));
        String slots = cfg.getString(path + "slots");
        if (slots != null) {
            for (String part : slots.split(",")) {
                part = part.trim();
                if (part.contains("-")) {
                    // With size 45, "40-50" yields 40 to 44. "-3" splits into an empty start and
                    // fails to parse, and "5-2" adds nothing.
                    String[] range = part.split("-");
                    try {
                        int start = Integer.parseInt(range[0]);
                        int end = Integer.parseInt(range[1]);
                        for (int i = start; i <= end && i < size; i++) result.add(i);
                    } catch (Exception ignored) {}
                } else {
                    // Non-numeric parts are skipped without any message.
                    try { result.add(Integer.parseInt(part)); } catch (Exception ignored) {}
                }
            }
        }
        return result;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = openTitles.get(player.getUniqueId());
        // Any view whose title equals the stored one is treated as this menu.
        if (title == null || !event.getView().getTitle().equals(title)) return;
        // Every click in the view is cancelled, including clicks in the player's own inventory,
        // whose raw slots are at or above size and have no actions.
        event.setCancelled(true);
        List<String> list = actions.getOrDefault(player.getUniqueId(), Collections.emptyMap()).get(event.getRawSlot());
        if (list == null) return;
        for (String action : list) executeAction(player, action);
    }

    private void executeAction(Player player, String action) {
        // Only prefix matching uses the lowercased copy. Substrings are cut from the original at
        // the tag's length, so arguments keep their case. Unknown tags do nothing.
        String lower = action.toLowerCase(Locale.ROOT);
        if (lower.equals("[close]")) {
            player.closeInventory();
        } else if (lower.startsWith("[sound]")) {
            play(player, action.substring(7).trim());
        } else if (lower.startsWith("[message]")) {
            player.sendMessage(ColorUtil.color(action.substring(9).trim().replace("%player%", player.getName())));
        } else if (lower.startsWith("[broadcast]")) {
            Bukkit.broadcastMessage(ColorUtil.color(action.substring(11).trim().replace("%player%", player.getName())));
        } else if (lower.startsWith("[title]")) {
            // "[title] &aHi;&7%player%" gives title "&aHi" and the player's name as subtitle, with
            // 5, 30 and 10 ticks of fade-in, stay and fade-out.
            String[] parts = action.substring(7).trim().split(";", 2);
            player.sendTitle(ColorUtil.color(parts[0].replace("%player%", player.getName())), parts.length > 1 ? ColorUtil.color(parts[1].replace("%player%", player.getName())) : "", 5, 30, 10);
        } else if (lower.startsWith("[actionbar]")) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ColorUtil.color(action.substring(11).trim().replace("%player%", player.getName()))));
        } else if (lower.startsWith("[console]")) {
            // Runs with console permissions rather than the player's.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), action.substring(9).trim().replace("%player%", player.getName()));
        } else if (lower.startsWith("[player]")) {
            player.performCommand(action.substring(8).trim().replace("%player%", player.getName()));
        } else if (lower.startsWith("[keyall]")) {
            // "[keyall] vote 3" makes the player run "keyall giveall vote 3". A missing or
            // non-numeric amount becomes 1.
            String[] args = action.substring(8).trim().split(" ");
            if (args.length >= 1) {
                int amount = args.length >= 2 ? parseInt(args[1], 1) : 1;
                plugin.getServer().dispatchCommand(player, "keyall giveall " + args[0] + " " + amount);
            }
        }
    }

    private void play(Player player, String sound) {
        // The name must match a Sound constant exactly. Otherwise valueOf throws and no sound
        // plays.
        try { player.playSound(player.getLocation(), Sound.valueOf(sound), 1f, 1f); } catch (Exception ignored) {}
    }

    private int parseInt(String s, int def) {
        try { return Integer.parseInt(s); } catch (Exception e) { return def; }
    }
}
