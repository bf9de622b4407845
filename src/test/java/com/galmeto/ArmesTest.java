/*
 * Weapon tests that drive a game from JeuDeTest step by step and check what each shot or blast
 * leaves behind: grenade fuse, rocket impact, terrain carving and blast push, telekinesis, and
 * debris lifetime. The shooting tests go through tirer, which sets the static pasDuVol that the
 * grenade test reads afterwards.
 */
package com.galmeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.DeformableBody;
import com.galmeto.GameLogik.Game_State;
import com.galmeto.ObjectLoader.DataManager;
import com.galmeto.elements.AlienEntity;
import com.galmeto.elements.Debrit;
import com.galmeto.elements.DestructibleStaticObject;
import com.galmeto.elements.GameElement;
import com.galmeto.weapons.Telekinesie;
import com.galmeto.weapons.Weapon;

public class ArmesTest {

	/**
	 * Count of steps the last tirer loop ran; each call resets it, so read it right after tirer
	 * returns.
	 */
	private static int pasDuVol;

	/**
	 * The explosion test compares this count before and after a blast to see detached pieces
	 * appear or vanish.
	 */
	private static long nbTerrains(Level niveau) {
		return niveau.temporaryObjects.stream().filter(o -> o instanceof DestructibleStaticObject).count();
	}

	/** Tire l'arme choisie par le ver actif et avance jusqu'a l'explosion ; renvoie le dernier point de l'arme. */
	private static Vector2 tirer(Game jeu, Weapon.Type arme, float force, float angle, int maxPas) {
		JeuDeTest.jusquAuTour(jeu);
		AlienEntity ver = Level.activPlayer;
		ver.currentWeapon = arme;
		ver.fire(force, angle);
		Weapon tir = (Weapon) ver.getWeapon();
		assertEquals(Game_State.FOCUS_SHOOT_WEAPON, jeu.logic.getState());
		Vector2 dernier = new Vector2();
		// The position is recorded before each step, so dernier holds the shot's last position
		// while it was still in the level. The loop also stops at maxPas, and the assertions below
		// then fail the test.
		for (pasDuVol = 0; pasDuVol < maxPas && jeu.currentLevel.temporaryObjects.contains(tir); pasDuVol++) {
			dernier.set(tir.getPosition(true));
			jeu.avancer();
		}
		assertFalse(jeu.currentLevel.temporaryObjects.contains(tir));
		assertEquals(Game_State.FOCUS_EXPLOSION, jeu.logic.getState());
		return dernier;
	}

	@Test
	void laGrenadeExploseQuandSaMecheEstBrulee() {
		Game jeu = JeuDeTest.nouveauJeu();
		// Expected flight length in steps; tirer gets two extra steps so the explosion has room to
		// happen.
		int pas = Math.round(AlienEntity.MECHE_GRENADE / Game.FRAMERATE);
		Vector2 point = tirer(jeu, Weapon.Type.GRENADE, 0.2f, (float) Math.PI / 2, pas + 2);
		// posee au sol bien avant, elle n'explose qu'a la fin de la meche
		assertTrue(pasDuVol >= pas);
		assertFalse(JeuDeTest.solide(point.x, point.y - 0.3f));
		assertTrue(jeu.currentLevel.temporaryObjects.stream().anyMatch(o -> o instanceof Debrit));
	}

	@Test
	void laRoquetteExploseAuContactSansToucherSonTireur() {
		Game jeu = JeuDeTest.nouveauJeu();
		// tiree vers le sol a ses pieds : le corps du tireur ne la declenche pas
		Vector2 point = tirer(jeu, Weapon.Type.ROCKET, 0.3f, (float) -Math.PI / 2, 60);
		// Ending over a metre above the water shows the rocket blew up on contact and did not
		// sink.
		assertTrue(point.y > jeu.currentLevel.niveauEau + 1);
		assertFalse(JeuDeTest.solide(point.x, point.y - 0.3f));
		assertTrue(Level.activPlayer.vie < 100);
	}

