// Stand-in for Minecraft 1.21.1's SkeletonEntity (class_1613): a skeleton, which turns into a stray after a while in powder snow.
package net.minecraft;

/**
 * A skeleton. Seven seconds in powder snow start its conversion ({@link #method_33589}); fifteen
 * seconds later it becomes a stray.
 */
public class class_1613 extends class_1547 {
	private int inPowderSnowTime;
	private int conversionTime = -1;

	public class_1613(class_1299<? extends class_1613> type, class_1937 world) {
		super(type, world);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (!method_5805() || method_31481()) return;
		if (method_33590()) {
			if (--conversionTime < 0) convertTo(class_1299.STRAY);
		} else if (inPowderSnow()) {
			if (++inPowderSnowTime >= 140) method_33589(300);
		} else {
			inPowderSnowTime = -1;
		}
	}

	private boolean inPowderSnow() {
		return class_7923.field_41175.method_10221(world.method_8320(method_24515()).method_26204()).method_12832().equals("powder_snow");
	}

	/** isConverting */
	public boolean method_33590() {
		return conversionTime >= 0;
	}

	/** setConversionTime: starts the turn into a stray. */
	public void method_33589(int time) {
		conversionTime = time;
	}

	@Override
	protected void writeCustomData(class_2487 tag) {
		super.writeCustomData(tag);
		tag.method_10569("StrayConversionTime", conversionTime);
	}

	@Override
	protected void readCustomData(class_2487 tag) {
		super.readCustomData(tag);
		if (tag.method_10545("StrayConversionTime") && tag.method_10550("StrayConversionTime") > -1) {
			method_33589(tag.method_10550("StrayConversionTime"));
		}
	}
}
