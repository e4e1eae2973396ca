/*
 * Turns wall signs into paid redstone switches. When a sign's first line matches the configured
 * prefix and its third line holds a valid price, the sign is reformatted, waxed and tagged in its
 * persistent data with its creator's name, id, description and price. A later right-click reads
 * those tags back, enforces a per-sign cooldown and may ask for confirmation. It then moves the
 * price from the clicker to the owner through the Vault repository and on success places a
 * redstone block two blocks behind the sign for a few ticks. Both handlers find that spot with the
 * same facing rule and refuse to act while it is not air.
 */
package eu.briberix.conductivesignsminecraft.events

import eu.briberix.conductivesignsminecraft.repositories.BlocksRepository
import eu.briberix.conductivesignsminecraft.repositories.ConfigRepository
import eu.briberix.conductivesignsminecraft.repositories.VaultRepository
import eu.briberix.conductivesignsminecraft.utils.MiniMessagesFormatter
import eu.briberix.conductivesignsminecraft.utils.SoundManager

import java.time.Instant
import java.util.UUID

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.TextComponent
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.format.NamedTextColor

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.OfflinePlayer
import org.bukkit.Tag
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.block.Sign
import org.bukkit.block.data.type.WallSign
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.SignChangeEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.java.JavaPlugin

/**
 * Prefix and currency symbol are read once at construction, so later config changes to them are
 * not seen by an instance, while price limits, delay and threshold are read again on each call.
 */
