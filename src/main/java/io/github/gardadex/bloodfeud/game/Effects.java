/*
 * Applies the brutes' traits and scars to combat and to each server tick. immune and damage take a
 * damage source and look up the live game through Live.current(). damage checks whether the target
 * or the attacker is a brute and hands the amount to hitOnBrute or hitByBrute. Those apply trait
 * and scar multipliers in a fixed order and reveal traits to the player involved through
 * live.discover. tick drives night stalking and fleeing, using active.fleeUntil to let a flee run
 * for 80 ticks before another can start, and scars emits particles for each scar. Every random
 * roll comes from the shared live.random.
 */
package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Scar;
import io.github.gardadex.bloodfeud.feud.Trait;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3701;
import net.minecraft.class_3721;
import net.minecraft.class_5532;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

import org.joml.Vector3f;

/**
 * Combat and per-tick effects of the brutes' traits and scars.
 */
public final class Effects {

	private Effects() {}

	/** Whether {@code brute} ignores damage from {@code source}. An attacking player discovers the
	 *  trait that made it so. */
	public static boolean immune(final class_1309 brute, final class_1282 source) {
		// Nothing a departing attacker does lands.
		if (Departure.departing(source.method_5529()))
			return true;
		// The departing check above runs even without a live game. Past it, a missing game or a
		// target that is not a brute blocks nothing.
		final Live live = Live.current();
		if (live == null)
			return false;
		final Brute info = live.bruteOf(brute);
		if (info == null)
			return false;
		// Only a server player attacker learns the trait. Other attackers are still blocked, but
		// nothing is discovered.
		final class_3222 player = source.method_5529() instanceof class_3222 p ? p : null;
		// Arrow immunity is checked first and returns. A source carrying both this tag and the
		// fire tag, hitting a brute with both traits, is credited to ARROWPROOF, and the fire
		// branch below never runs.
		if (info.traits.contains(Trait.ARROWPROOF) && source.method_48789(class_8103.field_42247)) {
			if (player != null)
				live.discover(player, info, Trait.ARROWPROOF);
			return true;
		}
		if (info.traits.contains(Trait.FIREPROOF) && source.method_48789(class_8103.field_42246)) {
			if (player != null)
				live.discover(player, info, Trait.FIREPROOF);
			brute.method_5646();
			return true;
		}
		return false;
	}

	/** The damage actually dealt, after the traits and scars of any brute involved. */
	public static float damage(final class_1309 target, final class_1282 source, final float amount) {
		final Live live = Live.current();
		// Zero or negative amounts pass through untouched, so relics, fight records and scuffles
		// react only to hits that deal damage.
		if (live == null || amount <= 0)
			return amount;
		// The attacker's held relic reacts to a direct hit.
		final class_1297 attacker = source.method_5529();
		// The relic reacts only when the attacker is also the direct entity, so a projectile it
		// shot does not count. This runs whether or not the target is a brute.
		if (attacker instanceof class_1309 hitter && source.method_5526() == attacker)
			Relics.onHit(hitter.method_6047(), target, hitter);
		final Brute hurt = live.bruteOf(target);
		// A brute target takes priority. When a brute hits another brute, only hitOnBrute applies,
		// and hitByBrute's effects are skipped.
		if (hurt != null) {
			if (attacker instanceof class_1657 p)
				live.fought(target, p);
			return hitOnBrute(live, hurt, target, source, attacker, amount);
		}
		// Reached only when the target is not a brute. The attacker is cast to a living entity for
		// hitByBrute.
		if (attacker != null && target instanceof class_3222 p) {
			final Brute hitter = live.bruteOf(attacker);
			if (hitter != null) {
				// getting beaten on by a brute is just as personal
				live.fought(attacker, p);
				return hitByBrute(live, hitter, (class_1309) attacker, p, source, amount);
			}
		}
		// Fights between ordinary mobs and players; the flag tells whether the mob struck first.
		if (attacker instanceof class_1308 m && target instanceof class_3222 p) {
			// Ordinary mobs and players are recorded as scuffles whichever side lands the blow.
			// The amount is returned unchanged.
			live.scuffle(m, p, true);
		} else if (target instanceof class_1308 m && attacker instanceof class_3222 p) {
			live.scuffle(m, p, false);
		}
		return amount;
	}

