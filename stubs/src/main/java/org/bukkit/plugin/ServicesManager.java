/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.plugin;

public interface ServicesManager {
	/** Null when nothing provides the service. */
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
