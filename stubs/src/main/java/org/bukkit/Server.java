package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Minecraft server running Bukkit, not a real one: it loads a plugin jar, keeps the
 * online players, runs commands, menu clicks and ticks typed on the console, and prints one line for
 * each thing a player or the console would see. It also plays Bukkit's plugin manager and scheduler.
 */
public class Server {
    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
    }

    private record Task(long due, Runnable run) {}

    /** Every line shown, for tests to read. */
    public final List<String> log = new ArrayList<>();
    final CommandSender console = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void sendMessage(String message) { show("CONSOLE", "message: " + message); }
    };
    private final File root;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /** A server whose plugins keep their data under root/plugins. */
    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try { server.handle(line); } catch (Exception e) { e.printStackTrace(); }
        }
        while (!server.tasks.isEmpty()) server.tick(1);
    }

    /** Loads the plugin in a jar (or classes folder) as plugin.yml describes it, and enables it. */
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        YamlConfiguration description;
        try (InputStreamReader in = new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(in);
        }
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) for (String name : declared.getKeys(false)) commands.put(name.toLowerCase(), new Command());
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        plugin.onEnable();
    }

    /**
     * One console line: "!join NAME [PERMISSION...]", "!as NAME COMMAND", "!click NAME SLOT",
     * "!tick N", "!tab COMMAND", or else a console command.
     */
    public void handle(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "" -> {}
            case "!join" -> {
                players.put(words[1], new Player(this, words[1], words.length > 2 ? Set.copyOf(Arrays.asList(words[2].split(" "))) : Set.of()));
                show(words[1], "joins");
            }
            case "!as" -> player(words[1]).performCommand(words[2]);
            case "!click" -> click(player(words[1]), Integer.parseInt(words[2]));
            case "!tick" -> tick(Integer.parseInt(words[1]));
            case "!tab" -> {
                String[] parts = line.substring(5).split(" ", -1);
                show("CONSOLE", "tab: " + getPluginCommand(parts[0]).tabComplete(console, parts[0], Arrays.copyOfRange(parts, 1, parts.length)));
            }
            default -> dispatchCommand(console, line.startsWith("/") ? line.substring(1) : line);
        }
    }

    public void show(String who, String what) {
        String line = "[" + who + "] " + what;
        System.out.println(line);
        log.add(line);
    }

    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public Command getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        Command command = getPluginCommand(parts[0]);
        if (command != null) return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        // No plugin here declares it (a crate plugin's command, say), so it is only shown as run.
        show(sender.getName(), "runs /" + line);
        return false;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        // As in Bukkit, a delay of 0 still waits for the next tick.
        tasks.add(new Task(tick + Math.max(1, delay), task));
    }

    /** Lets n ticks pass (20 a second), running each task when its tick comes. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick++;
            List<Task> due = tasks.stream().filter(t -> t.due() <= tick).toList();
            tasks.removeAll(due);
            due.forEach(t -> t.run().run());
        }
    }

    private Player player(String name) {
        return Objects.requireNonNull(players.get(name), "no player online named " + name);
    }

    private void click(Player player, int slot) {
        if (player.getOpenInventory() == null) {
            show(player.getName(), "has no menu open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), slot);
        try {
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == InventoryClickEvent.class) method.invoke(listener, event);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        show(player.getName(), "click on slot " + slot + (event.isCancelled() ? " cancelled" : " went through"));
    }
}
