/*
 * Runs the keyall subcommands and their tab completion: menu opens the main menu, giveall and
 * range run a configured keyall, and reload rereads the plugin files. runKeyAll reads the
 * keyalls.<id> section of config.yml. It runs console and player commands for each chosen online
 * player, then global commands. It then schedules broadcast, title and action-bar frames.
 * Per-player giveall cooldowns live only in memory, keyed by UUID.
 */
package net.zalvilio.nykeyall.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.zalvilio.nykeyall.NyKeyAll;
import net.zalvilio.nykeyall.utils.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class KeyAllCommand implements CommandExecutor, TabCompleter {
    private final NyKeyAll plugin;
    /**
     * Epoch milliseconds of each player's last giveall, set after runKeyAll returns even if the
     * keyall id did not exist.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public KeyAllCommand(NyKeyAll plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, including msg calls, so Bukkit never prints the plugin.yml
        // usage on top of these messages.
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "menu" -> {
                // Only players can open the menu; nykeyall.admin satisfies every permission check
                // in this switch.
                if (!(sender instanceof Player player)) return msg(sender, "messages.player-only");
                if (!player.hasPermission("nykeyall.menu") && !player.hasPermission("nykeyall.admin")) return msg(player, "messages.no-permission");
                plugin.getMenuManager().openMain(player);
            }
            case "giveall" -> {
                if (!sender.hasPermission("nykeyall.use") && !sender.hasPermission("nykeyall.admin")) return msg(sender, "messages.no-permission");
                // The cooldown is checked before arguments are validated, so a player on cooldown
                // gets the cooldown message even for incomplete input; admins bypass it inside
                // isCooldown.
                if (sender instanceof Player p && isCooldown(p)) return true;
                if (args.length < 2) {
                    sendUsage(sender);
                    return true;
                }
                String keyId = args[1];
                // An explicit amount overrides the configured one. For example, giveall vote with
                // keyalls.vote.amount set to 3 uses 3, and giveall vote 0 uses 1 because
                // parseAmount clamps.
                int amount = args.length >= 3 ? parseAmount(sender, args[2]) : plugin.getConfig().getInt("keyalls." + keyId + ".amount", 1);
                // Reached by a parse failure (-1) or by a configured amount of zero or less, which
                // returns without any message.
                if (amount <= 0) return true;
                runKeyAll(sender, keyId, amount, null);
                if (sender instanceof Player p) setCooldown(p);
            }
            // Arguments are permission, key id and amount, all required; this branch sets no
            // cooldown.
            case "range" -> {
                if (!sender.hasPermission("nykeyall.use") && !sender.hasPermission("nykeyall.admin")) return msg(sender, "messages.no-permission");
                if (args.length < 4) {
                    sendUsage(sender);
                    return true;
                }
                String permission = args[1];
                String keyId = args[2];
                int amount = parseAmount(sender, args[3]);
                if (amount <= 0) return true;
                runKeyAll(sender, keyId, amount, permission);
            }
            case "reload" -> {
                if (!sender.hasPermission("nykeyall.reload") && !sender.hasPermission("nykeyall.admin")) return msg(sender, "messages.no-permission");
                plugin.reloadAll();
                msg(sender, "messages.reload");
            }
            default -> sendUsage(sender);
        }
        return true;
    }

    public void runKeyAll(CommandSender sender, String keyId, int amount, String permission) {
        String base = "keyalls." + keyId + ".";
        // An unknown id aborts before any command, sound or animation runs.
        if (!plugin.getConfig().contains(base)) {
            sender.sendMessage(format("%prefix%&#ff5555Ese keyall no existe en config.yml."));
            return;
        }

        String display = plugin.getConfig().getString(base + "display-name", keyId);
        List<String> consoleCommands = getCommands(base + "commands", base + "command");
        List<String> playerCommands = plugin.getConfig().getStringList(base + "player-commands");
        List<String> globalCommands = plugin.getConfig().getStringList(base + "global-commands");

        // Shared placeholders. %player% is added per target and %players% only after the loop.
        Map<String, String> ph = new HashMap<>();
        ph.put("%key%", keyId);
        ph.put("%key_display%", display);
        ph.put("%amount%", String.valueOf(amount));
        ph.put("%prefix%", plugin.getConfig().getString("prefix", ""));

        int count = 0;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (permission != null && !target.hasPermission(permission)) continue;

            // Copied per target so each player's %player% stays out of the shared map used later.
            Map<String, String> targetPh = new HashMap<>(ph);
            targetPh.put("%player%", target.getName());

            for (String cmd : consoleCommands) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), TextUtil.apply(cmd, targetPh));
            }
            for (String cmd : playerCommands) {
                // Runs as the target player, so it succeeds only within that player's own
                // permissions, unlike the console commands above.
                target.performCommand(TextUtil.apply(cmd, targetPh));
            }

            play(target, plugin.getConfig().getString("settings.receive-sound", "UI_TOAST_CHALLENGE_COMPLETE"));
            count++;
        }

        // Only global commands and the animations see %players%. For example, 12 matching players
        // yield 12 here.
        ph.put("%players%", String.valueOf(count));
        for (String cmd : globalCommands) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), TextUtil.apply(cmd, ph));
        }

        // These only schedule tasks, so frames appear after this method has returned and the
        // summary has been sent.
        sendBroadcastAnimation(base, ph);
        sendTitleAnimation(base, ph);
        sendActionBarAnimation(base, ph);

        // Every online player hears the broadcast sound, including those skipped by the range
        // permission.
        for (Player player : Bukkit.getOnlinePlayers()) {
            play(player, plugin.getConfig().getString("settings.broadcast-sound", "ENTITY_PLAYER_LEVELUP"));
        }

        sender.sendMessage(format("%prefix%&#55ff55KeyAll enviado a &f" + count + " &#55ff55jugadores."));
    }

    // Reads the command list, falling back to a single command entry when the list is empty
    private List<String> getCommands(String listPath, String singlePath) {
        List<String> list = new ArrayList<>(plugin.getConfig().getStringList(listPath));
        if (list.isEmpty()) {
            String single = plugin.getConfig().getString(singlePath);
            if (single != null && !single.isBlank()) list.add(single);
        }
        return list;
    }

    private void sendBroadcastAnimation(String base, Map<String, String> ph) {
        List<String> lines = plugin.getConfig().getStringList(base + "broadcast");
        if (lines.isEmpty()) return;
        int delay = plugin.getConfig().getInt("settings.broadcast-delay-ticks", 2);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // Line i is sent i*delay ticks later. With three lines and delay 2 they go out at
            // ticks 0, 2 and 4. The long cast keeps the product from overflowing int.
            Bukkit.getScheduler().runTaskLater(plugin, () -> Bukkit.broadcastMessage(TextUtil.format(line, ph)), i * (long) delay);
        }
    }

    private void sendTitleAnimation(String base, Map<String, String> ph) {
        List<String> frames = plugin.getConfig().getStringList(base + "title.frames");
        if (frames.isEmpty()) return;
        // The subtitle is formatted once now, while each title frame is formatted when its task
        // fires and goes to whoever is online at that tick.
        String subtitle = TextUtil.format(plugin.getConfig().getString(base + "title.subtitle", ""), ph);
        int fadeIn = plugin.getConfig().getInt(base + "title.fade-in", 2);
        int stay = plugin.getConfig().getInt(base + "title.stay", 25);
        int fadeOut = plugin.getConfig().getInt(base + "title.fade-out", 8);
        int interval = plugin.getConfig().getInt(base + "title.interval-ticks", 4);

        for (int i = 0; i < frames.size(); i++) {
            String frame = frames.get(i);
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                String title = TextUtil.format(frame, ph);
                for (Player p : Bukkit.getOnlinePlayers()) p.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
            }, i * (long) interval);
        }
    }

    private void sendActionBarAnimation(String base, Map<String, String> ph) {
        List<String> frames = plugin.getConfig().getStringList(base + "actionbar.frames");
        if (frames.isEmpty()) return;
        int interval = plugin.getConfig().getInt(base + "actionbar.interval-ticks", 3);
        for (int i = 0; i < frames.size(); i++) {
            String frame = frames.get(i);
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                String msg = TextUtil.format(frame, ph);
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(msg));
                }
            }, i * (long) interval);
        }
    }

    private boolean isCooldown(Player player) {
        if (player.hasPermission("nykeyall.admin")) return false;
        int seconds = plugin.getConfig().getInt("settings.cooldown-seconds", 60);
        long last = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        // Integer division truncates. With 60 seconds and a last use 15000 ms ago, left is
        // (60000-15000)/1000 = 45. With under one second remaining, left is 0 and the player
        // passes. A player with no entry uses 0 and is never blocked.
        long left = ((last + seconds * 1000L) - System.currentTimeMillis()) / 1000L;
        if (left > 0) {
            player.sendMessage(format(plugin.getConfig().getString("messages.cooldown", "Espera %time%s").replace("%time%", String.valueOf(left))));
            return true;
        }
        return false;
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    private int parseAmount(CommandSender sender, String raw) {
        try {
            // Values below 1 become 1, so -5 gives 1. Only a non-numeric value yields -1, which
            // callers treat as a stop.
            return Math.max(1, Integer.parseInt(raw));
        } catch (Exception e) {
            msg(sender, "messages.invalid-amount");
            return -1;
        }
    }

    private void play(Player player, String sound) {
        // Any exception from resolving or playing the sound name is swallowed, so a misspelled
        // sound in config just plays nothing.
        try { player.playSound(player.getLocation(), Sound.valueOf(sound), 1f, 1f); } catch (Exception ignored) {}
    }

    private boolean msg(CommandSender sender, String path) {
        // When the path is missing from config the path itself is sent, and true lets callers
        // write return msg(...).
        sender.sendMessage(format(plugin.getConfig().getString(path, path)));
        return true;
    }

    private String format(String text) {
        // Only %prefix% is supplied here, so other placeholders in these messages are passed to
        // TextUtil.format without values.
        return TextUtil.format(text, Map.of("%prefix%", plugin.getConfig().getString("prefix", "")));
    }

    private void sendUsage(CommandSender sender) {
        for (String line : plugin.getConfig().getStringList("messages.usage")) sender.sendMessage(format(line));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filter(List.of("menu", "giveall", "range", "reload"), args[0]);
        if (args.length == 2 && args[0].equalsIgnoreCase("giveall")) return filter(getKeyIds(), args[1]);
        if (args.length == 3 && args[0].equalsIgnoreCase("range")) return filter(getKeyIds(), args[2]);
        // && binds tighter than ||, so this matches the amount position of either giveall (third
        // arg) or range (fourth arg).
        if (args.length == 3 && args[0].equalsIgnoreCase("giveall") || args.length == 4 && args[0].equalsIgnoreCase("range")) return List.of("1", "2", "3", "5", "10");
        return Collections.emptyList();
    }

    private List<String> getKeyIds() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("keyalls");
        if (section == null) return List.of();
        // Only the direct children of keyalls are ids; nested keys such as title are excluded by
        // getKeys(false).
        return new ArrayList<>(section.getKeys(false));
    }

    private List<String> filter(List<String> list, String arg) {
        List<String> out = new ArrayList<>();
        // Prefix match ignores case, and an empty argument matches every option.
        for (String s : list) if (s.toLowerCase().startsWith(arg.toLowerCase())) out.add(s);
        return out;
    }
}