	/**
	 * Applies the target brute's traits and scars in order, each multiplying the running total.
	 * The two instant-kill traits return before any multiplier. Example: a wolf dealing 4 to a
	 * brute with BEAST_WEAK and the MAULED scar gives 4 × 3 = 12, then 12 × 0.7 = 8.4.
	 */
	private static float hitOnBrute(final Live live, final Brute info, final class_1309 brute,
			final class_1282 source, final class_1297 attacker, final float amount) {
		final class_3222 player = attacker instanceof class_3222 p ? p : null;
		final class_1297 direct = source.method_5526();
		// Melee means the player struck directly. An arrow or other projectile is a different
		// direct entity, so it is never melee.
		final boolean melee = player != null && direct == player;
		// The usual conditions for a critical melee hit
		final boolean crit = melee && player.field_6017 > 0 && !player.method_24828()
				&& !player.method_6101() && !player.method_5799() && !player.method_5765()
				&& !player.method_5624() && !player.method_6059(class_1294.field_5919);
		// A crit with an item from either of the two held-item tags stamps the current game time
		// into lastCrit, keyed by the brute's id.
		if (crit) {
			final class_1799 hand = player.method_6047();
			if (hand.method_31573(class_3489.field_42611) || hand.method_31573(class_3489.field_42612))
				live.lastCrit.put(brute.method_5667(), live.gameTime());
		}
		float out = amount;
		// An arrow arriving at about eye height is fatal.
		if (info.traits.contains(Trait.ARROW_WEAK) && direct instanceof class_1665
				&& direct.method_23318() >= brute.method_23320() - 0.45) {
			if (player != null)
				live.discover(player, info, Trait.ARROW_WEAK);
			// Returns at least the brute's health plus 100, so the hit kills. Every later
			// multiplier and scar reduction is skipped.
			return Math.max(out, brute.method_6032() + 100);
		}
		if (melee && info.traits.contains(Trait.SNEAK_WEAK) && player.method_18276() && behind(brute, player)) {
			live.discover(player, info, Trait.SNEAK_WEAK);
			return Math.max(out, brute.method_6032() + 100);
		}
		if (attacker instanceof class_1493 && info.traits.contains(Trait.BEAST_WEAK))
			out *= 3;
		// A smite-enchanted weapon deals double damage.
		if (melee && info.traits.contains(Trait.SMITE_WEAK) && smite(player, player.method_6047()) > 0) {
			live.discover(player, info, Trait.SMITE_WEAK);
			out *= 2;
		}
		if (crit && info.traits.contains(Trait.GLASS_JAW)) {
			live.discover(player, info, Trait.GLASS_JAW);
			out *= 2;
		}
		// The halving applies to any attacker in front of the brute, unless the source carries the
		// field_42241 tag.
		if (info.traits.contains(Trait.SHIELDBEARER) && attacker != null && !behind(brute, attacker)
				&& !source.method_48789(class_8103.field_42241)) {
			if (player != null)
				live.discover(player, info, Trait.SHIELDBEARER);
			out *= 0.5F;
		}
		// Now and then a brute that survives the hit teleports a short way off.
		if (info.traits.contains(Trait.BLINK) && attacker != null && live.random.nextInt(5) == 0
				&& brute.method_6032() > out) {
			// Up to eight tries. The first accepted position ends the loop, and if all fail the
			// brute stays put.
			for (int i = 0; i < 8; i++) {
				// (nextDouble() − 0.5) × 12 lands within 6 blocks either way on each horizontal
				// axis.
				final double x = brute.method_23317() + (live.random.nextDouble() - 0.5) * 12;
				final double z = brute.method_23321() + (live.random.nextDouble() - 0.5) * 12;
				// nextInt(5) − 2 gives a height offset from −2 to +2.
				if (brute.method_6082(x, brute.method_23318() + live.random.nextInt(5) - 2, z, true)) {
					if (player != null)
						live.discover(player, info, Trait.BLINK);
					break;
				}
			}
		}
		if (info.scars.contains(Scar.PIERCED) && source.method_48789(class_8103.field_42247))
			out *= 0.75F;
		if (info.scars.contains(Scar.BLASTED) && source.method_48789(class_8103.field_42249))
			out *= 0.5F;
		if (info.scars.contains(Scar.MAULED) && attacker instanceof class_1493)
			out *= 0.7F;
		// A drowned brute can't drown again
		if (info.scars.contains(Scar.DROWNED) && source.method_49708(class_8111.field_42342))
			out = 0;
		return out;
	}

