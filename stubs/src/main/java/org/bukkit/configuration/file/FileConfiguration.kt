// Stand-in for Paper's server API (org.bukkit.configuration.file): top-level keys of a YAML file.
package org.bukkit.configuration.file

class FileConfiguration(private val values: Map<String, Any?>) {
    fun getString(path: String): String? = values[path] as? String

    fun getLong(path: String): Long = (values[path] as? Number)?.toLong() ?: 0

    fun getDouble(path: String): Double = (values[path] as? Number)?.toDouble() ?: 0.0
}
