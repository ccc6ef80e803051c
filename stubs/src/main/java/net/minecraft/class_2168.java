// Stand-in for Minecraft 1.21.1's ServerCommandSource (class_2168): who runs a command, with what rights, and where replies go.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.server.MinecraftServer;

/** A command source: a player, or the server's console when there is no entity. */
public class class_2168 implements class_2172 {
	private static final SimpleCommandExceptionType REQUIRES_PLAYER =
			new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here"));

	private final MinecraftServer server;
	private final class_1297 entity;
	private final int level;

	public class_2168(MinecraftServer server, class_1297 entity, int level) {
		this.server = server;
		this.entity = entity;
		this.level = level;
	}

	/** getPlayer: the player running the command, or null. */
	public class_3222 method_44023() {
		return entity instanceof class_3222 p ? p : null;
	}

	/** getPlayerOrThrow */
	public class_3222 method_9207() throws CommandSyntaxException {
		if (entity instanceof class_3222 p) return p;
		throw REQUIRES_PLAYER.create();
	}

	/** getServer */
	public MinecraftServer method_9211() {
		return server;
	}

	/** getEntity */
	public class_1297 method_9228() {
		return entity;
	}

	/** hasPermissionLevel */
	@Override
	public boolean method_9259(int level) {
		return this.level >= level;
	}

	/** sendMessage */
	public void method_45068(class_2561 message) {
		if (entity instanceof class_3222 p) p.method_43496(message);
		else server.console(message);
	}

	/** sendFeedback */
	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		method_45068(feedback.get());
	}

	/** sendError */
	public void method_9213(class_2561 message) {
		method_45068(message);
	}
}
