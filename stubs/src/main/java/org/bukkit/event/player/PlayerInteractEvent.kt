// Stand-in for Paper's server API (org.bukkit.event.player).
package org.bukkit.event.player

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.Action

class PlayerInteractEvent(val player: Player, val action: Action, val clickedBlock: Block?)
