// Stand-in for the economy plug-in that Vault hands on: a balance per player, kept in memory.
package standin

import net.milkbowl.vault.economy.Economy
import net.milkbowl.vault.economy.EconomyResponse
import net.milkbowl.vault.economy.EconomyResponse.ResponseType
import org.bukkit.OfflinePlayer
import java.util.UUID

open class MemoryEconomy : Economy {
    internal val balances = mutableMapOf<UUID, Double>()

    override fun getBalance(player: OfflinePlayer) = balances[player.uniqueId] ?: 0.0

    /** A withdrawal larger than the balance is refused and changes nothing. */
    override fun withdrawPlayer(player: OfflinePlayer, amount: Double): EconomyResponse {
        if (amount > getBalance(player)) return EconomyResponse(ResponseType.FAILURE)
        balances[player.uniqueId] = getBalance(player) - amount
        return EconomyResponse(ResponseType.SUCCESS)
    }

    override fun depositPlayer(player: OfflinePlayer, amount: Double): EconomyResponse {
        balances[player.uniqueId] = getBalance(player) + amount
        return EconomyResponse(ResponseType.SUCCESS)
    }
}