	@Test
	void lExplosionCreuseDetacheUnMorceauEtRepousseLesCorps() {
		Game jeu = JeuDeTest.nouveauJeu();
		Level niveau = jeu.currentLevel;
		// une barre de 0.5 x 5 en l'air (en % de la largeur 50), coupee en deux par un trou de rayon 1
		Vector2[] barre = {new Vector2(40, 60), new Vector2(41, 60), new Vector2(41, 70), new Vector2(40, 70)};
		niveau.addNewObject(new DestructibleStaticObject(barre, DataManager.getTexture("levels/valleys/map.png"), new Vector2(), 0));
		long morceaux = nbTerrains(niveau);
		// The debris sits 1.25 right of the blast centre. Push = mass * 6 * (1 - 1.25 / 2) = 2.25
		// * mass, which is a gain of 2.25 in x speed, above the required 1.
		new Debrit(21.5f, 32.5f, .3f, .3f);
		Body corps = Telekinesie.objetSous(new Vector2(21.5f, 32.5f), 0.3f);
		float vx = corps.getLinearVelocity().x;

		DeformableBody.explosion(GameElement.world, new Vector2(20.25f, 32.5f), 1);
		assertTrue(corps.getLinearVelocity().x > vx + 1);
		assertFalse(JeuDeTest.solide(20.25f, 32.5f));
		niveau.updateWorld(Game.FRAMERATE);
		// The bar spans y 30 to 35, and the hole spans 31.5 to 33.5. Two parts remain: one keeps
		// the existing body, and the other becomes a new terrain object after updateWorld.
		assertEquals(morceaux + 1, nbTerrains(niveau));
		assertTrue(JeuDeTest.solide(20.25f, 34.5f) && JeuDeTest.solide(20.25f, 30.5f));
		// le pied de la barre, entierement dans le trou suivant, disparait du niveau
		DeformableBody.explosion(GameElement.world, new Vector2(20.25f, 30.5f), 1.6f);
		niveau.updateWorld(Game.FRAMERATE);
		assertFalse(JeuDeTest.solide(20.25f, 30.5f));
		// Every corner of the 20..20.5 by 30..31.5 foot lies within 1.6 of (20.25, 30.5). The
		// farthest is about 1.03 away, so the foot's contour empties and its object is removed.
		assertEquals(morceaux, nbTerrains(niveau));
	}

	@Test
	void laTelekinesieSouleveEtLacheUnCorps() {
		Game jeu = JeuDeTest.nouveauJeu();
		JeuDeTest.jusquAuTour(jeu);
		new Debrit(25, 30, .6f, .6f);
		Body corps = Telekinesie.objetSous(new Vector2(25, 30), 0.3f);
		// Aiming at a point with no body under it must not start a hold.
		assertNull(Level.activPlayer.utiliserTelekinesie(new Vector2(5, 30)));
		Telekinesie prise = Level.activPlayer.utiliserTelekinesie(new Vector2(25, 30));
		assertNotNull(prise);
		prise.viser(new Vector2(25, 35));
		for (int i = 0; i < 60; i++) jeu.avancer();
		assertEquals(35, corps.getPosition().y, 0.3f);
		prise.relacher();
		JeuDeTest.jusqua(jeu, () -> !jeu.currentLevel.temporaryObjects.contains(prise), 200);
		assertTrue(corps.getPosition().y < 30);
	}

	@Test
	void lesDebrisQuittentLeNiveauAuBoutDeLeurTemps() {
		Game jeu = JeuDeTest.nouveauJeu();
		Debrit debris = new Debrit(25, 30, .3f, .3f);
		jeu.currentLevel.updateWorld(Game.FRAMERATE);
		assertTrue(jeu.currentLevel.temporaryObjects.contains(debris));
		// The loop runs two updates past DUREE * 30.
		for (int i = 0; i < Debrit.DUREE * 30 + 2; i++) jeu.currentLevel.updateWorld(Game.FRAMERATE);
		assertFalse(jeu.currentLevel.temporaryObjects.contains(debris));
	}
}
