/*
 * Listens for plugin-enabled events and starts EsvMigrater.migrate when the enabled plugin has key
 * "eps.focuspro.variables". It registers itself with the event manager on construction and
 * unregisters when the container destroys it.
 */
package eps.focuspro.variables.plugin.migration;

import com.atlassian.plugin.event.PluginEventListener;
import com.atlassian.plugin.event.PluginEventManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import org.springframework.beans.factory.DisposableBean;

public class EsvPluginEventListener implements DisposableBean {

    private final PluginEventManager pluginEventManager;
    private final EsvMigrater esvMigrater;

    public EsvPluginEventListener(PluginEventManager pluginEventManager, EsvMigrater esvMigrater) {
        this.pluginEventManager = pluginEventManager;
        this.esvMigrater = esvMigrater;
        // Registering here means events can reach this listener as soon as it is constructed,
        // before any other setup.
        pluginEventManager.register(this);
    }

    @PluginEventListener
    public void onPluginEnable(PluginEnabledEvent pluginEnabledEvent) {
        // Enable events for every other plugin are ignored, so migration checks run only when this
        // plugin itself is enabled.
        if ("eps.focuspro.variables".equals(pluginEnabledEvent.getPlugin().getKey())) {
            esvMigrater.migrate();
        }
    }

    @Override
    public void destroy() throws Exception {
        pluginEventManager.unregister(this);
    }
}
