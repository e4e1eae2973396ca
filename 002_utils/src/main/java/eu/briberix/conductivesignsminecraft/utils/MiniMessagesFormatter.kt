package eu.briberix.conductivesignsminecraft.utils

import eu.briberix.conductivesignsminecraft.repositories.ConfigRepository
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

/**
 * Each format string comes from the config and is parsed as MiniMessage. The value is inserted
 * through a placeholder tag of fixed name.
 */
class MiniMessagesFormatter(private val configRepository: ConfigRepository) {
    private var miniMessage = MiniMessage.miniMessage()

    fun getFormattedPrefix(): Component {
        return miniMessage.deserialize(
            configRepository.getPrefixFormat(),
            Placeholder.component("prefix", Component.text(configRepository.getPrefix()))
        )
    }

    /**
     * Values are wrapped as plain text components, so tags inside a player name or description
     * show literally instead of being parsed.
     */
    fun getFormattedPlayerName(playerName: String): Component {
        return miniMessage.deserialize(
            configRepository.getPlayerNameFormat(),
            Placeholder.component("player_name", Component.text(playerName))
        )
    }

    fun getFormattedPrice(price: String): Component {
        return miniMessage.deserialize(
            configRepository.getPriceFormat(),
            Placeholder.component("price", Component.text(price))
        )
    }

    fun getFormattedDescription(description: String): Component {
        return miniMessage.deserialize(
            configRepository.getDescriptionFormat(),
            Placeholder.component("description", Component.text(description))
        )
    }
}
