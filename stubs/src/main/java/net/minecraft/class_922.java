// Stand-in for Minecraft 1.21.1's LivingEntityRenderer (class_922): one renderer serves every kind of living entity.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Draws a living entity: its model and its feature layers. The stand-in draws no body, only the layers. */
public class class_922<T extends class_1309, M extends class_583<T>> implements class_3883<T, M> {
	protected M field_4737;
	protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

	public class_922(class_5617.class_5618 context, M model, float shadowRadius) {
		this.field_4737 = model;
	}

	@Override
	public M method_4038() {
		return field_4737;
	}

	/** addFeature */
	protected final boolean method_4046(class_3887<T, M> feature) {
		return field_4738.add(feature);
	}

	/** render: each feature layer, in the order they were added. */
	public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		for (class_3887<T, M> feature : field_4738) {
			feature.method_4199(matrices, vertexConsumers, light, entity, 0f, 0f, tickDelta, entity.field_6012 + tickDelta, 0f, 0f);
		}
	}

	/** getOverlay: the red tint of a dying entity, packed as the overlay texture's u and v. */
	public static int method_23622(class_1309 entity, float whiteOverlayProgress) {
		return (int) (whiteOverlayProgress * 15) | (entity.deathTime > 0 ? 3 : 10) << 16;
	}
}
