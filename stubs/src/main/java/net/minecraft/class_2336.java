// Stand-in for Minecraft's EnderChestBlock (intermediary class_2336).
package net.minecraft;

/** An ender chest. */
public class class_2336 extends class_4739 {
	public class_2336(class_4970.class_2251 settings) {
		super(settings);
	}
}
