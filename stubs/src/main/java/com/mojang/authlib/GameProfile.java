// Stand-in for Mojang authlib's GameProfile (com.mojang:authlib, not served here): who a player is.
package com.mojang.authlib;

import java.util.UUID;

/** A player's id and name. */
public class GameProfile {
	private final UUID id;
	private final String name;

	public GameProfile(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
