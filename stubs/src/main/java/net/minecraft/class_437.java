// Stand-in for Minecraft 1.21.1's Screen (class_437): a screen the client shows, drawn each frame and given the player's input.
package net.minecraft;

/** A screen: laid out for the window's size when shown, drawn each frame, given the player's keys and mouse. */
public abstract class class_437 {
	protected final class_2561 field_22785;
	public class_310 field_22787;
	public int field_22789;
	public int field_22790;
	protected class_327 field_22793;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	/** init: the screen is shown, or the window resized. */
	public final void method_25423(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = new class_327();
		this.field_22789 = width;
		this.field_22790 = height;
		method_25426();
	}

	/** init: lay the screen out. */
	protected void method_25426() {
	}

	/** shouldPause: whether a single player game pauses under the screen. */
	public boolean method_25421() {
		return true;
	}

	/** removed: the screen is no longer shown. */
	public void method_25432() {
	}

	/** close */
	public void method_25419() {
		field_22787.method_1507(null);
	}

	/** render: the background, then the screen's own drawing. */
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		method_25420(context, mouseX, mouseY, delta);
	}

	/** renderBackground */
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		method_52752(context);
	}

	/** renderInGameBackground: the world, darkened. */
	public void method_52752(class_332 context) {
		context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
	}

	/** keyPressed: escape closes the screen. */
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode != 256) return false;
		method_25419();
		return true;
	}

	/** mouseClicked */
	public boolean method_25402(double mouseX, double mouseY, int button) {
		return false;
	}

	/** mouseReleased */
	public boolean method_25406(double mouseX, double mouseY, int button) {
		return false;
	}

	/** mouseDragged */
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return false;
	}

	/** mouseScrolled */
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		return false;
	}
}
