package eu.briberix.conductivesignsminecraft

import eu.briberix.conductivesignsminecraft.events.SignInteractionListener
import net.milkbowl.vault.economy.EconomyResponse
import org.bukkit.NamespacedKey
import org.bukkit.OfflinePlayer
import org.bukkit.block.Sign
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Console
import standin.MemoryEconomy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.UUID

/**
 * Each test loads the plug-in in the stand-in server as its start command does and plays the players through
 * the server's console, reading what it prints.
 */
class ConductiveSignsTest {
    /**
     * JUnit gives each test an empty folder, so a test's first start finds no config.yml.
     */
    @TempDir
    lateinit var dataFolder: File
    private lateinit var console: Console

    /** Refuses the next withdrawal or deposit when told to. */
    private val economy = object : MemoryEconomy() {
        // Holds "withdraw" or "deposit" to make the next call of that kind fail once; refuse
        // clears it after it fires.
        var refuseNext = ""

        override fun withdrawPlayer(player: OfflinePlayer, amount: Double) =
            if (refuse("withdraw")) EconomyResponse(EconomyResponse.ResponseType.FAILURE) else super.withdrawPlayer(player, amount)

        override fun depositPlayer(player: OfflinePlayer, amount: Double) =
            if (refuse("deposit")) EconomyResponse(EconomyResponse.ResponseType.FAILURE) else super.depositPlayer(player, amount)

        // Returns whether this call is the armed one and disarms it if so. For example, refuseNext
        // = "deposit" fails the next deposit while withdrawals still succeed.
        private fun refuse(call: String) = (refuseNext == call).also { if (it) refuseNext = "" }
    }

    /**
     * The config.yml on the test class path; start's replacements are made on this text.
     */
    private val bundledConfig = javaClass.classLoader.getResource("config.yml")!!.readText()

    /** Starts the server; settings given replace those of the bundled config.yml. */
    private fun start(vararg settings: Pair<String, Any>) {
        // Each key is replaced on its own line by a MULTILINE-anchored regex, so "SIGN_DELAY" to 0
        // turns the line "SIGN_DELAY: …" into "SIGN_DELAY: 0". A key that is not in the bundled
        // text is not added. With no settings nothing is written, so a file left by an earlier
        // start stays.
        if (settings.isNotEmpty()) File(dataFolder, "config.yml").writeText(settings.fold(bundledConfig) { config, (key, value) ->
            config.replace(Regex("^$key: .*$", RegexOption.MULTILINE), "$key: $value")
        })
        // A new Console means a new Server and a new plug-in instance but the same economy, so
        // balances carry over unless a join sets them again.
        console = Console(economy).apply { start(dataFolder) }
    }

    private fun run(vararg lines: String): String {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Swapping System.out captures whatever the console, players and world print; the finally
        // restores it even if a line throws.
        System.setOut(PrintStream(out, true))
        try {
            lines.forEach(console::run)
        } finally {
            System.setOut(stdout)
        }
        return out.toString()
    }

    /**
     * Sets a wall sign, then the owner writes SIGNAL, an empty second line, the price and Door.
     * The price is a string so that commas, words and out-of-range values can be tried.
     */
    private fun sign(owner: String, price: String, facing: String = "WEST", position: String = "0 64 0") =
        arrayOf("set $position OAK_WALL_SIGN $facing", "write $owner $position SIGNAL||$price|Door")

    /**
     * A paid click messages bob and then plays the pling at the sign's position 0 64 0; a refusal
     * plays the bass there instead.
     */
    private val paid = "bob <- Paid: the sign switches.\n"
    private val success = "sound minecraft:block.note_block.pling volume 1.0 pitch 1.0 at 0.0 64.0 0.0\n"
    private val failure = "sound minecraft:block.note_block.bass volume 1.0 pitch 1.0 at 0.0 64.0 0.0\n"
    private val confirm = "bob <- This sign is costly. Pay for it?\n[/confirm] [/cancel]\n"

    @Test
    fun `start writes the bundled config only when none is there and registers the listeners`() {
        start()
        val config = File(dataFolder, "config.yml")
        assertEquals(bundledConfig, config.readText())

        // A hand-written config must survive the second start untouched, and its PREFIX of PAY is
        // the text that marks a sign.
        config.writeText("PREFIX: PAY\nMAX_PRICE: 10\nCURRENCY_SYMBOL: €\nPRICE_FORMAT: <price>\n")
        start()
        assertEquals("PREFIX: PAY\nMAX_PRICE: 10\nCURRENCY_SYMBOL: €\nPRICE_FORMAT: <price>\n", config.readText())
        // In look's output, index 0 is the material and index 3 is the price line. With
        // PRICE_FORMAT <price>, 5 is shown as €5.00.
        assertEquals("  €5.00", run("join alice 0", "set 0 64 0 OAK_WALL_SIGN", "write alice 0 64 0 PAY||5|Door", "look 0 64 0").lines()[3])
    }

