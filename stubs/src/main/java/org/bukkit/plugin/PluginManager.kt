// Stand-in for Paper's server API (org.bukkit.plugin): event dispatch and services.
package org.bukkit.plugin

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.logging.Level

class PluginManager {
    private val handlers = mutableListOf<Triple<JavaPlugin, Listener, Method>>()

    /** Each @EventHandler method handles the events of its one parameter's type. */
    fun registerEvents(listener: Listener, plugin: JavaPlugin) {
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterCount == 1 }
            .forEach { handlers += Triple(plugin, listener, it) }
    }

    /** As on a server, a handler that throws is logged and the event goes on. */
    fun callEvent(event: Any) {
        for ((plugin, listener, method) in handlers) {
            if (!method.parameterTypes[0].isInstance(event)) continue
            try {
                method.invoke(listener, event)
            } catch (e: InvocationTargetException) {
                plugin.logger.log(Level.SEVERE, "Could not pass ${event.javaClass.simpleName}", e.cause)
            }
        }
    }
}

class ServicesManager {
    private val providers = mutableMapOf<Class<*>, Any>()

    fun <T : Any> register(service: Class<T>, provider: T) {
        providers[service] = provider
    }

    fun <T> getRegistration(service: Class<T>): RegisteredServiceProvider<T>? =
        providers[service]?.let { RegisteredServiceProvider(service.cast(it)) }
}

class RegisteredServiceProvider<T>(val provider: T)
