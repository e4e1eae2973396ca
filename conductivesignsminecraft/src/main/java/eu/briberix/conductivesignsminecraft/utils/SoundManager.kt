/*
 * Plays the configured success or failure sound at a location through Adventure's sound API. The
 * builder starts with the block source, the event chooses which sound key, volume and pitch to
 * apply from the config, and the built sound is played at the location's coordinates in its world.
 */
package eu.briberix.conductivesignsminecraft.utils

import eu.briberix.conductivesignsminecraft.repositories.ConfigRepository
import net.kyori.adventure.key.Key
import net.kyori.adventure.sound.Sound
import org.bukkit.Location

class SoundManager(
    private val configRepository: ConfigRepository
) {
    enum class SoundEvent {
        SUCCESS,
        FAILURE,
    }

    fun playSound(event: SoundEvent, soundLocation: Location) {
        val selectedSound = Sound.sound().source(Sound.Source.BLOCK)

        when(event) {
            SoundEvent.SUCCESS -> {
                // The builder methods change selectedSound in place, so their return values can be
                // ignored and the later build() still sees these settings.
                selectedSound
                    .type(getSoundKey(configRepository.getSuccessSound()))
                    .volume(configRepository.getSuccessSoundVolume())
                    .pitch(configRepository.getSuccessSoundPitch())
            }

            SoundEvent.FAILURE -> {
                selectedSound
                    .type(getSoundKey(configRepository.getFailureSound()))
                    .volume(configRepository.getFailureSoundVolume())
                    .pitch(configRepository.getFailureSoundPitch())
            }
        }

        soundLocation.world.playSound(selectedSound.build(), soundLocation.x, soundLocation.y, soundLocation.z)
    }

    // Accepts "namespace:value"; anything else is passed to Key.key as a whole
    private fun getSoundKey(keyAsString: String): Key {
        val keyList = keyAsString.split(":")
        // For "minecraft:block.note_block.pling" the two parts become the namespace and the value,
        // while "a:b:c" splits into three parts and is handed over unsplit.
        return if (keyList.size == 2) {
            Key.key(keyList[0], keyList[1])
        } else {
            Key.key(keyAsString)
        }
    }
}
