// Stand-in for Minecraft 1.21.1's ServerPlayerEntity (class_3222): a player on the server; what it is sent is printed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

/**
 * A player. There is no client: every line the player receives (chat, action bar, titles, boss
 * bars) is kept in {@link #received} and, when the server echoes, printed, one line each. A dead
 * player drops its inventory (unless keepInventory) and comes back at the spawn a second later.
 */
public class class_3222 extends class_1657 {
	/** server */
	public final MinecraftServer field_13995;
	/** networkHandler */
	public final class_3244 field_13987;
	/** interactionManager */
	public final class_3225 field_13974;
	/** What the player received, one line each, oldest first. */
	public final List<String> received = new ArrayList<>();
	private class_8791 clientOptions = new class_8791("en_us");

	public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
		super(world, profile);
		this.field_13995 = server;
		this.field_13987 = new class_3244(this);
		this.field_13974 = new class_3225(this);
	}

	/** With its hunger never showing, a living player heals a point every four seconds. */
	@Override
	public void method_5773() {
		super.method_5773();
		if (method_5805() && field_6012 % 80 == 0) heal(1.0f);
	}

	/** Takes a line the player is sent. */
	public void receive(String line) {
		received.add(line);
		if (field_13995.echo()) System.out.println(line);
	}

	@Override
	public void method_43496(class_2561 message) {
		receive("[chat] " + message.getString());
	}

	@Override
	public void method_7353(class_2561 message, boolean overlay) {
		receive((overlay ? "[actionbar] " : "[chat] ") + message.getString());
	}

	/** getServerWorld */
	public class_3218 method_51469() {
		return (class_3218) world;
	}

	/** getChunkFilter: the chunks within the view distance around the player. */
	public class_8603 method_52372() {
		return new class_8603(method_31477() >> 4, method_31479() >> 4, field_13995.method_3760().method_14568());
	}

	/** getClientOptions */
	public class_8791 method_53823() {
		return clientOptions;
	}

	public void setClientOptions(class_8791 options) {
		clientOptions = options;
	}

	@Override
	public boolean method_7337() {
		return field_13974.getGameMode() == class_1934.field_9220;
	}

	@Override
	public boolean method_7325() {
		return field_13974.getGameMode() == class_1934.field_9219;
	}

	/** Creative and spectating players take no hits but the kill. */
	@Override
	protected boolean isInvulnerableTo(class_1282 source) {
		if (super.isInvulnerableTo(source)) return true;
		return (method_7337() || method_7325()) && !source.method_49708(class_8111.GENERIC_KILL);
	}

	/** getCommandSource */
	public class_2168 method_5671() {
		return new class_2168(field_13995, this, field_13995.method_3760().permissionLevel(this));
	}

	@Override
	public void method_6078(class_1282 source) {
		if (isDead()) return;
		class_1297 killer = source.method_5529();
		String message = method_5477().getString() + (killer != null ? " was slain by " + killer.method_5477().getString() : " died");
		for (class_3222 p : field_13995.method_3760().method_14571()) p.method_43496(class_2561.method_43470(message));
		super.method_6078(source);
	}

	@Override
	protected void drop(class_1282 source) {
		if (!world.method_8450().method_8355(class_1928.field_19389)) dropInventory();
	}

	/** Back at the spawn with full health. */
	@Override
	protected void afterDeath() {
		revive();
		class_2338 spawn = world.method_43126();
		method_5859(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
		receive("[respawn] " + spawn.method_23854());
	}
}
