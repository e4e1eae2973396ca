// Stand-in for Paper's server API (org.bukkit): the server, its one world and the players who joined it.
package org.bukkit

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.sound.Sound
import org.bukkit.block.Block
import org.bukkit.block.Stored
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.ServicesManager
import org.bukkit.scheduler.BukkitScheduler
import java.util.UUID
import kotlin.math.floor

object Bukkit {
    internal lateinit var server: Server

    fun getOfflinePlayer(id: UUID): OfflinePlayer = server.players.values.find { it.uniqueId == id } ?: OfflinePlayer(id)
}

class Server {
    val pluginManager = PluginManager()
    val scheduler = BukkitScheduler()
    val servicesManager = ServicesManager()
    val world = World()
    internal val players = mutableMapOf<String, Player>()

    init {
        Bukkit.server = this
    }
}

/** As on Paper, a world is an audience: sounds played in it are printed. */
class World : Audience {
    private val blocks = HashMap<List<Int>, Stored>()

    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z)

    internal fun stored(x: Int, y: Int, z: Int) = blocks[listOf(x, y, z)] ?: Stored(Material.AIR)

    internal fun put(x: Int, y: Int, z: Int, stored: Stored) {
        blocks[listOf(x, y, z)] = stored
    }

    override fun playSound(sound: Sound, x: Double, y: Double, z: Double) {
        println("sound ${sound.name().asString()} volume ${sound.volume()} pitch ${sound.pitch()} at $x $y $z")
    }
}

/** Equal, with the same hash, when world, coordinates, yaw and pitch all agree. add and subtract change it. */
data class Location(val world: World, var x: Double, var y: Double, var z: Double, var yaw: Float = 0f, var pitch: Float = 0f) {
    val block: Block get() = world.getBlockAt(floor(x).toInt(), floor(y).toInt(), floor(z).toInt())

    fun add(x: Double, y: Double, z: Double): Location {
        this.x += x
        this.y += y
        this.z += z
        return this
    }

    fun subtract(x: Double, y: Double, z: Double) = add(-x, -y, -z)
}

open class OfflinePlayer(val uniqueId: UUID)

enum class Material {
    AIR, STONE, OAK_SIGN, OAK_WALL_SIGN, REDSTONE_BLOCK
}

class Tag<T>(private val values: Set<T>) {
    fun isTagged(item: T) = item in values

    companion object {
        val WALL_SIGNS = Tag(setOf(Material.OAK_WALL_SIGN))
    }
}

data class NamespacedKey(val namespace: String, val key: String)
