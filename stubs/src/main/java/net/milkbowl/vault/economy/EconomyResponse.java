/** Stand-in for the Vault API, which no registry here serves. */
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
