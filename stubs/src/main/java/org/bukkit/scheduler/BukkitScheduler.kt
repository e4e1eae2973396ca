// Stand-in for Paper's server API (org.bukkit.scheduler): tasks run when their tick comes.
package org.bukkit.scheduler

import org.bukkit.plugin.java.JavaPlugin

class BukkitScheduler {
    private var currentTick = 0L
    private val tasks = mutableListOf<Pair<Long, Runnable>>()

    fun runTaskLater(plugin: JavaPlugin, task: Runnable, delay: Long) {
        tasks += currentTick + delay to task
    }

    internal fun tick() {
        currentTick++
        val due = tasks.filter { it.first <= currentTick }
        tasks -= due.toSet()
        due.forEach { it.second.run() }
    }
}
