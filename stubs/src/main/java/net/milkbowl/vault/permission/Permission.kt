// Stand-in for Vault's API (net.milkbowl.vault.permission): no permission provider is registered here.
package net.milkbowl.vault.permission

abstract class Permission
