// Stand-in for Paper's server API (org.bukkit.event).
package org.bukkit.event

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class EventHandler

interface Listener
