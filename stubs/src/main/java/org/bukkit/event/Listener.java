package org.bukkit.event;

/**
 * Stand-in for a class whose {@link EventHandler} methods the server calls.
 */
public interface Listener {}