    @Test
    fun `a paid sign carries the formats and keeps its owner and price`() {
        start("PREFIX_FORMAT" to "<gold><prefix>", "PRICE_FORMAT" to "<green><price>")
        // The empty second line is filled with the writer's name. The price 2,50 is read with a
        // comma and shown as $2.50 under <green>, and the sign ends up waxed.
        assertEquals(
            "OAK_WALL_SIGN\n  <gold>SIGNAL\n  alice\n  <green>\$2.50\n  Door\n  waxed\n",
            run("join alice 0", *sign("alice", "2,50"), "look 0 64 0")
        )
        val data = (console.server.world.getBlockAt(0, 64, 0).state as Sign).persistentDataContainer
        // The expected namespace is the listener's qualified class name in lower case.
        fun key(name: String) = NamespacedKey(SignInteractionListener::class.qualifiedName!!.lowercase(), name)
        // The same name-based UUID that the console's join gives alice.
        val aliceId = UUID.nameUUIDFromBytes("OfflinePlayer:alice".toByteArray()).toString()
        assertEquals(listOf("alice", aliceId, "Door"), listOf("player-name", "player-id", "description").map {
            data.get(key(it), PersistentDataType.STRING)
        })
        // The price is kept as the double 2.5, not as the written text.
        assertEquals(2.5, data.get(key("price"), PersistentDataType.DOUBLE))
    }

    @Test
    fun `paying moves the price to the owner and sets the redstone block for 2 ticks`() {
        start()
        run("join alice 0", "join bob 10", *sign("alice", "2,50"))
        // bob pays 2.50 of his 10, leaving him 7.5 and alice 2.5. The redstone block appears at 2
        // 64 0, two blocks behind the west-facing sign. It still stands after one tick and is AIR
        // after the second.
        assertEquals(
            paid + success + "REDSTONE_BLOCK\nREDSTONE_BLOCK\nAIR\n7.5\n2.5\n",
            run("click bob 0 64 0", "look 2 64 0", "tick", "look 2 64 0", "tick", "look 2 64 0", "balance bob", "balance alice")
        )
    }

    @Test
    fun `a costly payment waits for the first click of confirm or cancel`() {
        // SIGN_DELAY 0 lets the same sign be clicked again at once.
        start("SIGN_DELAY" to 0)
        run("join alice 0", "join bob 1000", *sign("alice", "500"))
        // 500 of bob's 1000 counts as costly, so the click only asks. Nothing is withdrawn and no
        // block appears yet.
        assertEquals(confirm + "1000.0\nAIR\n", run("click bob 0 64 0", "balance bob", "look 2 64 0"))
        // Only the first press counts: confirm pays, and the later cancel and confirm do nothing,
        // so bob is charged once.
        assertEquals(
            paid + success + "500.0\n",
            run("press bob [/confirm]", "press bob [/cancel]", "press bob [/confirm]", "balance bob")
        )

        // Two ticks clear the redstone block so the sign can switch again.
        run("tick 2")
        // This time cancel comes first, so the later confirm is ignored and bob keeps 500.
        assertEquals(
            confirm + "bob <- Payment cancelled.\n500.0\nAIR\n",
            run("click bob 0 64 0", "press bob [/cancel]", "press bob [/confirm]", "balance bob", "look 2 64 0")
        )
        // The owner clicking their own sign switches it with no payment message.
        assertEquals(success, run("click alice 0 64 0"))
    }

    @Test
    fun `the redstone block can be neither broken nor moved while it stands`() {
        start()
        run("join alice 0", "join bob 10", *sign("alice", "1"), "click bob 0 64 0")
        // While the block stands, breaking, pushing and pulling a list that includes it (3 64 0
        // and 2 64 0) are all cancelled.
        assertEquals("cancelled\ncancelled\ncancelled\n", run("break 2 64 0", "push 2 64 0", "pull 3 64 0 2 64 0"))
        run("tick 2")
        // After two ticks the spot is air again and nothing is cancelled.
        assertEquals("moved\nmoved\nbroken\n", run("push 2 64 0", "pull 2 64 0", "break 2 64 0"))
    }

