/*
 * Reads plugin settings from the plugin's loaded config, using each Setting constant's name as the
 * key. Text settings fall back to fixed defaults when the lookup returns null, while numeric
 * settings take whatever Bukkit's numeric getters return. Every getter asks plugin.config afresh
 * on each call, so a reloaded config takes effect without rebuilding this object.
 */
package eu.briberix.conductivesignsminecraft.repositories

import org.bukkit.plugin.java.JavaPlugin

class ConfigRepository(
    private val plugin: JavaPlugin
) {
    /**
     * The constant names are the config paths: toString gives the enum name, so PREFIX is read
     * from the top-level key "PREFIX" and SIGN_DELAY from "SIGN_DELAY".
     */
    enum class Setting() {
        PREFIX,
        PREFIX_FORMAT,
        PLAYER_NAME_FORMAT,
        PRICE_FORMAT,
        DESCRIPTION_FORMAT,
        SIGN_DELAY,
        MIN_PRICE,
        MAX_PRICE,
        THRESHOLD_PERCENTAGE,
        CURRENCY_SYMBOL,
        SUCCESS_SOUND,
        SUCCESS_SOUND_VOLUME,
        SUCCESS_SOUND_PITCH,
        FAILURE_SOUND,
        FAILURE_SOUND_VOLUME,
        FAILURE_SOUND_PITCH,
        ;
    }

    fun getPrefix(): String {
        // The fallback "SIGNAL" applies only when getString returns null, for example when the key
        // is absent; an empty string in the config is returned as it is.
        return plugin.config.getString(Setting.PREFIX.toString()) ?: "SIGNAL"
    }

    fun getPrefixFormat(): String {
        return plugin.config.getString(Setting.PREFIX_FORMAT.toString()) ?: "<prefix>"
    }

    fun getPlayerNameFormat(): String {
        return plugin.config.getString(Setting.PLAYER_NAME_FORMAT.toString()) ?: "<player_name>"
    }

    fun getPriceFormat(): String {
        return plugin.config.getString(Setting.PRICE_FORMAT.toString()) ?: "<price>"
    }

    fun getDescriptionFormat(): String {
        return plugin.config.getString(Setting.DESCRIPTION_FORMAT.toString()) ?: "<description>"
    }

    fun getSignDelay(): Long {
        // No fallback here: if the key is absent and no default is set, Bukkit's getLong yields 0.
        return plugin.config.getLong(Setting.SIGN_DELAY.toString())
    }

    fun getMinPrice(): Double {
        val minPrice = plugin.config.getDouble(Setting.MIN_PRICE.toString())
        // Clamps to zero: a configured -5.0 returns 0.0, and NaN also returns 0.0 because the
        // comparison with 0 is false.
        return if (minPrice > 0) minPrice else 0.0
    }

    fun getMaxPrice(): Double {
        // Unlike the minimum, the maximum is not clamped, so a negative or zero value is passed on
        // unchanged.
        return plugin.config.getDouble(Setting.MAX_PRICE.toString())
    }

    fun getPriceThresholdPercentage(): Double {
        return plugin.config.getDouble(Setting.THRESHOLD_PERCENTAGE.toString())
    }

    fun getCurrencySymbol(): String {
        return plugin.config.getString(Setting.CURRENCY_SYMBOL.toString()) ?: ""
    }

    fun getSuccessSound(): String {
        return plugin.config.getString(Setting.SUCCESS_SOUND.toString()) ?: ""
    }

    fun getSuccessSoundVolume(): Float {
        // Read as a double and narrowed to Float, the type the sound builder takes for volume and
        // pitch.
        return plugin.config.getDouble(Setting.SUCCESS_SOUND_VOLUME.toString()).toFloat()
    }

    fun getSuccessSoundPitch(): Float {
        return plugin.config.getDouble(Setting.SUCCESS_SOUND_PITCH.toString()).toFloat()
    }

    fun getFailureSound(): String {
        return plugin.config.getString(Setting.FAILURE_SOUND.toString()) ?: ""
    }

    fun getFailureSoundVolume(): Float {
        return plugin.config.getDouble(Setting.FAILURE_SOUND_VOLUME.toString()).toFloat()
    }

    fun getFailureSoundPitch(): Float {
        return plugin.config.getDouble(Setting.FAILURE_SOUND_PITCH.toString()).toFloat()
    }
}
