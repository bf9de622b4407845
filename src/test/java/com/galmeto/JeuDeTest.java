package com.galmeto;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.IntBuffer;
import java.util.Random;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.galmeto.elements.GameElement;

/** Le jeu tel que Game.create l'assemble, sur le backend headless avec un GL20 simule. */
public class JeuDeTest {
	private static boolean demarre = false;

	public static Game nouveauJeu() {
		if (!demarre) {
			demarre = true;
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			config.updatesPerSecond = -1;
			new HeadlessApplication(new ApplicationAdapter() {}, config);
			GL20 gl = mock(GL20.class);
			// shaders et programmes sont crees, compilent et se lient
			when(gl.glCreateShader(anyInt())).thenReturn(1);
			when(gl.glCreateProgram()).thenReturn(1);
			doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
			doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
			Gdx.gl = Gdx.gl20 = gl;
			// une fenetre de 800 x 480, comme Game_Desktop par defaut
			Graphics ecran = mock(Graphics.class);
			when(ecran.getWidth()).thenReturn(800);
			when(ecran.getHeight()).thenReturn(480);
			Gdx.graphics = ecran;
		}
		// comme Game.nouvellePartie : le niveau precedent quitte le monde partage
		if (Level.currentLevel != null) Level.currentLevel.vider();
		Level.hasard = new Random(7);
		Game jeu = new Game();
		jeu.create();
		return jeu;
	}

	/** Avance le jeu pas a pas jusqu'a ce que la condition soit vraie (au plus max pas). */
	public static void jusqua(Game jeu, BooleanSupplier condition, int max) {
		for (int i = 0; i < max && !condition.getAsBoolean(); i++) jeu.avancer();
		assertTrue(condition.getAsBoolean(), "condition jamais atteinte en " + max + " pas");
	}

	public static void jusquAuTour(Game jeu) {
		jusqua(jeu, () -> jeu.logic.getState() == GameLogik.Game_State.PLAYING, 400);
	}

	/** Un point dans le terrain (corps sans donnees utilisateur) ? */
	public static boolean solide(float x, float y) {
		Array<Body> corps = new Array<Body>();
		GameElement.world.getBodies(corps);
		for (Body b : corps)
			if (b.getUserData() == null)
				for (Fixture f : b.getFixtureList())
					if (f.testPoint(x, y)) return true;
		return false;
	}
}
