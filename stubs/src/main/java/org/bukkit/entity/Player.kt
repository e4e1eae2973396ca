// Stand-in for Paper's server API (org.bukkit.entity): a player prints each message as NAME <- text.
package org.bukkit.entity

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import net.kyori.adventure.translation.GlobalTranslator
import org.bukkit.OfflinePlayer
import java.util.Locale
import java.util.UUID

class Player(val name: String, uniqueId: UUID) : OfflinePlayer(uniqueId), Audience {
    /** Kept so that their clickable parts can be pressed, as in a chat window. */
    internal val messages = mutableListOf<Component>()

    override fun sendMessage(message: Component) {
        messages += message
        println("$name <- " + PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(message, Locale.US)))
    }
}
