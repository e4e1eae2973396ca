// Stand-in for Paper's server API (org.bukkit.persistence): typed values kept under namespaced keys.
package org.bukkit.persistence

import org.bukkit.NamespacedKey

class PersistentDataContainer internal constructor(internal val values: MutableMap<NamespacedKey, Any>) {
    fun <T : Any> set(key: NamespacedKey, type: PersistentDataType<T>, value: T) {
        values[key] = value
    }

    /**
     * A value of another type throws ClassCastException here, while Paper throws
     * IllegalArgumentException.
     */
    fun <T : Any> get(key: NamespacedKey, type: PersistentDataType<T>): T? = values[key]?.let(type.type::cast)
}

class PersistentDataType<T : Any> private constructor(internal val type: Class<T>) {
    companion object {
        val STRING = PersistentDataType(String::class.java)
        val DOUBLE = PersistentDataType(Double::class.javaObjectType)
        val LONG = PersistentDataType(Long::class.javaObjectType)
    }
}
