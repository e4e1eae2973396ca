// Stand-in for Paper's server API (org.bukkit.plugin.java): the base of a plug-in, given its server and data folder by the loader.
package org.bukkit.plugin.java

import org.bukkit.Server
import org.bukkit.configuration.file.FileConfiguration
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.logging.Logger

abstract class JavaPlugin {
    lateinit var server: Server
        internal set
    internal lateinit var dataFolder: File
    val logger: Logger get() = Logger.getLogger(javaClass.simpleName)

    /** The data folder's config.yml, read at first use. */
    val config: FileConfiguration by lazy {
        val file = File(dataFolder, "config.yml")
        FileConfiguration(if (file.exists()) file.reader().use { Yaml().load(it) } ?: emptyMap() else emptyMap())
    }

    /** Copies the jar's config.yml into the data folder, unless one is there already. */
    fun saveDefaultConfig() {
        val file = File(dataFolder, "config.yml")
        if (file.exists()) return
        dataFolder.mkdirs()
        javaClass.classLoader.getResourceAsStream("config.yml")!!.use { file.outputStream().use(it::copyTo) }
    }

    open fun onEnable() {}

    open fun onDisable() {}
}
