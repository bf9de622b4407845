/*
 * Checks turn order, the end of the game, explosion damage and the computer player on games built
 * by JeuDeTest. In these games the first team is human and the second, the reds, is
 * computer-controlled. Tests kill aliens through Level.blesser with a large amount and drive turns
 * with finDuTour and step-by-step advancing.
 */
package com.galmeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;
import com.galmeto.GameLogik.Game_State;
import com.galmeto.elements.AlienEntity;

public class PartieTest {

	@Test
	void leTourPasseALAutreEquipeEnSautantLesMorts() {
		Game jeu = JeuDeTest.nouveauJeu();
		JeuDeTest.jusquAuTour(jeu);
		Team bleus = jeu.myTeams.get(0), rouges = jeu.myTeams.get(1);
		assertSame(bleus, Level.activPlayer.myTeam);
		// Turns are numbered from 1.
		assertEquals(1, jeu.logic.getNumeroTour());
		// seul le troisieme rouge survit : c'est lui qui joue ensuite
		AlienEntity survivant = rouges.listOfPlayers.get(2);
		for (AlienEntity a : rouges.listOfPlayers)
			if (a != survivant) jeu.currentLevel.blesser(a, 1000);
		jeu.logic.finDuTour(0);
		// One step after finDuTour is enough for the next player to take over and the turn count
		// to reach 2.
		jeu.avancer();
		assertSame(survivant, Level.activPlayer);
		assertEquals(2, jeu.logic.getNumeroTour());
		// le tour d'un humain finit tout seul quand son temps est ecoule
		jeu.logic.finDuTour(0);
		JeuDeTest.jusquAuTour(jeu);
		assertSame(bleus, Level.activPlayer.myTeam);
		// The budget is the turn time plus 2 seconds at 30 steps per second. The human turn must
		// end with no input at all.
		JeuDeTest.jusqua(jeu, () -> Level.activPlayer.myTeam == rouges, (int) ((GameLogik.TEMPS_TOUR + 2) * 30));
	}

	@Test
	void laPartieFinitAvecUnGagnantOuUnMatchNul() {
		Game jeu = JeuDeTest.nouveauJeu();
		JeuDeTest.jusquAuTour(jeu);
		Team bleus = jeu.myTeams.get(0);
		// With every red dead, the next end of turn declares the blue team the winner.
		for (AlienEntity a : jeu.myTeams.get(1).listOfPlayers) jeu.currentLevel.blesser(a, 1000);
		jeu.logic.finDuTour(0);
		jeu.avancer();
		assertEquals(Game_State.GAME_OVER, jeu.logic.getState());
		assertSame(bleus, jeu.logic.getGagnant());

		jeu.demanderNouvellePartie();
		JeuDeTest.jusquAuTour(jeu);
		// le joueur actif meurt avec tous les autres : fin du tour, puis match nul
		for (Team t : jeu.myTeams)
			for (AlienEntity a : t.listOfPlayers) jeu.currentLevel.blesser(a, 1000);
		// Killing the active worm ends its turn at once.
		assertEquals(Game_State.END_TURN, jeu.logic.getState());
		JeuDeTest.jusqua(jeu, () -> jeu.logic.getState() == Game_State.GAME_OVER, 60);
		// With no alien left alive, there is no winner and no active player.
		assertNull(jeu.logic.getGagnant());
		assertNull(Level.activPlayer);
	}

	@Test
	void uneExplosionBlesseSelonLaDistanceEtTueAZero() {
		Game jeu = JeuDeTest.nouveauJeu();
		Level niveau = jeu.currentLevel;
		AlienEntity ver = jeu.myTeams.get(0).listOfPlayers.get(0);
		// les autres vers sont tenus a l'ecart
		for (Team t : jeu.myTeams)
			for (AlienEntity a : t.listOfPlayers) a.position.set(a == ver ? 10 : 40, 20);
		// At distance 2 with strength 1, the worm takes no damage.
		niveau.appliquerExplosion(new Vector2(12, 20), 1);
		assertEquals(100, ver.vie);
		niveau.appliquerExplosion(new Vector2(11, 20), 1);
		// At distance 1 it loses 25, and at distance 0 it loses 50, so health goes 100, 75, 25.
		assertEquals(75, ver.vie);
		niveau.appliquerExplosion(new Vector2(10, 20), 1);
		assertEquals(25, ver.vie);
		// Only the two blasts that did damage added a floating number; the second one shows 50.
		assertEquals(2, niveau.degatsAffiches.size());
		assertSame(ver, niveau.degatsAffiches.get(1).alien);
		assertEquals(50, niveau.degatsAffiches.get(1).valeur);

		niveau.blesser(ver, 25);
		assertFalse(ver.isAlive);
		niveau.appliquerExplosion(new Vector2(10, 20), 1);
		// The killing hit and the blast on the dead worm bring the count to 3.
		assertEquals(3, niveau.degatsAffiches.size());
		// les nombres flottants s'effacent apres deux secondes
		for (int i = 0; i < 70; i++) niveau.updateWorld(Game.FRAMERATE);
		assertTrue(niveau.degatsAffiches.isEmpty());
	}

	@Test
	void lOrdinateurChoisitUneCibleEtTireAChacunDeSesTours() {
		Game jeu = JeuDeTest.nouveauJeu();
		Team rouges = jeu.myTeams.get(1);
		assertTrue(rouges.ordinateur);
		assertFalse(jeu.myTeams.get(0).ordinateur);
		// un seul rouge en vie : il joue tous les tours des rouges
		JeuDeTest.jusquAuTour(jeu);
		// Killing every red but the first leaves one red to play each of the reds' turns.
		for (int i = 1; i < rouges.listOfPlayers.size(); i++) jeu.currentLevel.blesser(rouges.listOfPlayers.get(i), 1000);
		int tirs = 0;
		// The loop stops after 2 shots, or after 8 turns at most.
		for (int tour = 0; tour < 8 && tirs < 2; tour++) {
			JeuDeTest.jusquAuTour(jeu);
			if (Level.activPlayer.myTeam != rouges) {
				// Blue turns are ended at once so that play comes back to the reds.
				jeu.logic.finDuTour(0);
				continue;
			}
			AlienEntity tireur = Level.activPlayer;
			// The computer gets up to 45 × 30 steps (45 seconds at 30 steps per second) to stop
			// playing.
			for (int i = 0; i < 45 * 30 && jeu.logic.getState() == Game_State.PLAYING; i++) jeu.avancer();
			// A shot shows as the FOCUS_SHOOT_WEAPON state.
			boolean tir = jeu.logic.getState() == Game_State.FOCUS_SHOOT_WEAPON;
			if (tir) {
				assertNotSame(null, tireur.getWeapon());
				tirs++;
			}
			// The shot must resolve before the next turn is awaited.
			JeuDeTest.jusqua(jeu, () -> jeu.logic.getState() != Game_State.FOCUS_SHOOT_WEAPON, 600);
		}
		assertEquals(2, tirs);
	}
}
