/*
 * Bundles an item stack with a Runnable so both travel together as one immutable value.
 */
package io.github.gardadex.bloodfeud.game;

import net.minecraft.class_1799;

record Live$1Slot(class_1799 stack, Runnable take) {}
