// Stand-in for Minecraft 1.21.1's SyncedClientOptions (class_8791): the settings a player's client reports.
package net.minecraft;

/** The client's language code (comp_1951), such as en_us. */
public record class_8791(String comp_1951) {
}
