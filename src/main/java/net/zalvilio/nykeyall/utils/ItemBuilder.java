package net.zalvilio.nykeyall.utils;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds a menu item from the menu file's material name, display name and lore.
 */
public class ItemBuilder {
    public static ItemStack build(String material, String name, List<String> lore) {
        Material type;
        // An unknown name falls back to STONE, so one bad line never keeps the menu from opening.
        try { type = Material.valueOf(material); } catch (IllegalArgumentException e) { type = Material.STONE; }
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ColorUtil.color(name));
        meta.setLore(lore.stream().map(ColorUtil::color).toList());
        item.setItemMeta(meta);
        return item;
    }
}
