// Stand-in for Minecraft 1.21.1's LivingEntity (class_1309): an entity with health, attributes, effects and equipment.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

/**
 * A living entity. Damage goes through {@link #method_5643}, which asks Fabric's ALLOW_DAMAGE, then
 * applies armor and the hurt cooldown; a death drops what the entity had and fires AFTER_DEATH.
 */
public abstract class class_1309 extends class_1297 {
	private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
	private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
	private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
	private final class_4095 brain = new class_4095();
	private float health;
	private class_1309 attacker;
	private int attackerTime;
	private float lastDamageTaken;
	private boolean dead;
	private boolean attributesChanged;
	private boolean dropsExperience = true;
	protected int deathTime;
	/** despawnCounter: reset as a hit is taken; the lib's damage hook reads the amount here. */
	protected int field_6278;

	protected class_1309(class_1299<?> type, class_1937 world) {
		super(type, world);
		for (class_6880<class_1320> attribute : class_5134.ALL) {
			attributes.put(attribute, new class_1324(attribute, this::attributesChanged));
		}
		double[] base = type.attributeBases();
		if (base != null) {
			List<class_6880<class_1320>> order = List.of(class_5134.field_23716, class_5134.field_23721,
					class_5134.field_23719, class_5134.field_23717, class_5134.field_23724);
			for (int i = 0; i < order.size(); i++) attributes.get(order.get(i)).setBaseValue(base[i]);
		}
		health = method_6063();
	}

	/** As in the game, a lowered max health holds the health down at the next tick, not at once. */
	private void attributesChanged() {
		attributesChanged = true;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (dead) {
			if (++deathTime >= 20) afterDeath();
			return;
		}
		if (attributesChanged && health > method_6063()) health = method_6063();
		attributesChanged = false;
		tickEffects();
		if (attacker != null && field_6012 - attackerTime > 100) attacker = null;
	}

	/** What happens once an entity has lain dead for a second: mobs leave the world. */
	protected void afterDeath() {
		if (!method_31481()) method_31472();
	}

	private void tickEffects() {
		for (class_1293 effect : new ArrayList<>(effects.values())) {
			int amplifier = effect.getAmplifier();
			if (effect.getEffectType() == class_1294.field_5899) {
				int every = Math.max(1, 25 >> amplifier);
				if (field_6012 % every == 0 && health > 1.0f) method_5643(world.method_48963().magic(), 1.0f);
			} else if (effect.getEffectType() == class_1294.field_5924) {
				int every = Math.max(1, 50 >> amplifier);
				if (field_6012 % every == 0) heal(1.0f);
			}
			if (!effect.tick()) effects.remove(effect.getEffectType());
		}
	}

	@Override
	protected void burn() {
		method_5643(world.method_48963().onFire(), 1.0f);
	}

	@Override
	protected void onLanding(float distance) {
		if (distance > 3.0f) method_5643(world.method_48963().fall(), (float) Math.ceil(distance - 3.0f));
	}

	public void heal(float amount) {
		if (health > 0) method_6033(health + amount);
	}

	/**
	 * damage: whether the hit was taken. A listener of ALLOW_DAMAGE may refuse it; then armor is
	 * applied, and a hit within the cooldown of an earlier one counts only for what it exceeds.
	 */
	public boolean method_5643(class_1282 source, float amount) {
		if (isInvulnerableTo(source) || world.field_9236 || dead || health <= 0) return false;
		if (isFire(source) && method_6059(class_1294.field_5918)) return false;
		if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
		this.field_6278 = 0;
		if (field_6008 > 10) {
			if (amount <= lastDamageTaken) return false;
			applyDamage(source, amount - lastDamageTaken);
			lastDamageTaken = amount;
		} else {
			lastDamageTaken = amount;
			field_6008 = 20;
			applyDamage(source, amount);
		}
		if (source.method_5529() instanceof class_1309 living && living != this) {
			attacker = living;
			attackerTime = field_6012;
			onAttacked(living);
		}
		if (health <= 0) method_6078(source);
		return true;
	}

