// Stand-in for Vault's API (net.milkbowl.vault.economy): the economy that Vault hands on from an economy plug-in.
package net.milkbowl.vault.economy

import org.bukkit.OfflinePlayer

interface Economy {
    fun getBalance(player: OfflinePlayer): Double

    fun withdrawPlayer(player: OfflinePlayer, amount: Double): EconomyResponse

    fun depositPlayer(player: OfflinePlayer, amount: Double): EconomyResponse
}

class EconomyResponse(val type: ResponseType) {
    enum class ResponseType { SUCCESS, FAILURE }
}
