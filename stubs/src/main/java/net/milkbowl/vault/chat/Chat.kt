// Stand-in for Vault's API (net.milkbowl.vault.chat): no chat provider is registered here.
package net.milkbowl.vault.chat

abstract class Chat
