// Stand-in for Paper's server API (org.bukkit.block.data.type): a wall sign faces away from the block it hangs on.
package org.bukkit.block.data.type

import org.bukkit.block.BlockFace
import org.bukkit.block.data.BlockData

class WallSign(val facing: BlockFace) : BlockData()
