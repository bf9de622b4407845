/*
 * Starts the game in a desktop window sized from the screen's usable area at a 5:3 ratio, falling
 * back to 800x480 if the screen query throws.
 */
package com.galmeto;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class Game_Desktop {
	public static void main (String[] arg) {
		int leWidth=800;
		int leHeight=480;
		
		try {
			// dimensionner la fenêtre selon l'écran (format 5:3)
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			Rectangle bounds = ge.getMaximumWindowBounds();
			// Height is bounded by the usable height minus a margin and by 60% of the width minus
			// a margin, e.g. 1920x1040 gives min(1001, 1142) = 1001, then clamped to 480..1080.
			leHeight = Math.min(bounds.height-39, (bounds.width-16)*60/100);
			leHeight = Math.max(480, Math.min(leHeight,1080));
			// Width follows from the height at 5:3, e.g. 1001 gives 1668.
			leWidth = leHeight*100/60;
		}
		catch (Exception e) {}
		
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		cfg.title = "Angry Worms";
		cfg.width = leWidth;
		cfg.height = leHeight;
		cfg.useGL30=false;
		
		new LwjglApplication(arg.length > 0 && arg[0].equals("stress") ? new StressTest() : new Game(), cfg);
	}
}
