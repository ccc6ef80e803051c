// Stand-in for Minecraft 1.21.1's CreeperEntity (class_1548): a creeper, which walks up to its target and explodes.
package net.minecraft;

/** A creeper: lit within three blocks of its target (or by {@link #method_7004}), it explodes a second and a half later. */
public class class_1548 extends class_1314 {
	private int fuse = -1;

	public class_1548(class_1299<? extends class_1548> type, class_1937 world) {
		super(type, world);
	}

	/** ignite */
	public void method_7004() {
		if (fuse < 0) fuse = 30;
	}

	@Override
	void meleeAttack(class_1309 victim) {
		method_7004();
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (!method_5805() || method_31481()) return;
		class_1309 target = method_5968();
		if (target != null && method_5858(target) < 9) method_7004();
		if (fuse >= 0 && --fuse == 0) explode();
	}

	/** Hurts what is within six blocks and, where mobs may grief, breaks the soft blocks within two and a half. */
	private void explode() {
		class_243 center = method_19538();
		class_1282 source = world.method_48963().explosion(this, this);
		for (class_1309 e : world.method_8390(class_1309.class, method_5829().method_1014(6), e -> e != this)) {
			double d = Math.sqrt(e.method_5707(center));
			if (d >= 6) continue;
			double h = 1.0 - d / 6.0;
			e.method_5643(source, (float) ((h * h + h) / 2.0 * 7.0 * 6.0 + 1.0));
		}
		if (world.method_8450().method_8355(class_1928.field_19388)) {
			class_2338 at = method_24515();
			for (int dx = -2; dx <= 2; dx++)
				for (int dy = -2; dy <= 2; dy++)
					for (int dz = -2; dz <= 2; dz++) {
						if (dx * dx + dy * dy + dz * dz > 6) continue;
						class_2338 pos = at.method_10069(dx, dy, dz);
						class_2680 state = world.method_8320(pos);
						float hardness = state.method_26214(world, pos);
						if (!state.method_26215() && hardness >= 0 && hardness < 10) world.method_8651(pos, true, this);
					}
		}
		method_31472();
	}
}
