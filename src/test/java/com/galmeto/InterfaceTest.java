/*
 * Drives the game through its input handler and camera on the headless game that JeuDeTest builds.
 * The tests cover camera following and clamping, weapon choice by number keys, walking, jumping
 * and quitting, and drag-to-shoot. Each test starts a fresh game and advances until a turn is
 * being played. Only then is the static Level.activPlayer set to the worm the input acts on.
 */
package com.galmeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.galmeto.elements.AlienEntity;
import com.galmeto.weapons.Weapon;

public class InterfaceTest {

	@Test
	void laCameraSuitLeVerActifSansSortirDesBornes() {
		Game jeu = JeuDeTest.nouveauJeu();
		NiakCamera camera = jeu.myCamera;
		// The field is static, so the value stays set for later tests. After 60 renders the camera
		// must have converged to this depth, within 0.6.
		NiakCamera.bestZValue = 10;
		JeuDeTest.jusquAuTour(jeu);
		AlienEntity ver = Level.activPlayer;
		for (int i = 0; i < 60; i++) camera.renderWorld(jeu.currentLevel);
		assertEquals(10, camera.position.z, 0.6f);
		// The expected x is the worm's x clamped to [5, 45]; for example, a worm at 48 gives 45.
		assertEquals(Math.max(5, Math.min(45, ver.getX())), camera.position.x, 1.5f);

		// trop pres : remise a 5 ; trop loin : juste de quoi voir toute la largeur, centree
		camera.setPosition(25, 10, 1);
		camera.update();
		// A depth of 1 is raised to the minimum of 5.
		assertEquals(5, camera.position.z);
		camera.setPosition(25, 10, 400);
		camera.update();
		// Zoomed far out, the camera centers on the map (25 for a map 50 wide) and stops well
		// short of 400.
		assertEquals(Level.realWidth / 2, camera.position.x);
		assertTrue(camera.position.z < 100);
		// un zoom qui descend sous 5 s'arrete a 5
		camera.setPosition(25, 10, 10);
		// 10 - 8 would give 2, which is clamped to 5.
		camera.impulse(0, 0, -8);
		assertEquals(5, camera.position.z);

		// un element suivi hors de l'ecran qui bouge de 2 : la camera le suit de 2 x 2
		camera.setPosition(25, 10, 10);
		camera.clearFocus();
		ver.setX(200);
		ver.setY(10);
		camera.addElementToFocus(ver);
		ver.setX(202);
		// placeCamera must report that it moved the camera.
		assertTrue(camera.placeCamera());
		camera.update();
		// The camera starts at 25 and the worm moves by 2, so 25 + 2 × 2 = 29.
		assertEquals(29, camera.position.x, 0.01f);

		// le champ de vision suit les nouvelles proportions de la fenetre
		camera.setViewport(480, 800);
		// The field of view scales with height over width: 70 × 800 / 480 ≈ 116.67.
		assertEquals(70f * 800 / 480, camera.fieldOfView, 0.01f);
	}

	@Test
	void leMenuDesArmesChoisitLArmeDuJoueurHumainSeulement() {
		Game jeu = JeuDeTest.nouveauJeu();
		JeuDeTest.jusquAuTour(jeu);
		AlienEntity humain = Level.activPlayer;
		// On the human team's turn, NUM_2 and NUM_3 switch the active worm's weapon.
		jeu.currentIHM.keyDown(Keys.NUM_2);
		assertSame(Weapon.Type.GRENADE, humain.currentWeapon);
		jeu.currentIHM.keyDown(Keys.NUM_3);
		assertSame(Weapon.Type.TELEKINESIE, humain.currentWeapon);

		// Ending the turn hands play to the other, computer-controlled team.
		jeu.logic.finDuTour(0);
		JeuDeTest.jusquAuTour(jeu);
		AlienEntity ordinateur = Level.activPlayer;
		Weapon.Type avant = ordinateur.currentWeapon;
		// The key differs by current weapon so that an honoured press would change it; the weapon
		// staying the same shows the press was ignored.
		jeu.currentIHM.keyDown(avant == Weapon.Type.ROCKET ? Keys.NUM_2 : Keys.NUM_1);
		assertSame(avant, ordinateur.currentWeapon);
	}

	@Test
	void lesTouchesFontMarcherEtSauterLeVer() {
		Game jeu = JeuDeTest.nouveauJeu();
		JeuDeTest.jusquAuTour(jeu);
		AlienEntity ver = Level.activPlayer;
		// Letting the worm settle first keeps falling motion out of the measurements.
		for (int i = 0; i < 30; i++) jeu.avancer();
		float x = ver.getX(), y = ver.getY();
		// Walking toward the map's center keeps the worm away from an edge.
		int sens = x < Level.realWidth / 2 ? 1 : -1;
		jeu.currentIHM.keyDown(sens > 0 ? Keys.RIGHT : Keys.LEFT);
		for (int i = 0; i < 30; i++) jeu.avancer();
		jeu.currentIHM.keyUp(sens > 0 ? Keys.RIGHT : Keys.LEFT);
		assertTrue((ver.getX() - x) * sens > 0.5f);

		for (int i = 0; i < 30; i++) jeu.avancer();
		y = ver.getY();
		jeu.currentIHM.keyDown(Keys.UP);
		float haut = y;
		// The peak is tracked over 15 steps because the jump rises and then falls back.
		for (int i = 0; i < 15; i++) {
			jeu.avancer();
			haut = Math.max(haut, ver.getY());
		}
		assertTrue(haut > y + 0.3f);
		// en l'air, pas de second saut
		jeu.currentIHM.keyUp(Keys.UP);
		jeu.currentIHM.keyDown(Keys.UP);
		// A second jump would push the vertical speed up; instead it must only drop under gravity.
		float vitesse = ver.playerLogic.playerBody.getLinearVelocity().y;
		jeu.avancer();
		assertTrue(ver.playerLogic.playerBody.getLinearVelocity().y < vitesse);

		// Echap quitte, F1 non
		Application app = Gdx.app;
		// A mock replaces Gdx.app so exit() can be observed, and finally restores the real one for
		// later tests.
		Gdx.app = mock(Application.class);
		try {
			jeu.currentIHM.keyDown(Keys.F1);
			verify(Gdx.app, never()).exit();
			jeu.currentIHM.keyDown(Keys.ESCAPE);
			verify(Gdx.app).exit();
		} finally {
			Gdx.app = app;
		}
	}

	@Test
	void glisserDepuisLeVerPuisLacherTire() {
		Game jeu = JeuDeTest.nouveauJeu();
		// The size matches the mocked 800 × 480 Graphics, so projection and touch coordinates
		// agree.
		jeu.resize(800, 480);
		JeuDeTest.jusquAuTour(jeu);
		AlienEntity ver = Level.activPlayer;
		// One render brings the camera up to date before the worm's position is projected.
		jeu.render();
		Vector2 ecran = new Vector2(ver.position);
		jeu.myCamera.getScreenCoordinates(ecran);
		// Touch y grows downward, so the projected y is flipped. The extra -5 puts the touch 5
		// pixels above the worm's center.
		int x = Math.round(ecran.x), y = 480 - Math.round(ecran.y) - 5;
		// en lance-pierre : tirer vers l'arriere et le bas vise vers l'avant et le haut
		assertTrue(jeu.currentIHM.touchDown(x, y, 0, 0));
		// The drag goes 40 pixels left and 30 pixels down on screen.
		jeu.currentIHM.touchDragged(x - 40, y + 30, 0);
		jeu.currentIHM.touchUp(x - 40, y + 30, 0, 0);
		jeu.avancer();
		// One step after release, the shot is under way and the camera focuses on it.
		assertEquals(GameLogik.Game_State.FOCUS_SHOOT_WEAPON, jeu.logic.getState());
		Weapon roquette = (Weapon) ver.getWeapon();
		assertTrue(jeu.currentLevel.temporaryObjects.contains(roquette));
		for (int i = 0; i < 5; i++) jeu.avancer();
		// After 5 steps the rocket is right of and above the worm, opposite to the drag.
		assertTrue(roquette.getPosition(true).x > ver.position.x && roquette.getPosition(true).y > ver.position.y);
	}
}
