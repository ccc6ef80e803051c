package io.github.gardadex.lib;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

/** Server-side game events, each handed to the mod's handler. */
public final class ServerEvents {
	/** The onDamage handlers, in order; the lib's mixin runs them through {@link #damage}. */
	private static final List<Damage> DAMAGE = new CopyOnWriteArrayList<>();

	private ServerEvents() {}

	/** At the end of every server tick. */
	public static void onTick(Consumer<MinecraftServer> handler) {
		ServerTickEvents.END_SERVER_TICK.register(handler::accept);
	}

	/** Once the server has stopped. */
	public static void onStopped(Consumer<MinecraftServer> handler) {
		ServerLifecycleEvents.SERVER_STOPPED.register(handler::accept);
	}

	/** When an entity enters a server world; a false answer discards it. */
	public static void onEntityLoad(BiPredicate<class_1297, class_3218> handler) {
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
			if (!handler.test(entity, world)) entity.method_31472();
		});
	}

	/** After a living entity has died on the server. */
	public static void onDeath(BiConsumer<class_1309, class_1282> handler) {
		ServerLivingEntityEvents.AFTER_DEATH.register(handler::accept);
	}

	/** Before a hit lands; a true answer ignores it. */
	public static void onIgnoreDamage(IgnoreDamage handler) {
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((target, source, amount) -> !handler.ignore(target, source, amount));
	}

	/** For every hit that is not ignored, before armour: the answer is the damage to deal. */
	public static void onDamage(Damage handler) {
		DAMAGE.add(handler);
	}

	/** Runs the onDamage handlers in turn, each on the amount the one before returned. */
	public static float damage(class_1309 target, class_1282 source, float amount) {
		for (Damage handler : DAMAGE) amount = handler.damage(target, source, amount);
		return amount;
	}

	/** When a player uses the item in a hand; a true answer consumes the use, false lets the item act. */
	public static void onUseItem(UseItem handler) {
		UseItemCallback.EVENT.register((player, world, hand) -> {
			class_1799 stack = player.method_5998(hand);
			if (world.field_9236 || !(player instanceof class_3222 p)) return class_1271.method_22430(stack);
			return handler.use(p, hand, stack) ? class_1271.method_22427(stack) : class_1271.method_22430(stack);
		});
	}

	/** When the server builds its commands. */
	public static void onRegisterCommands(RegisterCommands handler) {
		CommandRegistrationCallback.EVENT.register(handler::register);
	}

	@FunctionalInterface
	public interface IgnoreDamage {
		boolean ignore(class_1309 target, class_1282 source, float amount);
	}

	@FunctionalInterface
	public interface Damage {
		float damage(class_1309 target, class_1282 source, float amount);
	}

	@FunctionalInterface
	public interface UseItem {
		boolean use(class_3222 player, class_1268 hand, class_1799 stack);
	}

	@FunctionalInterface
	public interface RegisterCommands {
		void register(CommandDispatcher<class_2168> dispatcher, class_7157 context, class_2170.class_5364 selection);
	}
}
