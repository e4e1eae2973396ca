package eu.briberix.conductivesignsminecraft.utils

import eu.briberix.conductivesignsminecraft.repositories.ConfigRepository
import net.kyori.adventure.key.Key
import net.kyori.adventure.sound.Sound
import org.bukkit.Location

class SoundManager(private val configRepository: ConfigRepository) {

    fun playSound(event: SoundEvent, soundLocation: Location) {
        // The BLOCK source ties loudness to each player's block sound volume setting.
        val selectedSound = Sound.sound().source(Sound.Source.BLOCK)
        // The branches set type, volume and pitch on this same builder, and their return values
        // are unused.
        when (event) {
            SoundEvent.SUCCESS -> {
                selectedSound.type(getSoundKey(configRepository.getSuccessSound()))
                    .volume(configRepository.getSuccessSoundVolume())
                    .pitch(configRepository.getSuccessSoundPitch())
            }
            SoundEvent.FAILURE -> {
                selectedSound.type(getSoundKey(configRepository.getFailureSound()))
                    .volume(configRepository.getFailureSoundVolume())
                    .pitch(configRepository.getFailureSoundPitch())
            }
        }

        soundLocation.world.playSound(selectedSound.build(), soundLocation.x, soundLocation.y, soundLocation.z)
    }

    // "namespace:value" is split into its parts; anything else is parsed as a whole key
    private fun getSoundKey(keyAsString: String): Key {
        val keyList = keyAsString.split(":")
        return if (keyList.size == 2) {
            Key.key(keyList[0], keyList[1])
        } else {
            // A key without a colon takes the default minecraft namespace.
            Key.key(keyAsString)
        }
    }

    enum class SoundEvent {
        SUCCESS, FAILURE
    }
}
