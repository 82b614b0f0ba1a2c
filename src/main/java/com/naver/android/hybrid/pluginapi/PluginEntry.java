/*
 * Holds one plugin registration, either a class name to instantiate later or a ready instance, and
 * returns a single cached Plugin. On first use getPlugin loads the class by reflection, which
 * needs a no-argument constructor, then initializes it with the host and web view.
 */
package com.naver.android.hybrid.pluginapi;

import com.naver.android.hybrid.HybridWebView;

public class PluginEntry {
    public String service;
    public String className;
    public boolean onload;

    public Plugin plugin = null;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.className = pluginClass;
        this.onload = onload;
    }

    public PluginEntry(String service, Plugin plugin) {
        this.service = service;
        this.plugin = plugin;
        this.className = plugin.getClass().getName();
        // An entry built from an instance is never marked onload.
        this.onload = false;
    }

    public Plugin getPlugin(HybridWebView app, HybridInterface ctx) {
        if (this.plugin != null) {
            return this.plugin;
        }
        try {
            Class pluginClass = loadClass(this.className);
            if (isPluginClass(pluginClass)) {
                Plugin instance = (Plugin) pluginClass.newInstance();
                instance.initialize(ctx, app);
                // Cached only after initialize returns; after any failure, or for a class that is
                // not a Plugin, null is returned and the next call tries again.
                this.plugin = instance;
                return this.plugin;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error adding plugin " + this.className + ".");
        }
        return null;
    }

    public final Class loadClass(String name) throws ClassNotFoundException {
        if (name != null) {
            return Class.forName(name);
        }
        // A null name yields null, which isPluginClass rejects, so getPlugin returns null.
        return null;
    }

    public final boolean isPluginClass(Class<?> pluginClass) {
        return pluginClass != null && Plugin.class.isAssignableFrom(pluginClass);
    }
}