@Suppress("UnstableApiUsage")
class SignInteractionListener(
    private val vaultRepository: VaultRepository,
    private val configRepository: ConfigRepository,
    private val blocksRepository: BlocksRepository,
    private val miniMessagesFormatter: MiniMessagesFormatter,
    private val soundManager: SoundManager,
    private val plugin: JavaPlugin,
) : Listener {
    private val scheduler = plugin.server.scheduler
    private val prefix: String = configRepository.getPrefix()
    private val unitSymbol: String = configRepository.getCurrencySymbol()

    /**
     * The key namespace is the lowercased fully qualified class name, so moving or renaming this
     * class changes every key below, and data already stored on signs would no longer be found.
     */
    private val namespace: String = this::class.qualifiedName.toString().lowercase()
    private val playerNameKey: NamespacedKey = NamespacedKey(namespace, "player-name")
    private val playerIdKey: NamespacedKey = NamespacedKey(namespace, "player-id")
    private val descriptionKey: NamespacedKey =
        NamespacedKey(namespace, "description")
    private val priceKey: NamespacedKey = NamespacedKey(namespace, "price")
    private val lastInteractionDateTimeKey: NamespacedKey = NamespacedKey(namespace, "last-interaction-date-time")

    @EventHandler
    fun onSignChange(event: SignChangeEvent) {
        // Each line is cast to TextComponent so its plain content can be compared; line one must
        // equal the prefix text exactly.
        val signLines = event.lines().map { it as TextComponent }

        if (signLines[0].content() != prefix) return

        val block = event.block

        // Only wall signs qualify, since the redstone target is derived from the WallSign facing.
        if (!isWallSign(block)) return

        val signState = event.block.state as Sign
        val wallSign = signState.blockData as WallSign

        val playerName = event.player.name
        val playerId = event.player.uniqueId.toString()
        // Line three is the price, so "2,50" becomes 2.5; line four is kept as typed for the
        // description.
        val price = signLines[2].content().toNormalizedDouble()
        val description = signLines[3].content()

        if (price == null) {
            event.player.sendMessage(Component.translatable("empty_price"))
            return
        }

        // With min 1 and max 100, a price of 150 is rejected and the message shows both bounds
        // with two decimals and the currency symbol.
        if (!price.isValidPrice()) {
            event.player.sendMessage(
                Component.translatable(
                    "price_range_error",
                    Component.text(String.format("%s%.2f", unitSymbol, configRepository.getMinPrice())),
                    Component.text(String.format("%s%.2f", unitSymbol, configRepository.getMaxPrice()))
                )
            )
            return
        }

        val facing: BlockFace = wallSign.facing
        val location = signState.location
        // If the target is not air, the sign is left unformatted and untagged.
        val redstoneLocation = getRedstoneBlockLocation(facing, location)

        if (redstoneLocation.isBlocked()) {
            event.player.sendMessage(Component.translatable("block_obstructed"))
            return
        }

        // Replacing the event lines means the sign shows the formatted text instead of the raw
        // input.
        event.line(0, miniMessagesFormatter.getFormattedPrefix())
        event.line(1, miniMessagesFormatter.getFormattedPlayerName(playerName))
        event.line(2, miniMessagesFormatter.getFormattedPrice(String.format("%s%.2f", unitSymbol, price)))
        event.line(3, miniMessagesFormatter.getFormattedDescription(description))

        val sign = event.block.state as Sign
        // Waxing stops players from editing the text, so the shown text and the stored tags stay
        // in step.
        sign.isWaxed = true

        // onPlayerInteractEvent reads these tags; the owner name tag is what separates a shop sign
        // from an ordinary one.
        sign.persistentDataContainer.set(playerNameKey, PersistentDataType.STRING, playerName)
        sign.persistentDataContainer.set(playerIdKey, PersistentDataType.STRING, playerId)
        sign.persistentDataContainer.set(descriptionKey, PersistentDataType.STRING, description)
        sign.persistentDataContainer.set(priceKey, PersistentDataType.DOUBLE, price)

        // update() writes the waxed flag and the tags back to the block; without it they would
        // stay only on this state copy.
        sign.update()
    }

    @EventHandler
    fun onPlayerInteractEvent(event: PlayerInteractEvent) {
        val clickedBlock = event.clickedBlock ?: return
        if (!isWallSign(clickedBlock)) return

        val signState = clickedBlock.state as Sign
        val wallSign = clickedBlock.state.blockData as WallSign
        val dataContainer = signState.persistentDataContainer

        val playerName: String? = dataContainer.get(playerNameKey, PersistentDataType.STRING)
        val playerId: String? = dataContainer.get(playerIdKey, PersistentDataType.STRING)
        val price: Double? = dataContainer.get(priceKey, PersistentDataType.DOUBLE)
        val lastInteractionDateTime: Long? = dataContainer.get(lastInteractionDateTimeKey, PersistentDataType.LONG)

        // Signs without an owner name tag are ignored, and left clicks never trigger a payment.
        if (playerName.isNullOrEmpty()) return
        if (event.action.isLeftClick) return

        // Timestamps are whole epoch seconds, so the cooldown works in one-second steps.
        val currentEpochTime = Instant.now().epochSecond

        if (lastInteractionDateTime != null) {
            // The delay is divided by 1000 to compare it with seconds; with a last click at 100, a
            // delay of 3000 and a click at 102, the gap 2 is below 3 and the click is refused.
            if (currentEpochTime - lastInteractionDateTime < (configRepository.getSignDelay() / 1000)) {
                event.player.sendMessage(Component.translatable("rate_limit_exceeded"))
                return
            }
        }

        // The timestamp is saved before the price and obstruction checks, so even a refused click
        // restarts the cooldown.
        signState.persistentDataContainer.set(lastInteractionDateTimeKey, PersistentDataType.LONG, currentEpochTime)
        signState.update()

        // The price is checked against the current limits, so a sign made under older limits can
        // stop working.
        if (price == null || !(price.isValidPrice())) {
            event.player.sendMessage(
                Component.translatable(
                    "price_range_error",
                    Component.text(String.format("%s%.2f", unitSymbol, configRepository.getMinPrice())),
                    Component.text(String.format("%s%.2f", unitSymbol, configRepository.getMaxPrice()))
                )
            )
            return
        }

        val facing: BlockFace = wallSign.facing
        val location = signState.location
        val redstoneLocation = getRedstoneBlockLocation(facing, location)

        // Built from the stored UUID string, so the owner need not be online to be paid.
        val signOwner = Bukkit.getOfflinePlayer(UUID.fromString(playerId))

        if (redstoneLocation.isBlocked()) {
            event.player.sendMessage(Component.translatable("block_obstructed"))
            return
        }

        val percThreshold = configRepository.getPriceThresholdPercentage()
        // With a max price of 1000 and a threshold of 50, prices of 500 or more ask for
        // confirmation. A threshold of -1, or a max price of -1 (no upper limit), turns confirmation off.
        val priceThreshold = configRepository.getMaxPrice() / 100 * percThreshold
        // Threshold 50 and max 1000 give 500, so a price of 499.99 pays at once; the clicker must
        // also differ from the sign owner.
        val needsConfirmation = percThreshold != -1.0 && configRepository.getMaxPrice() != -1.0 &&
            price >= priceThreshold && event.player != signOwner

        // Here payment and pulse move into the callback and run only when the player clicks, not
        // during this event.
        if (needsConfirmation) {
            confirmationDialog(
                event.player,
                Component.translatable("confirm_transaction"),
                {
                    // The target may have been filled while the dialog was open.
                    if (redstoneLocation.isBlocked()) {
                        event.player.sendMessage(Component.translatable("block_obstructed"))
                        return@confirmationDialog
                    }

                    val signActivated =
                        handleTransaction(event.player, signOwner, price, {
                            redstoneLocation.setBlockForDuration(Material.REDSTONE_BLOCK, 2)
                        })

                    val soundEvent =
                        if (signActivated) SoundManager.SoundEvent.SUCCESS
                        else SoundManager.SoundEvent.FAILURE

                    soundManager.playSound(soundEvent, signState.location)
                },
                {
                    event.player.sendMessage(
                        Component.translatable("payment_cancelled", NamedTextColor.RED)
                    )
                }
            )
        } else {
            // Same transaction path as the confirmed branch, but run at once; the sound reflects
            // whether the pulse fired.
            val signActivated =
                handleTransaction(event.player, signOwner, price, {
                    redstoneLocation.setBlockForDuration(Material.REDSTONE_BLOCK, 2)
                })

            val soundEvent =
                if (signActivated) SoundManager.SoundEvent.SUCCESS
                else SoundManager.SoundEvent.FAILURE

            soundManager.playSound(soundEvent, signState.location)
        }
    }

    /**
     * Sends a message with two clickable callbacks; onConfirm or onDeny runs through Adventure's
     * click callback when the player clicks.
     */
    private fun confirmationDialog(
        player: Player,
        message: Component,
        onConfirm: () -> Unit,
        onDeny: () -> Unit,
    ) {
        // Both callbacks share this flag through the closure, so whichever button is clicked first
        // wins and any later click on either does nothing.
        var confirmationPending = true
        player.sendMessage(
            message
                .appendNewline()
                .append(Component.text("[/confirm]", NamedTextColor.GREEN).clickEvent(
                    ClickEvent.callback {
                        if (confirmationPending) {
                            confirmationPending = false
                            onConfirm()
                        }
                    }))
                .appendSpace()
                .append(Component.text("[/cancel]", NamedTextColor.RED).clickEvent(
                    ClickEvent.callback {
                        if (confirmationPending) {
                            confirmationPending = false
                            onDeny()
                        }
                    }))
        )
    }
    
    /**
     * Takes a comma as the decimal mark: "3,5" gives 3.5, while "1,000.5" becomes "1.000.5" and
     * yields null, as does empty text.
     */
    private fun String.toNormalizedDouble(): Double? {
        return replace(",", ".").toDoubleOrNull()
    }
    
    /**
     * A max price of -1 means no upper bound; with min 1 and max -1, 5000 is valid but 0.5 is not.
     */
    private fun Double.isValidPrice(): Boolean {
        if (configRepository.getMaxPrice() == -1.0) {
            return this >= configRepository.getMinPrice()
        }
        return this >= configRepository.getMinPrice() && this <= configRepository.getMaxPrice()
    }

    /**
     * Returns true when the redstone pulse should fire; onSuccess runs only after the money has
     * moved, or at once when the clicker owns the sign.
     */
    private fun handleTransaction(debtor: Player, creditor: OfflinePlayer, amount: Double, onSuccess: () -> Unit): Boolean {
        // If same player, activate without transfer
        if (debtor == creditor) {
            onSuccess()
            return true
        }

        // Check sufficient funds
        val debtorFunds = vaultRepository.getBalance(debtor)
        // The balance is checked first so a shortfall is reported before any account is touched.
        if (debtorFunds < amount) {
            debtor.sendMessage(Component.translatable("insufficient_funds"))
            return false
        }

        // Withdraw from debtor
        val isWithdrawSuccessful = vaultRepository.withdraw(debtor, amount)
        if (!isWithdrawSuccessful) {
            debtor.sendMessage(Component.translatable("withdraw_error"))
            return false
        }

        // Deposit to creditor
        val isDepositSuccessful = vaultRepository.deposit(creditor, amount)
        // If the owner cannot be credited, the amount is deposited back to the clicker and the
        // activation fails.
        if (!isDepositSuccessful) {
            // Rollback withdrawal if deposit fails
            vaultRepository.deposit(debtor, amount)
            debtor.sendMessage(Component.translatable("deposit_error"))
            return false
        }

        debtor.sendMessage(Component.translatable("activation_successful"))
        onSuccess()
        return true
    }

    /**
     * The location is registered before the block changes and unregistered after air is restored,
     * so the repository holds it while the redstone block exists; 2 ticks is a tenth of a second
     * at the usual 20 ticks per second.
     */
    private fun Location.setBlockForDuration(material: Material = Material.REDSTONE_BLOCK, ticks: Long = 2) {
        blocksRepository.addBlock(this)
        this.block.type = material
        // The reset runs on the main server thread after the given ticks and always sets air,
        // whatever is there by then.
        scheduler.runTaskLater(plugin, Runnable {
            this.block.type = Material.AIR
            blocksRepository.removeBlock(this)
        }, ticks)
    }

    /**
     * Anything but air counts as blocked, including a redstone block from a pulse still running.
     */
    private fun Location.isBlocked(): Boolean {
        return this.block.type != Material.AIR
    }

    /**
     * Gives the spot two blocks behind the sign, past the block it hangs on: a sign at x 10 facing
     * west yields x 12. add and subtract change the given Location in place and return it. Any
     * face other than the four horizontal ones falls back to the sign's own spot.
     */
    private fun getRedstoneBlockLocation(
        facingDirection: BlockFace,
        signLocation: Location,
    ): Location {
        return when (facingDirection) {
            BlockFace.WEST -> signLocation.add(2.0, 0.0, 0.0)
            BlockFace.NORTH -> signLocation.add(0.0, 0.0, 2.0)
            BlockFace.EAST -> signLocation.subtract(2.0, 0.0, 0.0)
            BlockFace.SOUTH -> signLocation.subtract(0.0, 0.0, 2.0)
            else -> signLocation
        }
    }

    /**
     * The WALL_SIGNS tag covers wall signs of every wood type; standing signs are not in it.
     */
    private fun isWallSign(block: Block): Boolean {
        return Tag.WALL_SIGNS.isTagged(block.type)
    }
}
