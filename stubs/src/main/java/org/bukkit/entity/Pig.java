/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.entity;

public interface Pig extends LivingEntity {
	void setSaddle(boolean saddled);
}