	/** Whether the hit can't land at all: never on an entity that has left the world. */
	protected boolean isInvulnerableTo(class_1282 source) {
		return method_31481();
	}

	private static boolean isFire(class_1282 source) {
		return source.method_48789(class_8103.field_42246);
	}

	/** Called when a living attacker lands a hit. */
	protected void onAttacked(class_1309 attacker) {
	}

	/** Armor takes its share of hits that someone dealt, then the rest comes off health. */
	protected void applyDamage(class_1282 source, float amount) {
		if (source.method_5529() != null) {
			double armor = armor();
			amount *= (float) (1.0 - Math.min(20.0, Math.max(armor / 5.0, armor - amount / 2.0)) / 25.0);
		}
		method_6033(health - amount);
	}

	/** The armor attribute plus the armor that worn items add. */
	public double armor() {
		double armor = attributeValue(class_5134.field_23724);
		for (class_1304 slot : class_1304.values()) {
			if (!slot.hand) armor += itemBonus(method_6118(slot), class_5134.field_23724);
		}
		return armor;
	}

	/** The attack damage attribute plus what the weapon in hand adds. */
	public float attackDamage() {
		double damage = attributeValue(class_5134.field_23721) + itemBonus(method_6047(), class_5134.field_23721);
		class_1293 weakness = effects.get(class_1294.field_5911);
		if (weakness != null) damage -= 4 * (weakness.getAmplifier() + 1);
		return (float) Math.max(0, damage);
	}

	/** What an item's attribute modifiers add to an attribute. */
	static double itemBonus(class_1799 stack, class_6880<class_1320> attribute) {
		if (stack.method_7960()) return 0;
		double sum = 0;
		class_9285 mods = stack.method_57825(class_9334.field_49636, class_9285.field_49326);
		for (class_9285.class_9287 e : mods.comp_2393()) {
			if (e.comp_2395().method_55838(attribute) && e.comp_2396().comp_2450() == class_1322.class_1323.field_6328) {
				sum += e.comp_2396().comp_2449();
			}
		}
		return sum;
	}

	public double attributeValue(class_6880<class_1320> attribute) {
		class_1324 instance = attributes.get(attribute);
		return instance == null ? attribute.comp_349().getDefaultValue() : instance.getValue();
	}

	/** onDeath: drops what the entity had, then tells Fabric's AFTER_DEATH listeners. */
	public void method_6078(class_1282 source) {
		if (dead) return;
		dead = true;
		drop(source);
		if (dropsExperience && source.method_5529() instanceof class_1657 && experience() > 0) {
			class_1303.method_31493((class_3218) world, method_19538(), experience());
		}
		ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
	}

	/** What falls from the body. */
	protected void drop(class_1282 source) {
	}

	protected int experience() {
		return 0;
	}

	public boolean isDead() {
		return dead;
	}

	/** Brings a dead entity back at full health, as a player respawns. */
	protected void revive() {
		dead = false;
		deathTime = 0;
		effects.clear();
		fireTicks = 0;
		field_6017 = 0;
		health = method_6063();
	}

	@Override
	public boolean method_5805() {
		return !method_31481() && !dead && health > 0;
	}

	@Override
	public boolean method_5767() {
		return method_6059(class_1294.field_5905);
	}

	/** getBrain */
	public class_4095 method_18868() {
		return brain;
	}

	/** addStatusEffect, from a source */
	public boolean method_37222(class_1293 effect, class_1297 source) {
		return method_6092(effect);
	}

	/** addStatusEffect: a new effect replaces an equal or weaker one of its kind. */
	public boolean method_6092(class_1293 effect) {
		class_1293 old = effects.get(effect.getEffectType());
		if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
		effects.put(effect.getEffectType(), effect);
		return true;
	}

	/** removeStatusEffect */
	public boolean method_6016(class_6880<class_1291> type) {
		return effects.remove(type) != null;
	}

