// Stand-in for Minecraft 1.21.1's DamageSource (class_1282): what hurt an entity, and who was behind it.
package net.minecraft;

/** A hit: its kind, the entity that struck directly (an arrow, say) and the one behind it. */
public class class_1282 {
	private final class_6880<class_8110> type;
	private final class_1297 source;
	private final class_1297 attacker;

	public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
		this.type = type;
		this.source = source;
		this.attacker = attacker;
	}

	/** getSource: the entity that struck directly. */
	public class_1297 method_5526() {
		return source;
	}

	/** getAttacker: the entity behind the hit. */
	public class_1297 method_5529() {
		return attacker;
	}

	/** isIn: whether the damage type is in the tag. */
	public boolean method_48789(class_6862<class_8110> tag) {
		return type.method_40220(tag);
	}

	/** isOf */
	public boolean method_49708(class_5321<class_8110> key) {
		return type.method_40225(key);
	}
}
