// Stand-in for Minecraft 1.21.1's ZombieEntity (class_1642): a zombie, which turns into a drowned after a while under water.
package net.minecraft;

/**
 * A zombie. Thirty seconds with its eyes under water start its conversion
 * ({@link #method_7213}); fifteen seconds later a zombie becomes a drowned, and a husk a zombie.
 */
public class class_1642 extends class_1314 {
	private int inWaterTime;
	private int ticksUntilWaterConversion = -1;

	public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
		super(type, world);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (!method_5805() || method_31481()) return;
		if (method_7206()) {
			if (--ticksUntilWaterConversion < 0) convertTo(waterConversionType());
		} else if (waterConversionType() != null) {
			if (isWater(class_2338.method_49637(x, method_23320(), z))) {
				if (++inWaterTime >= 600) method_7213(300);
			} else {
				inWaterTime = -1;
			}
		}
	}

	/** What the water turns this zombie into: zombies drown, husks become zombies, others stay. */
	private class_1299<? extends class_1642> waterConversionType() {
		if (method_5864() == class_1299.field_6051) return class_1299.DROWNED;
		return method_5864() == class_1299.HUSK ? class_1299.field_6051 : null;
	}

	/** isConvertingInWater */
	public boolean method_7206() {
		return ticksUntilWaterConversion >= 0;
	}

	/** setTicksUntilWaterConversion: starts the turn into a drowned. */
	public void method_7213(int ticks) {
		ticksUntilWaterConversion = ticks;
	}

	@Override
	protected void writeCustomData(class_2487 tag) {
		super.writeCustomData(tag);
		tag.method_10569("InWaterTime", inWaterTime);
		tag.method_10569("DrownedConversionTime", ticksUntilWaterConversion);
	}

	@Override
	protected void readCustomData(class_2487 tag) {
		super.readCustomData(tag);
		if (tag.method_10545("InWaterTime")) inWaterTime = tag.method_10550("InWaterTime");
		if (tag.method_10545("DrownedConversionTime") && tag.method_10550("DrownedConversionTime") > -1) {
			method_7213(tag.method_10550("DrownedConversionTime"));
		}
	}
}
