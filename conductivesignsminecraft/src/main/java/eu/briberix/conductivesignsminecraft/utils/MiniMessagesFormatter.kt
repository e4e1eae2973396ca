/*
 * Turns configured MiniMessage format strings into Adventure components, with one named
 * placeholder per method. Each call reads its format fresh from ConfigRepository. The inserted
 * value is wrapped as a plain text component, so any MiniMessage tags inside a player name or
 * description are shown literally instead of being parsed.
 */
package eu.briberix.conductivesignsminecraft.utils

import eu.briberix.conductivesignsminecraft.repositories.ConfigRepository
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

/**
 * These names match the tags in the format strings, such as <prefix> in the default prefix format.
 */
const val PREFIX_PLACEHOLDER = "prefix"

const val PLAYER_NAME_PLACEHOLDER = "player_name"

const val PRICE_PLACEHOLDER = "price"

const val DESCRIPTION_PLACEHOLDER = "description"

class MiniMessagesFormatter(private val configRepository: ConfigRepository) {
    private var miniMessage: MiniMessage = MiniMessage.miniMessage()

    fun getFormattedPrefix(): Component {
        // With the format "<red>[<prefix>]" and the prefix SIGNAL, the result is the red text
        // [SIGNAL].
        return miniMessage.deserialize(
            configRepository.getPrefixFormat(),
            Placeholder.component(PREFIX_PLACEHOLDER, Component.text(configRepository.getPrefix()))
        )
    }

    fun getFormattedPlayerName(playerName: String): Component {
        return miniMessage.deserialize(
            configRepository.getPlayerNameFormat(),
            Placeholder.component(PLAYER_NAME_PLACEHOLDER, Component.text(playerName))
        )
    }

    fun getFormattedPrice(price: String): Component {
        return miniMessage.deserialize(
            configRepository.getPriceFormat(),
            Placeholder.component(PRICE_PLACEHOLDER, Component.text(price))
        )
    }

    fun getFormattedDescription(description: String): Component {
        return miniMessage.deserialize(
            configRepository.getDescriptionFormat(),
            Placeholder.component(DESCRIPTION_PLACEHOLDER, Component.text(description))
        )
    }
}
