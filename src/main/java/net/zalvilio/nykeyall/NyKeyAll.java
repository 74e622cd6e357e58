/*
 * Plugin entry point that, on enable, keeps a static instance, writes config.yml and
 * menus/main.yml into the data folder when absent, and loads the menu YAML. It then registers the
 * MenuManager as an event listener and binds KeyAllCommand as both executor and tab completer for
 * keyall.
 */
package net.zalvilio.nykeyall;

import java.io.File;

import net.zalvilio.nykeyall.commands.KeyAllCommand;
import net.zalvilio.nykeyall.menus.MenuManager;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class NyKeyAll extends JavaPlugin {
    private static NyKeyAll instance;
    private MenuManager menuManager;
    private YamlConfiguration mainMenu;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // The menu file is copied out before loadFiles runs, so a first start reads the bundled
        // file and not an empty one.
        saveResourceIfMissing("menus/main.yml");
        loadFiles();

        menuManager = new MenuManager(this);
        Bukkit.getPluginManager().registerEvents(menuManager, this);

        KeyAllCommand keyAllCommand = new KeyAllCommand(this);
        // getCommand returns null when keyall is not declared in plugin.yml.
        getCommand("keyall").setExecutor(keyAllCommand);
        getCommand("keyall").setTabCompleter(keyAllCommand);

        getLogger().info("NyKeyAll activado correctamente.");
    }

    /**
     * Reloads config.yml and replaces the mainMenu field with a freshly parsed menus/main.yml.
     */
    public void reloadAll() {
        reloadConfig();
        loadFiles();
    }

    private void loadFiles() {
        File menuFile = new File(getDataFolder(), "menus/main.yml");
        mainMenu = YamlConfiguration.loadConfiguration(menuFile);
    }

    private void saveResourceIfMissing(String path) {
        File file = new File(getDataFolder(), path);
        // Passing false keeps a server owner's edited copy; the exists check skips the copy
        // entirely when one is present.
        if (!file.exists()) saveResource(path, false);
    }

    public static NyKeyAll getInstance() { return instance; }
    public MenuManager getMenuManager() { return menuManager; }
    public YamlConfiguration getMainMenu() { return mainMenu; }
}