	/** hasStatusEffect */
	public boolean method_6059(class_6880<class_1291> type) {
		return effects.containsKey(type);
	}

	public Map<class_6880<class_1291>, class_1293> getActiveStatusEffects() {
		return effects;
	}

	/** disableExperienceDropping */
	public void method_41329() {
		dropsExperience = false;
	}

	/** equipStack */
	public void method_5673(class_1304 slot, class_1799 stack) {
		equipment.put(slot, stack);
	}

	/** getEquippedStack */
	public class_1799 method_6118(class_1304 slot) {
		return equipment.getOrDefault(slot, class_1799.field_8037);
	}

	/** getMainHandStack */
	public class_1799 method_6047() {
		return method_6118(class_1304.field_6173);
	}

	/** getOffHandStack */
	public class_1799 method_6079() {
		return method_6118(class_1304.field_6171);
	}

	/** getStackInHand */
	public class_1799 method_5998(class_1268 hand) {
		return hand == class_1268.field_5808 ? method_6047() : method_6079();
	}

	/** setStackInHand */
	public void method_6122(class_1268 hand, class_1799 stack) {
		method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
	}

	/** getAttributeInstance */
	public class_1324 method_5996(class_6880<class_1320> attribute) {
		return attributes.get(attribute);
	}

	/** getHealth */
	public float method_6032() {
		return health;
	}

	/** setHealth, held between 0 and the max health */
	public void method_6033(float health) {
		this.health = Math.max(0, Math.min(method_6063(), health));
	}

	/** getMaxHealth */
	public float method_6063() {
		return (float) attributeValue(class_5134.field_23716);
	}

	/** canSee: no block that stops movement stands between the two pairs of eyes, within 128 blocks. */
	public boolean method_6057(class_1297 other) {
		if (other.method_37908() != world) return false;
		class_243 from = method_33571(), to = other.method_33571();
		if (from.method_1025(to) > 128 * 128) return false;
		return world.raycastBlocks(from, to, true) == null;
	}

	/** getAttacker: whoever hit this entity in the last five seconds. */
	public class_1309 method_6065() {
		return attacker;
	}

	/** teleport: to the ground below the spot, if there is room there. */
	public boolean method_6082(double x, double y, double z, boolean particleEffects) {
		class_2338 pos = class_2338.method_49637(x, y, z);
		if (!world.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) return false;
		while (pos.method_10264() > world.method_31607() && !world.method_8320(pos.method_10074()).method_51366()) {
			pos = pos.method_10074();
		}
		if (pos.method_10264() <= world.method_31607()) return false;
		double ty = pos.method_10264();
		class_238 box = method_18377(method_18376()).method_30757(new class_243(x, ty, z));
		if (!world.method_8587(this, box) || isWater(pos)) return false;
		method_5859(x, ty, z);
		if (this instanceof class_1308 mob) mob.method_5942().method_6340();
		return true;
	}

	/** isClimbing: on a ladder or vines. */
	public boolean method_6101() {
		String id = class_7923.field_41175.method_10221(world.method_8320(method_24515()).method_26204()).method_12832();
		return id.equals("ladder") || id.endsWith("vines") || id.equals("vine") || id.equals("scaffolding");
	}

	/** swingHand: seen only by clients, which the stand-in has none of. */
	public void method_6104(class_1268 hand) {
	}

	@Override
	protected void writeCustomData(class_2487 tag) {
		tag.method_10548("Health", health);
	}

	@Override
	protected void readCustomData(class_2487 tag) {
		if (tag.method_10545("Health")) health = Math.min(method_6063(), tag.method_10583("Health"));
	}

	/** Every item the entity holds or wears, slot by slot. */
	protected List<class_1304> equippedSlots() {
		List<class_1304> out = new ArrayList<>();
		for (class_1304 slot : class_1304.values()) {
			if (!method_6118(slot).method_7960()) out.add(slot);
		}
		return out;
	}
}
