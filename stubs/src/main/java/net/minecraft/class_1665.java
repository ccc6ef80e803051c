// Stand-in for Minecraft 1.21.1's PersistentProjectileEntity (class_1665): an arrow in flight or stuck in a block.
package net.minecraft;

/** An arrow: it flies, drops and slows, hurts the first living thing in its way, and sticks in blocks. */
public class class_1665 extends class_1297 {
	private class_1297 owner;
	private boolean inGround;
	private class_243 velocity = new class_243(0, 0, 0);

	public class_1665(class_1299<? extends class_1665> type, class_1937 world) {
		super(type, world);
	}

	public class_1665(class_1937 world, class_1309 owner) {
		this(class_1299.ARROW, world);
		this.owner = owner;
		method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
	}

	/**
	 * Unlike Minecraft, whose setVelocity also takes an uncertainty and adds a random spread to
	 * the direction, this stub sends the arrow exactly along the given direction at the given
	 * speed.
	 */
	public void setVelocity(double x, double y, double z, float speed) {
		double length = Math.sqrt(x * x + y * y + z * z);
		velocity = new class_243(x / length * speed, y / length * speed, z / length * speed);
	}

	@Override
	protected boolean hasGravity() {
		return false;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (inGround) {
			if (field_6012 >= 1200) method_31472();
			return;
		}
		double speed = Math.sqrt(velocity.method_1025(new class_243(0, 0, 0)));
		for (int i = 0; i < 4 && !method_31481(); i++) {
			method_5814(x + velocity.field_1352 / 4, y + velocity.field_1351 / 4, z + velocity.field_1350 / 4);
			class_2338 at = method_24515();
			if (!world.method_8393(at.method_10263() >> 4, at.method_10260() >> 4)) {
				method_31472();
				return;
			}
			for (class_1309 e : world.method_8390(class_1309.class, method_5829().method_1014(0.3), e -> e.method_5805() && (e != owner || field_6012 > 5))) {
				e.method_5643(world.method_48963().arrow(this, owner), (float) Math.ceil(speed * 2.0));
				method_31472();
				return;
			}
			if (world.method_8320(at).method_51366()) {
				inGround = true;
				field_6012 = 0;
				return;
			}
		}
		velocity = new class_243(velocity.field_1352 * 0.99, velocity.field_1351 * 0.99 - 0.05, velocity.field_1350 * 0.99);
	}
}
