// Stand-in for the Bukkit API's EventHandler: marks the listener's methods that the server hands events to.
package org.bukkit.event;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EventHandler {
}
