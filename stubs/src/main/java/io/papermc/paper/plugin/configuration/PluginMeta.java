// Stand-in for Paper's PluginMeta: the member the plug-in calls.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
  String getVersion();
}
