/** Stand-in for the Bukkit API, which no registry here serves: an item lying in the world. */
package org.bukkit.entity;

public interface Item extends Entity {
}
