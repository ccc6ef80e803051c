// Stand-in for Minecraft 1.21.1's DamageSources (class_8109): makes the damage sources a world deals.
package net.minecraft;

/** The damage sources of the kinds the stand-in deals; their types are registered in the damage type registry. */
public class class_8109 {
	private static class_6880<class_8110> type(class_5321<class_8110> key) {
		class_2378<class_8110> registry = class_5455.BUILTIN.method_30530(class_7924.field_42534);
		synchronized (registry) {
			var entry = registry.method_40264(key);
			if (entry.isPresent()) return entry.get();
			return registry.method_47983(class_2378.method_39197(registry, key, new class_8110(key.method_29177().method_12832())));
		}
	}

	private static class_1282 of(class_5321<class_8110> key, class_1297 source, class_1297 attacker) {
		return new class_1282(type(key), source, attacker);
	}

	public class_1282 mobAttack(class_1309 attacker) {
		return of(class_8111.MOB_ATTACK, attacker, attacker);
	}

	public class_1282 playerAttack(class_1657 attacker) {
		return of(class_8111.PLAYER_ATTACK, attacker, attacker);
	}

	public class_1282 arrow(class_1297 arrow, class_1297 attacker) {
		return of(class_8111.ARROW, arrow, attacker);
	}

	public class_1282 explosion(class_1297 source, class_1297 attacker) {
		return of(class_8111.EXPLOSION, source, attacker);
	}

	public class_1282 onFire() {
		return of(class_8111.ON_FIRE, null, null);
	}

	public class_1282 fall() {
		return of(class_8111.FALL, null, null);
	}

	public class_1282 magic() {
		return of(class_8111.MAGIC, null, null);
	}

	public class_1282 genericKill() {
		return of(class_8111.GENERIC_KILL, null, null);
	}
}
