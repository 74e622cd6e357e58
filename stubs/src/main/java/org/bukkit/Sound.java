package org.bukkit;

/**
 * Stand-in for the game's sounds: only the ones that the default files and the code name.
 */
public enum Sound { UI_TOAST_CHALLENGE_COMPLETE, ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK }
