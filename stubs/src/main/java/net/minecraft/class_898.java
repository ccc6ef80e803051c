// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher (class_898): the renderer of each kind of living entity.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

/** Renders entities, each with the renderer of its type. */
public class class_898 {
	/** The model of each living type, by type id. */
	private static final Map<String, Supplier<class_583<?>>> MODELS = new LinkedHashMap<>();

	static {
		for (String id : new String[] {"zombie", "husk", "drowned", "player"}) MODELS.put(id, class_572::new);
		MODELS.put("zombie_villager", class_619::new);
		for (String id : new String[] {"skeleton", "stray", "bogged", "wither_skeleton"}) MODELS.put(id, class_606::new);
		for (String id : new String[] {"piglin", "piglin_brute", "zombified_piglin"}) MODELS.put(id, class_4840::new);
		for (String id : new String[] {"vindicator", "pillager", "evoker"}) MODELS.put(id, class_575::new);
		MODELS.put("witch", class_622::new);
		for (String id : new String[] {"spider", "cave_spider"}) MODELS.put(id, class_611::new);
		for (String id : new String[] {"creeper", "wolf", "cat", "ocelot"}) MODELS.put(id, () -> new class_583<>() {});
	}

	private final Map<class_1299<?>, class_922<?, ?>> renderers = new HashMap<>();

	/**
	 * Makes the renderers, as the game does when its resources load; for each living one, Fabric API
	 * then lets mods add their feature layers.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	void reload() {
		renderers.clear();
		class_5617.class_5618 context = new class_5617.class_5618();
		MODELS.forEach((id, model) -> class_1299.method_5898("minecraft:" + id).ifPresent(type -> {
			class_922 renderer = new class_922<>(context, (class_583) model.get(), 0.5f);
			renderers.put(type, renderer);
			LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers((class_1299) type, renderer,
					new LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper() {
						@Override
						public <T extends class_1309> void register(class_3887<T, ? extends class_583<T>> feature) {
							renderer.method_4046(feature);
						}
					}, context);
		}));
	}

	/** render: the entity, at x, y, z from the camera, if its type has a renderer. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
			class_4587 matrices, class_4597 vertexConsumers, int light) {
		class_922 renderer = renderers.get(entity.method_5864());
		if (renderer == null) return;
		matrices.method_22903();
		matrices.method_46416((float) x, (float) y, (float) z);
		renderer.method_4054((class_1309) entity, yaw, tickDelta, matrices, vertexConsumers, light);
		matrices.method_22909();
	}
}
