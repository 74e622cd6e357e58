package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for the tab completion a plugin sets on its command.
 */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
