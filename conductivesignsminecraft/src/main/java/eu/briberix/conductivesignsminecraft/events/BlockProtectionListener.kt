/*
 * Stops players and pistons from breaking or moving any block whose location the shared
 * BlocksRepository reports as secured, by cancelling the event that would do it.
 */
package eu.briberix.conductivesignsminecraft.events

import eu.briberix.conductivesignsminecraft.repositories.BlocksRepository
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPistonExtendEvent
import org.bukkit.event.block.BlockPistonRetractEvent

class BlockProtectionListener(private val blocksRepository: BlocksRepository) : Listener {
    @EventHandler
    fun onBlockBreak(event: BlockBreakEvent) {
        if (blocksRepository.isSecuredBlock(event.block.location)) event.isCancelled = true
    }

    @EventHandler
    fun onPistonExtend(event: BlockPistonExtendEvent) {
        // A single secured block among the pushed blocks cancels the whole extension, so no block
        // in the row moves.
        event.blocks.forEach { if (blocksRepository.isSecuredBlock(it.location)) event.isCancelled = true }
    }

    @EventHandler
    fun onPistonRetract(event: BlockPistonRetractEvent) {
        // The same rule applies to the blocks that a retracting piston would pull.
        event.blocks.forEach { if (blocksRepository.isSecuredBlock(it.location)) event.isCancelled = true }
    }

}
