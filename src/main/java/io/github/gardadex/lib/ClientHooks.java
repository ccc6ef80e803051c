package io.github.gardadex.lib;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_304;
import net.minecraft.class_3887;
import net.minecraft.class_922;

/** The client's hooks: key bindings and feature layers on living entities. Touched only on a client. */
public final class ClientHooks {
	private ClientHooks() {}

	/** Registers the binding, so it shows in the controls, and runs onPress once for each press, at the end of a client tick. */
	public static void key(class_304 binding, Runnable onPress) {
		KeyBindingHelper.registerKeyBinding(binding);
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			while (binding.method_1436()) onPress.run();
		});
	}

	/** Adds the layer that factory makes for each living entity renderer, where it makes one. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void livingLayer(Function<class_922<?, ?>, class_3887<?, ?>> factory) {
		LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
			class_3887<?, ?> layer = factory.apply(renderer);
			if (layer != null) helper.register((class_3887) layer);
		});
	}
}
