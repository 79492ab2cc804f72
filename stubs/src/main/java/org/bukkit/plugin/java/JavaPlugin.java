// Stand-in for Paper's JavaPlugin: the members the plug-in calls, over what the stand-in server
// hands in through init before onEnable, as Paper's plug-in loader does.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
  private Server server;
  private PluginMeta meta;
  private File configFile;
  private Logger logger;
  private Map<String, PluginCommand> commands;
  private FileConfiguration config;

  public final void init(Server server, PluginMeta meta, File dataFolder, Logger logger, Map<String, PluginCommand> commands) {
    this.server = server;
    this.meta = meta;
    this.configFile = new File(dataFolder, "config.yml");
    this.logger = logger;
    this.commands = commands;
  }

  public final Server getServer() {
    return server;
  }

  public final PluginMeta getPluginMeta() {
    return meta;
  }

  public Logger getLogger() {
    return logger;
  }

  public PluginCommand getCommand(String name) {
    return commands.get(name);
  }

  public FileConfiguration getConfig() {
    if (config == null) {
      reloadConfig();
    }
    return config;
  }

  /**
   * Unlike Paper's reloadConfig, this one does not attach the bundled config.yml as defaults, so a
   * missing key falls back only to the default the caller passes.
   */
  public void reloadConfig() {
    config = new FileConfiguration() {
    };
    try {
      if (configFile.exists()) {
        config.load(configFile);
      }
    } catch (IOException e) {
      logger.severe("Cannot load " + configFile + ": " + e);
    }
  }

  public void saveConfig() {
    try {
      getConfig().save(configFile);
    } catch (IOException e) {
      logger.severe("Could not save config to " + configFile + ": " + e);
    }
  }

  public void saveDefaultConfig() {
    if (configFile.exists()) {
      return;
    }
    configFile.getParentFile().mkdirs();
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      Files.copy(in, configFile.toPath());
    } catch (IOException e) {
      logger.severe("Could not save config.yml to " + configFile + ": " + e);
    }
  }
}
