// Stand-in for the server's part of Adventure's click callbacks: each callback is kept under an id that its
// click event carries, and runs when a player presses that text (see Console's press).
package standin

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.event.ClickCallback
import net.kyori.adventure.text.event.ClickEvent

class CallbackProvider : ClickCallback.Provider {
    override fun create(callback: ClickCallback<Audience>, options: ClickCallback.Options): ClickEvent {
        callbacks += callback
        return ClickEvent.runCommand(COMMAND + (callbacks.size - 1))
    }

    companion object {
        const val COMMAND = "/callback "
        val callbacks = mutableListOf<ClickCallback<Audience>>()
    }
}
