// Stand-in for Paper's server API (org.bukkit.event.block).
package org.bukkit.event.block

import net.kyori.adventure.text.Component
import org.bukkit.block.Block
import org.bukkit.entity.Player

/**
 * Unlike Paper's SignChangeEvent, this one cannot be cancelled.
 */
class SignChangeEvent(val block: Block, val player: Player, private val lines: MutableList<Component>) {
    fun lines(): List<Component> = lines

    fun line(index: Int, line: Component) {
        lines[index] = line
    }
}

class BlockBreakEvent(val block: Block) {
    var isCancelled = false
}

class BlockPistonExtendEvent(val blocks: List<Block>) {
    var isCancelled = false
}

class BlockPistonRetractEvent(val blocks: List<Block>) {
    var isCancelled = false
}

enum class Action(val isLeftClick: Boolean) {
    LEFT_CLICK_BLOCK(true), RIGHT_CLICK_BLOCK(false)
}
