// Stand-in for Paper's server API (org.bukkit.block.data).
package org.bukkit.block.data

open class BlockData
