// Stand-in for the support-chat SDK's boot settings (com.zoyi.channel.plugin.android.open.config.BootConfig).
package com.zoyi.channel.plugin.android.open.config;

/**
 * Holds only the plugin key, which in this stub has no effect beyond being stored; the SDK's
 * BootConfig also takes further boot settings, such as a member id.
 */
public class BootConfig {

    private final String pluginKey;

    private BootConfig(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public static BootConfig create(String pluginKey) {
        return new BootConfig(pluginKey);
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
