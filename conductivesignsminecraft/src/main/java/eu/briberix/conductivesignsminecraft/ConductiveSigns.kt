/*
 * Boots the plugin: on enable it writes the default config, builds one instance of each repository
 * and helper, hands them to the two listeners, registers US-English translations, and finally
 * registers the listeners with the server. The shared instances sit in lateinit fields, so the
 * call order in onEnable matters.
 */
package eu.briberix.conductivesignsminecraft

import eu.briberix.conductivesignsminecraft.events.BlockProtectionListener
import eu.briberix.conductivesignsminecraft.events.SignInteractionListener
import eu.briberix.conductivesignsminecraft.repositories.BlocksRepository
import eu.briberix.conductivesignsminecraft.repositories.ConfigRepository
import eu.briberix.conductivesignsminecraft.repositories.VaultRepository
import eu.briberix.conductivesignsminecraft.utils.MiniMessagesFormatter
import eu.briberix.conductivesignsminecraft.utils.SoundManager
import net.kyori.adventure.key.Key
import net.kyori.adventure.translation.GlobalTranslator
import net.kyori.adventure.translation.TranslationStore
import org.bukkit.plugin.java.JavaPlugin
import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle

class ConductiveSigns : JavaPlugin() {
    override fun onEnable() {
        logger.info("ConductiveSigns Starting...")
        // Copies the bundled config.yml only if none exists yet, so the repositories built next
        // can read it.
        saveDefaultConfig()
        registerDependencies()
        registerTranslations()
        // Must run after registerDependencies, since registering a listener field that is still
        // uninitialised would throw.
        registerEvents()
    }

    override fun onDisable() {}

    private fun registerDependencies() {
        vaultRepository = VaultRepository(this)
        configRepository = ConfigRepository(this)
        // One BlocksRepository instance is passed to both listeners, so they work on the same set
        // of secured blocks.
        blocksRepository = BlocksRepository()
        // Built after configRepository because the formatter and the sound manager both take it.
        miniMessagesFormatter = MiniMessagesFormatter(configRepository)
        soundManager = SoundManager(configRepository)

        signInteractionListener = SignInteractionListener(
            vaultRepository,
            configRepository,
            blocksRepository,
            miniMessagesFormatter,
            soundManager,
            this
        )
        blockProtectionListener = BlockProtectionListener(
            blocksRepository
        )
    }

    private fun registerEvents() {
        server.pluginManager.registerEvents(signInteractionListener, this)
        server.pluginManager.registerEvents(blockProtectionListener, this)
    }

    private fun registerTranslations() {
        val translations: TranslationStore.StringBased<MessageFormat> =
            TranslationStore.messageFormat(Key.key("namespace:value"))
        val bundle: ResourceBundle = ResourceBundle.getBundle("translations.Bundle", Locale.US)
        // The true flag escapes single quotes in the bundle strings, so MessageFormat does not
        // treat them as quoting.
        translations.registerAll(Locale.US, bundle, true)
        // Adding the store to the global translator lets translatable components resolve these
        // keys when they are rendered.
        GlobalTranslator.translator().addSource(translations)
    }

    /**
     * Holds the shared instances, and each lateinit field throws if it is read before
     * registerDependencies assigns it.
     */
    private companion object {
        @Deprecated("To be implemented by a dependency injector")
        lateinit var vaultRepository: VaultRepository

        @Deprecated("To be implemented by a dependency injector")
        lateinit var configRepository: ConfigRepository

        @Deprecated("To be implemented by a dependency injector")
        lateinit var blocksRepository: BlocksRepository

        @Deprecated("To be implemented by a dependency injector")
        lateinit var miniMessagesFormatter: MiniMessagesFormatter

        @Deprecated("To be implemented by a dependency injector")
        lateinit var signInteractionListener: SignInteractionListener

        @Deprecated("To be implemented by a dependency injector")
        lateinit var soundManager: SoundManager

        @Deprecated("To be implemented by a dependency injector")
        lateinit var blockProtectionListener: BlockProtectionListener
    }
}