	/**
	 * BERSERKER and CUT scale any damage a brute deals to a player. Burning, venom, bonebreaking
	 * and theft need a melee hit. Example: with a maximum of 20 and 7 health (below 8), a hit of 6
	 * becomes 9, then 9.9 with CUT.
	 */
	private static float hitByBrute(final Live live, final Brute info, final class_1309 brute,
			final class_3222 player, final class_1282 source, final float amount) {
		float out = amount;
		final boolean melee = source.method_5526() == brute;
		if (info.traits.contains(Trait.BERSERKER) && brute.method_6032() < brute.method_6063() * 0.4F) {
			live.discover(player, info, Trait.BERSERKER);
			out *= 1.5F;
		}
		if (info.scars.contains(Scar.CUT))
			out *= 1.1F;
		if (!melee)
			return out;
		// One melee hit in three.
		if (info.scars.contains(Scar.BURNED) && live.random.nextInt(3) == 0)
			player.method_5639(2.0F);
		if (info.traits.contains(Trait.VENOM_BLADE)) {
			// The effects last 100 ticks at amplifier 0 here and 80 ticks at amplifier 1 below,
			// each credited to the brute as its source.
			player.method_37222(new class_1293(class_1294.field_5899, 100, 0), brute);
			live.discover(player, info, Trait.VENOM_BLADE);
		}
		if (info.traits.contains(Trait.BONEBREAKER)) {
			player.method_37222(new class_1293(class_1294.field_5909, 80, 1), brute);
			live.discover(player, info, Trait.BONEBREAKER);
		}
		// One hit in seven with a non-empty hand. The stack is copied before the hand is cleared,
		// so live.stolen receives the item and not the emptied slot.
		if (info.traits.contains(Trait.THIEF) && !player.method_6047().method_7960() && live.random.nextInt(7) == 0) {
			final class_1799 taken = player.method_6047().method_7972();
			player.method_6122(class_1268.field_5808, class_1799.field_8037);
			live.discover(player, info, Trait.THIEF);
			live.stolen(info, player, taken);
		}
		return out;
	}

	/** Whether {@code from} stands behind {@code target}, ignoring height. */
	private static boolean behind(final class_1309 target, final class_1297 from) {
		// Facing is taken from the brute's yaw alone, as a horizontal unit vector.
		final class_243 look = class_243.method_1030(0, target.method_36454());
		// Direction from the brute to the other entity, with height zeroed and scaled to unit
		// length.
		final class_243 to = from.method_19538().method_1020(target.method_19538()).method_18805(1, 0, 1).method_1029();
		// A dot product below −0.3 means the direction is more than about 107° from where the
		// brute faces.
		return look.method_1026(to) < -0.3;
	}

	/**
	 * Looks smite up in the level's enchantment registry. If it is absent the level counts as 0,
	 * so SMITE_WEAK never triggers.
	 */
	private static int smite(final class_3222 player, final class_1799 stack) {
		final class_6880<class_1887> smite = player.method_37908().method_30349()
				.method_30530(class_7924.field_41265)
				.method_40264(class_1893.field_9123).orElse(null);
		return smite == null ? 0 : class_1890.method_8225(smite, stack);
	}

