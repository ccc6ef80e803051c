// Stand-in for Minecraft 1.21.1's MinecraftClient (class_310): the player's own client, run in the server's JVM with no window.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.impl.networking.LocalClient;
import net.minecraft.server.MinecraftServer;

/**
 * The client of the server's one player. Its screen is 427 by 240 (a window of 854 by 480 at GUI
 * scale 2); keys, clicks and scrolls come from the host. After each server tick it ticks
 * (END_CLIENT_TICK) and draws a frame: the open screen, and the living things within 64 blocks of
 * the player, whose renderers draw only their feature layers. Nothing is shown: each frame is
 * recorded, and when the server echoes, the screen's text and the layers drawn on entities are
 * printed whenever they change.
 */
public class class_310 {
	private static class_310 instance;

	public final class_315 field_1690 = new class_315();
	public class_638 field_1687;
	public class_437 field_1755;
	private final class_1060 textures = new class_1060();
	private final class_1144 sounds = new class_1144();
	private final class_9443 mapDecorations = new class_9443();
	private final class_898 entityRenderers = new class_898();
	private final boolean echo;
	private double mouseX, mouseY;
	private class_332 frame = new class_332();
	private Map<class_1309, List<class_1921>> layers = Map.of();
	private String shownText = "", shownLayers = "";

	/** Joins the server as its player, makes the entity renderers, and ticks with the server until it stops. */
	public class_310(MinecraftServer server) {
		instance = this;
		echo = server.echo();
		LocalClient.connect(server.player());
		field_1687 = new class_638(server.player().method_51469());
		entityRenderers.reload();
		ServerTickEvents.END_SERVER_TICK.register(s -> {
			if (s == server) tick();
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(s -> {
			if (s == server) LocalClient.disconnect();
		});
	}

	/** getInstance */
	public static class_310 method_1551() {
		return instance;
	}

	/** setScreen: the old screen is removed; the new one, if any, is laid out for the window. */
	public void method_1507(class_437 screen) {
		if (field_1755 != null) field_1755.method_25432();
		field_1755 = screen;
		if (screen != null) screen.method_25423(this, 427, 240);
	}

	/** getTextureManager */
	public class_1060 method_1531() {
		return textures;
	}

	/** getSoundManager */
	public class_1144 method_1483() {
		return sounds;
	}

	/** getMapDecorationsAtlasManager */
	public class_9443 method_58476() {
		return mapDecorations;
	}

	/** A key pressed (its key code): to the open screen, else to the key binding on that key. */
	public void key(int code) {
		if (field_1755 != null) field_1755.method_25404(code, 0, 0);
		else class_304.pressed(code);
	}

	/** The mouse moved to x, y, where the open screen is drawn once, then the left button pressed and released there. */
	public void click(double x, double y) {
		mouseX = x;
		mouseY = y;
		if (field_1755 != null) field_1755.method_25394(new class_332(), (int) x, (int) y, 0f);
		if (field_1755 != null) field_1755.method_25402(x, y, 0);
		if (field_1755 != null) field_1755.method_25406(x, y, 0);
	}

	/** The wheel turned at x, y on the open screen, up when positive; the mouse stays there. */
	public void scroll(double x, double y, double amount) {
		mouseX = x;
		mouseY = y;
		if (field_1755 != null) field_1755.method_25401(x, y, 0, amount);
	}

	/** The host's client actions: key <letter, digit or esc>, click <x> <y>, scroll <x> <y> <amount>; null for others. */
	public String input(String[] a) {
		switch (a[0].toLowerCase(Locale.ROOT)) {
			case "key" -> key(a[1].equalsIgnoreCase("esc") ? 256 : Character.toUpperCase(a[1].codePointAt(0)));
			case "click" -> click(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
			case "scroll" -> scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
			default -> {
				return null;
			}
		}
		return "[client] " + String.join(" ", a);
	}

	/** One tick, then a frame. */
	public void tick() {
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
		class_332 context = new class_332();
		if (field_1755 != null) field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0f);
		frame = context;
		Map<class_1309, List<class_1921>> drawn = new LinkedHashMap<>();
		class_3222 player = LocalClient.player();
		if (player != null) {
			for (class_1309 e : player.method_51469().method_8390(class_1309.class, player.method_5829().method_1014(64), m -> m != player && m.method_5805())) {
				class_4597.class_4598 buffers = new class_4597.class_4598();
				entityRenderers.method_3954(e, e.method_23317() - player.method_23317(), e.method_23318() - player.method_23318(),
						e.method_23321() - player.method_23321(), e.method_36454(), 0f, new class_4587(), buffers, 0xF000F0);
				for (class_1921 layer : buffers.drawn()) textures.method_4619(layer.texture());
				if (!buffers.drawn().isEmpty()) drawn.put(e, buffers.drawn());
			}
		}
		layers = drawn;
		if (echo) print();
	}

	/** The last frame's drawing of the screen. */
	public class_332 frame() {
		return frame;
	}

	/** The layers drawn on each entity in the last frame. */
	public Map<class_1309, List<class_1921>> layers() {
		return layers;
	}

	private void print() {
		String text = field_1755 == null ? "" : field_1755.getClass().getSimpleName() + "\n" + frame.text();
		if (!text.equals(shownText)) System.out.println(text.isEmpty() ? "[screen] closed" : "[screen] " + text);
		shownText = text;
		String drawn = layers.entrySet().stream().map(e -> "[render] " + e.getKey().method_5477().getString() + " #" + e.getKey().method_5628() + ": "
				+ e.getValue().stream().map(l -> l.texture() + (textures.method_4619(l.texture()) == null ? " (missing)" : ""))
						.collect(Collectors.joining(", "))).collect(Collectors.joining("\n"));
		if (!drawn.equals(shownLayers)) System.out.println(drawn.isEmpty() ? "[render] no layers drawn" : drawn);
		shownLayers = drawn;
	}
}
