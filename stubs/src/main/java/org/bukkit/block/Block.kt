// Stand-in for Paper's server API (org.bukkit.block): blocks, their states and signs.
package org.bukkit.block

import net.kyori.adventure.text.Component
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Tag
import org.bukkit.World
import org.bukkit.block.data.BlockData
import org.bukkit.block.data.type.WallSign
import org.bukkit.persistence.PersistentDataContainer

/** What a world keeps at one position. Setting a block's type replaces it whole. */
internal class Stored(val type: Material, val facing: BlockFace = BlockFace.NORTH) {
    var lines: List<Component> = List(4) { Component.empty() }
    var waxed = false
    var data = mutableMapOf<NamespacedKey, Any>()
}

class Block(private val world: World, private val x: Int, private val y: Int, private val z: Int) {
    val location: Location get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())

    var type: Material
        get() = world.stored(x, y, z).type
        set(value) = world.put(x, y, z, Stored(value))

    /** A snapshot: changes to it reach the block only through Sign.update(). */
    val state: BlockState
        get() {
            val stored = world.stored(x, y, z)
            return if (stored.type == Material.OAK_SIGN || Tag.WALL_SIGNS.isTagged(stored.type)) Sign(this, stored)
            else BlockState(this, stored)
        }
}

open class BlockState internal constructor(private val block: Block, stored: Stored) {
    val blockData: BlockData = if (Tag.WALL_SIGNS.isTagged(stored.type)) WallSign(stored.facing) else BlockData()
    val location: Location get() = block.location
}

class Sign internal constructor(block: Block, private val stored: Stored) : BlockState(block, stored) {
    var isWaxed = stored.waxed
    val persistentDataContainer = PersistentDataContainer(stored.data.toMutableMap())

    /**
     * Unlike Paper's update(), which returns whether it applied, this returns nothing. It writes
     * into the Stored read when the state was taken, so its changes are lost if the block was set
     * again since.
     */
    fun update() {
        stored.waxed = isWaxed
        stored.data = persistentDataContainer.values.toMutableMap()
    }
}

enum class BlockFace {
    NORTH, EAST, SOUTH, WEST
}
