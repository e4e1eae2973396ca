@file:JvmName("MiniMessagesFormatterKt")

package eu.briberix.conductivesignsminecraft.utils

/**
 * Tag names expected in the configured formats, such as <price>.
 */
const val PREFIX_PLACEHOLDER = "prefix"

const val PLAYER_NAME_PLACEHOLDER = "player_name"

const val PRICE_PLACEHOLDER = "price"

const val DESCRIPTION_PLACEHOLDER = "description"
