// Stand-in for Minecraft's RotationAxis (intermediary class_7833).
package net.minecraft;

import org.joml.Quaternionf;

/** An axis to rotate about. */
@FunctionalInterface
public interface class_7833 {
	class_7833 field_40718 = rad -> new Quaternionf().rotationZ(rad);

	Quaternionf rotation(float rad);

	default Quaternionf rotationDegrees(float deg) {
		return rotation((float) Math.toRadians(deg));
	}
}
