/*
 * Looks up Vault's economy, chat and permission providers from the server's services manager once,
 * at construction, and wraps the economy calls. A missing provider leaves its field null; the
 * economy methods then report failure or a zero balance instead of throwing. Providers registered
 * after this object is built are not picked up.
 */
package eu.briberix.conductivesignsminecraft.repositories

import net.milkbowl.vault.chat.Chat
import net.milkbowl.vault.economy.Economy
import net.milkbowl.vault.economy.EconomyResponse
import net.milkbowl.vault.permission.Permission
import org.bukkit.OfflinePlayer
import org.bukkit.plugin.java.JavaPlugin

class VaultRepository(
    private val plugin: JavaPlugin
) {
    private var econ: Economy? = null
    private var chat: Chat? = null
    private var perm: Permission? = null

    init {
        setupEconomy()
        setupChat()
        setupPermissions()
    }

    fun withdraw(player: OfflinePlayer, amount: Double): Boolean {
        val withdrawResponse = econ?.withdrawPlayer(player, amount)?.type
        // With no economy provider the safe call yields null, which never equals SUCCESS, so the
        // result is false.
        return withdrawResponse == EconomyResponse.ResponseType.SUCCESS
    }

    fun deposit(player: OfflinePlayer, amount: Double): Boolean {
        val depositResponse = econ?.depositPlayer(player, amount)?.type
        return depositResponse == EconomyResponse.ResponseType.SUCCESS
    }

    fun getBalance(player: OfflinePlayer): Double {
        // Returns 0.0 when no economy provider was found, the same value as an empty account.
        return econ?.getBalance(player) ?: 0.0
    }

    private fun setupEconomy() {
        val rsp = plugin.server.servicesManager.getRegistration(Economy::class.java) ?: return
        econ = rsp.provider
    }

    private fun setupChat() {
        val rsp = plugin.server.servicesManager.getRegistration(Chat::class.java) ?: return
        chat = rsp.provider
    }

    private fun setupPermissions() {
        val rsp = plugin.server.servicesManager.getRegistration(Permission::class.java) ?: return
        perm = rsp.provider
    }
}
