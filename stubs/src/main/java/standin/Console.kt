// Stand-in for a Paper server: loads the plug-in as a server does and reads one player action a line from
// standard input (see README.md).
package standin

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.TextComponent
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.minimessage.MiniMessage
import net.milkbowl.vault.economy.Economy
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.block.BlockFace
import org.bukkit.block.Sign
import org.bukkit.block.Stored
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPistonExtendEvent
import org.bukkit.event.block.BlockPistonRetractEvent
import org.bukkit.event.block.SignChangeEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.UUID

fun main() {
    System.setProperty("java.util.logging.SimpleFormatter.format", "[%3\$s] %5\$s%6\$s%n")
    val console = Console()
    console.start(File("plugins/ConductiveSigns"))
    generateSequence(::readLine).forEach(console::run)
    console.plugin.onDisable()
}

class Console(private val economy: MemoryEconomy = MemoryEconomy()) {
    val server = Server()
    lateinit var plugin: JavaPlugin

    /** Registers the economy (the plug-in depends on Vault), then creates plugin.yml's main class and enables it. */
    fun start(dataFolder: File) {
        server.servicesManager.register(Economy::class.java, economy)
        val description: Map<String, Any> = javaClass.classLoader.getResourceAsStream("plugin.yml")!!.use { Yaml().load(it) }
        // Paper's JavaPlugin constructor throws unless the class was loaded by a plug-in class
        // loader. Here the main class comes from the console's own class loader.
        plugin = Class.forName(description["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.server = server
        plugin.dataFolder = dataFolder
        plugin.onEnable()
    }

    /**
     * Time moves only on a tick line, unlike Paper, whose ticks run on their own about twenty
     * times a second.
     */
    fun run(line: String) {
        val words = line.trim().split(Regex("\\s+"))
        fun word(i: Int) = words.getOrNull(i) ?: error("${words[0]}: too few words")
        fun number(i: Int) = word(i).toIntOrNull() ?: error("not a number: ${word(i)}")
        fun block(i: Int) = server.world.getBlockAt(number(i), number(i + 1), number(i + 2))
        fun player(i: Int) = server.players[word(i)] ?: error("${word(i)} has not joined")
        fun rest(i: Int) = line.trim().split(Regex("\\s+"), i + 1).getOrElse(i) { "" }
        fun blocks() = (1 until words.size step 3).map(::block)
        fun print(cancelled: Boolean, done: String) = println(if (cancelled) "cancelled" else done)
        try {
            when (words[0]) {
                "" -> {}
                "join" -> Player(word(1), UUID.nameUUIDFromBytes("OfflinePlayer:${word(1)}".toByteArray())).let {
                    server.players[it.name] = it
                    economy.balances[it.uniqueId] = word(2).toDoubleOrNull() ?: error("not a number: ${word(2)}")
                }
                "set" -> {
                    val material = Material.entries.find { it.name == word(4) } ?: error("unknown material: ${word(4)}")
                    val facing = words.getOrNull(5)?.let { f -> BlockFace.entries.find { it.name == f } ?: error("unknown facing: $f") }
                    server.world.put(number(1), number(2), number(3), Stored(material, facing ?: BlockFace.NORTH))
                }
                "write" -> {
                    val block = block(2)
                    if (block.state !is Sign) error("no sign at ${words.subList(2, 5).joinToString(" ")}")
                    val text = rest(5).split("|")
                    val event = SignChangeEvent(block, player(1), MutableList(4) { Component.text(text.getOrElse(it) { "" }) })
                    server.pluginManager.callEvent(event)
                    // The event's lines are stored whatever the listeners did, since this event
                    // cannot be cancelled. Paper leaves the sign's text unchanged when a
                    // SignChangeEvent is cancelled.
                    server.world.stored(number(2), number(3), number(4)).lines = event.lines()
                }
                "click" -> server.pluginManager.callEvent(
                    PlayerInteractEvent(player(1), if (words.getOrNull(5) == "left") Action.LEFT_CLICK_BLOCK else Action.RIGHT_CLICK_BLOCK, block(2))
                )
                "press" -> {
                    val player = player(1)
                    val text = rest(2)
                    val click = player.messages.asReversed().flatMap(::clickable).find { it.content() == text }?.clickEvent()
                        ?: error("no clickable $text in ${player.name}'s messages")
                    val command = (click.payload() as ClickEvent.Payload.Text).value()
                    CallbackProvider.callbacks[command.removePrefix(CallbackProvider.COMMAND).toInt()].accept(player)
                }
                "break" -> {
                    val event = BlockBreakEvent(block(1))
                    server.pluginManager.callEvent(event)
                    if (!event.isCancelled) event.block.type = Material.AIR
                    print(event.isCancelled, "broken")
                }
                "push" -> BlockPistonExtendEvent(blocks()).let { server.pluginManager.callEvent(it); print(it.isCancelled, "moved") }
                "pull" -> BlockPistonRetractEvent(blocks()).let { server.pluginManager.callEvent(it); print(it.isCancelled, "moved") }
                "tick" -> repeat(if (words.size > 1) number(1) else 1) { server.scheduler.tick() }
                "look" -> look(number(1), number(2), number(3))
                "balance" -> println(economy.getBalance(player(1)))
                else -> error("unknown action: ${words[0]}")
            }
        } catch (e: IllegalStateException) {
            println(e.message)
        }
    }

    private fun clickable(component: Component): List<TextComponent> =
        listOfNotNull(component as? TextComponent).filter { it.clickEvent() != null } + component.children().flatMap(::clickable)

    private fun look(x: Int, y: Int, z: Int) {
        val block = server.world.getBlockAt(x, y, z)
        println(block.type)
        val sign = block.state as? Sign ?: return
        server.world.stored(x, y, z).lines.forEach { println("  " + MiniMessage.miniMessage().serialize(it)) }
        println(if (sign.isWaxed) "  waxed" else "  not waxed")
    }
}