    @Test
    fun `a sign that can't be set up says why and stays plain`() {
        start()
        // Stone sits where the redstone block would go, so a sign at 0 64 0 facing WEST cannot be
        // set up.
        run("join alice 0", "set 2 64 0 STONE")
        // Each failure messages alice and leaves the text as written: the second line is not
        // filled in and the sign is not waxed. The causes are a non-numeric price, 1000,01 above
        // $1000.00, and the blocked target.
        assertEquals(
            "alice <- The price on the third line is not a number.\n" +
                "alice <- The price must be between \$0.00 and \$1000.00.\n" +
                "alice <- The block two blocks behind the sign must be air.\n" +
                "OAK_WALL_SIGN\n  SIGNAL\n  \n  5\n  Door\n  not waxed\n",
            run(*sign("alice", "five"), *sign("alice", "1000,01"), *sign("alice", "5"), "look 0 64 0")
        )
        // Text without the SIGNAL prefix, and a standing OAK_SIGN, are both left plain without any
        // message.
        assertEquals(
            "OAK_WALL_SIGN\n  SIGN\n  \n  5\n  Door\n  not waxed\nOAK_SIGN\n  SIGNAL\n  \n  5\n  Door\n  not waxed\n",
            run("set 0 64 0 OAK_WALL_SIGN", "write alice 0 64 0 SIGN||5|Door", "look 0 64 0",
                "set 0 64 0 OAK_SIGN", "write alice 0 64 0 SIGNAL||5|Door", "look 0 64 0")
        )

        // With MAX_PRICE -1, a price of 1000000 is accepted.
        start("MAX_PRICE" to -1)
        assertEquals("  \$1000000.00", run("join alice 0", *sign("alice", "1000000"), "look 0 64 0").lines()[3])
    }

    @Test
    fun `payments that fail move nothing and those that need no payment still switch`() {
        // With THRESHOLD_PERCENTAGE -1 no confirmation is asked for, so even 700 of bob's 800 is
        // paid at once.
        start("SIGN_DELAY" to 0, "THRESHOLD_PERCENTAGE" to -1)
        run("join alice 0", "join bob 600", *sign("alice", "700"))
        // bob has 600 for a 700 sign, so he gets the bass sound and no redstone block.
        assertEquals("bob <- You don't have enough money.\n" + failure + "AIR\n", run("click bob 0 64 0", "look 2 64 0"))

        economy.refuseNext = "withdraw"
        // Joining again sets bob's balance to 800.
        run("join bob 800")
        assertEquals("bob <- The payment could not be taken from your account.\n" + failure, run("click bob 0 64 0"))
        // A refused deposit returns the 700 to bob, so he has 800 again and alice 0.
        economy.refuseNext = "deposit"
        assertEquals(
            "bob <- The payment could not reach the sign's owner; your money was given back.\n" + failure + "800.0\n0.0\nAIR\n",
            run("click bob 0 64 0", "balance bob", "balance alice", "look 2 64 0")
        )

        // A left click does nothing.
        assertEquals("0.0\n", run("click bob 0 64 0 left", "balance alice"))
        // The payment now goes through: bob keeps 100 and the block is placed.
        assertEquals(paid + success + "REDSTONE_BLOCK\n100.0\n", run("click bob 0 64 0", "look 2 64 0", "balance bob"))
        // While the block still stands, the next click gets only the target message, with no
        // sound.
        assertEquals("bob <- The block two blocks behind the sign must be air.\n", run("click bob 0 64 0"))
        // After two ticks the owner's own click switches the sign for free; alice keeps her 700.
        assertEquals(success + "REDSTONE_BLOCK\n700.0\n", run("tick 2", "click alice 0 64 0", "look 2 64 0", "balance alice"))

        // With SIGN_DELAY 3000, a second click two ticks later is refused, so bob pays only once
        // and goes from 10 to 9.
        start("SIGN_DELAY" to 3000)
        run("join alice 0", "join bob 10", *sign("alice", "1"), "click bob 0 64 0", "tick 2")
        assertEquals("bob <- This sign was used a moment ago; try again shortly.\n9.0\n", run("click bob 0 64 0", "balance bob"))
    }

    @Test
    fun `the redstone block goes two blocks behind the sign for each facing`() {
        start("SIGN_DELAY" to 0)
        run("join alice 0")
        // The target is two blocks opposite the sign's facing. For example, a WEST sign at 0 64 0
        // targets 2 64 0 and a NORTH sign targets 0 64 2.
        for ((facing, target) in listOf("WEST" to "2 64 0", "NORTH" to "0 64 2", "EAST" to "-2 64 0", "SOUTH" to "0 64 -2")) {
            // Index 1 skips the success sound printed for the owner's click; the facing is given
            // as the assertion message.
            assertEquals("REDSTONE_BLOCK", run(*sign("alice", "1", facing), "click alice 0 64 0", "look $target").lines()[1], facing)
            // Two ticks clear the block before the next facing is tried.
            run("tick 2")
        }
    }
}