	/** Per-tick trait behaviour: night stalking and fleeing from what the brute fears. */
	static void tick(final Live live, final Live.Active active, final Brute info, final class_1308 mob,
			final class_3218 level) {
		final long now = live.gameTime();
		if (info.traits.contains(Trait.NIGHT_STALKER)) {
			// An unloaded position counts as not dark. Light below 8 counts as dark.
			final boolean dark = Earth.isLoaded(level, mob.method_24515())
					&& level.method_22339(mob.method_24515()) < 8;
			final boolean close = level.method_18460(mob, 6.0) != null;
			// The 40-tick effect is refreshed each tick while hidden. Once the brute is lit or a
			// player comes within 6 blocks, it is removed, and only a player that close discovers
			// the trait.
			if (dark && !close) {
				// Hidden in the dark while no player is close
				mob.method_6092(new class_1293(class_1294.field_5905, 40, 0, false, false));
			} else if (mob.method_6059(class_1294.field_5905)) {
				mob.method_6016(class_1294.field_5905);
				if (close && level.method_18460(mob, 6.0) instanceof class_3222 p)
					live.discover(p, info, Trait.NIGHT_STALKER);
			}
		}
		// Only pathfinding mobs that aren't already fleeing can flee.
		if (now < active.fleeUntil || !(mob instanceof class_1314 pathing))
			return;
		// Fears are tried in order: fire, wolves, cats, bells. A later fear is checked only when
		// no earlier one found a threat.
		class_243 threat = null;
		Trait why = null;
		if (info.traits.contains(Trait.FEARS_FIRE)) {
			// Each matching player overwrites the threat, so the last one in list order wins, not
			// the nearest. The wolf and cat loops below do the same.
			for (final class_1657 p : level.method_18456()) {
				if (p.method_5739(mob) < 7 && (holdsFire(p.method_6047()) || holdsFire(p.method_6079()))) {
					threat = p.method_19538();
					why = Trait.FEARS_FIRE;
				}
			}
			if (threat == null && mob.method_5809()) {
				// A burning brute with no fire-holder nearby flees from a point just ahead of it
				// along method_5720.
				threat = mob.method_19538().method_1019(mob.method_5720());
				why = Trait.FEARS_FIRE;
			}
		}
		if (threat == null && info.traits.contains(Trait.FEARS_WOLVES)) {
			for (final class_1493 wolf : level.method_18467(class_1493.class, mob.method_5829().method_1014(10))) {
				threat = wolf.method_19538();
				why = Trait.FEARS_WOLVES;
			}
		}
		if (threat == null && info.traits.contains(Trait.FEARS_CATS)) {
			for (final class_1309 cat : level.method_8390(class_1309.class,
					mob.method_5829().method_1014(10),
					e -> e instanceof class_1451 || e instanceof class_3701)) {
				threat = cat.method_19538();
				why = Trait.FEARS_CATS;
			}
		}
		// The sound of tolling bells
		if (threat == null && info.traits.contains(Trait.FEARS_BELLS)) {
			final class_2338 bell = ringingBell(level, mob.method_24515());
			if (bell != null) {
				threat = class_243.method_24953(bell);
				why = Trait.FEARS_BELLS;
			}
		}
		if (threat == null)
			return;
		// Looks for a spot away from the threat using ranges 16 and 7. With none found, fleeUntil
		// is left unchanged, so the search repeats next tick.
		final class_243 away = class_5532.method_31511(pathing, 16, 7, threat);
		if (away == null)
			return;
		// The current target is cleared before the brute is sent off at speed 1.5.
		mob.method_5980(null);
		mob.method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.5);
		active.fleeUntil = now + 80;
		// The nearest player within 24 blocks learns what scared it off
		if (level.method_18460(mob, 24) instanceof class_3222 p) {
			live.discover(p, info, why);
			// The brute speaks one flee in three.
			if (live.random.nextInt(3) == 0)
				live.say(p, info, Lines.flee(live, p, info));
		}
	}

	private static final class_2390 BLOOD = new class_2390(new Vector3f(0.45F, 0.02F, 0.02F), 0.9F);

	/** Particles showing a brute's scars, only while a player is within 32 blocks. */
	static void scars(final Brute info, final class_1308 mob, final class_3218 level) {
		// Skips brutes with no scars, those for which method_5767 holds, and those with no player
		// within 32 blocks.
		if (info.scars.isEmpty() || mob.method_5767() || level.method_18460(mob, 32) == null)
			return;
		final double h = mob.method_17682();
		// The particles spread across 40% of the mob's width and 20% of its height around a
		// per-scar height fraction.
		final double w = mob.method_17681() * 0.4;
		for (final Scar s : info.scars) {
			class_2394 particle;
			int count;
			double y;
			switch (s) {
				// BURNED also emits a second particle near 70% of the height before its main one.
				case BURNED -> {
					level.method_14199(class_2398.field_11237, mob.method_23317(), mob.method_23318() + h * 0.7,
							mob.method_23321(), 1, w, h * 0.15, w, 0.01);
					particle = class_2398.field_11251;
					count = 4;
					y = 0.6;
				}
				case CUT -> {
					particle = BLOOD;
					count = 2;
					y = 0.85;
				}
				case PIERCED -> {
					particle = class_2398.field_11205;
					count = 1;
					y = 0.6;
				}
				case BLASTED -> {
					particle = class_2398.field_22247;
					count = 12;
					y = 0.5;
				}
				case MAULED -> {
					particle = BLOOD;
					count = 3;
					y = 0.45;
				}
				case DROWNED -> {
					particle = class_2398.field_18306;
					count = 3;
					y = 0.8;
				}
				// Scars with no particle are skipped.
				default -> {
					continue;
				}
			}
			level.method_14199(particle, mob.method_23317(), mob.method_23318() + h * y, mob.method_23321(), count, w,
					h * 0.2, w, 0);
		}
	}

	/** Whether the stack is one of the fire-bearing items a brute may fear. */
	private static boolean holdsFire(final class_1799 stack) {
		// A match in either hand counts, since tick checks both hands.
		return stack.method_31574(class_1802.field_8810) || stack.method_31574(class_1802.field_22001)
				|| stack.method_31574(class_1802.field_16539) || stack.method_31574(class_1802.field_22016)
				|| stack.method_31574(class_1802.field_8884) || stack.method_31574(class_1802.field_8814)
				|| stack.method_31574(class_1802.field_8187) || stack.method_31574(class_1802.field_17346)
				|| stack.method_31574(class_1802.field_23842);
	}

	/** A ringing bell within 24 blocks of {@code at}, searched in the surrounding loaded chunks, or null. */
	private static class_2338 ringingBell(final class_3218 level, final class_2338 at) {
		// Levels that Earth reports use their own block-entity list. Other levels scan the 3 × 3
		// loaded chunks around the position.
		if (Earth.is(level)) {
			for (final class_2586 be : Earth.blockEntitiesAround(level, at)) {
				if (rings(be, at))
					return be.method_11016();
			}
			return null;
		}
		// Shifting right by 4 gives the chunk coordinate, flooring negatives: x = −1 gives chunk
		// −1.
		final int cx = at.method_10263() >> 4;
		final int cz = at.method_10260() >> 4;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				if (level.method_8393(cx + dx, cz + dz)) {
					for (final class_2586 be : level.method_8497(cx + dx, cz + dz)
							.method_12214().values()) {
						if (rings(be, at))
							return be.method_11016();
					}
				}
			}
		}
		return null;
	}

	private static boolean rings(final class_2586 be, final class_2338 at) {
		// 576 is 24 squared, so this is the 24-block radius, compared as a squared distance.
		return be instanceof class_3721 bell && bell.field_17096
				&& be.method_11016().method_10262(at) < 576;
	}

}
