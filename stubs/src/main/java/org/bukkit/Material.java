package org.bukkit;

/**
 * Stand-in for the game's item types: only the ones that the default menu and the code name.
 */
public enum Material { STONE, CHEST, TRIPWIRE_HOOK, BARRIER, BOOK, GRAY_STAINED_GLASS_PANE }
