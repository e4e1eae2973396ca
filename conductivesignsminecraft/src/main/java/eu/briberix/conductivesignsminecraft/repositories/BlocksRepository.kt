/*
 * Keeps an in-memory set of secured block locations; adding the same location twice keeps one
 * entry, and nothing outlives this object.
 */
package eu.briberix.conductivesignsminecraft.repositories

import org.bukkit.Location

class BlocksRepository {
    private val securedBlocks = mutableSetOf<Location>()

    fun addBlock(block: Location) {
        securedBlocks.add(block)
    }

    fun removeBlock(block: Location) {
        securedBlocks.remove(block)
    }

    fun isSecuredBlock(block: Location): Boolean {
        return securedBlocks.contains(block)
    }
}
