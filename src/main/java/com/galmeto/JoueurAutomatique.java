/*
 * Drives a computer-controlled player each frame through a small state machine: a thinking pause,
 * a walk toward the nearest living opponent, aiming, then firing or passing the turn. Shots are
 * chosen by sampling angles and speeds against every living opponent, stepping each parabola in
 * time and probing the physics world with box queries to find where it stops. The fields
 * candidat*, impact*, trouve, aussiCorps and tireur carry results between calculerTir,
 * distanceImpact, the obstacle probes and the query callback. Each of those calls must therefore
 * be read right after it runs. Orders reach the player only through a Commandes instance installed
 * when a turn begins.
 */
package com.galmeto;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PlayerLogic;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.galmeto.elements.AlienEntity;
import com.galmeto.elements.Debrit;
import com.galmeto.elements.GameElement;
import com.galmeto.elements.controls.PlayerControl;
import com.galmeto.weapons.Weapon;

import java.util.ArrayList;
import java.util.Random;

/**
 * Le cerveau des equipes ordinateur. Pour choisir un tir, il simule la trajectoire parabolique du
 * projectile et interroge le monde physique du jeu pour detecter les obstacles.
 * <p>
 * Les regles qu'il applique :
 * <ul>
 * <li>il marche vers l'adversaire vivant le plus proche, et passe a la cible suivante si la sienne
 *   meurt, s'il y a du vide devant lui ou s'il marche depuis trop longtemps ;</li>
 * <li>il ne tire que si l'impact ne tombe pas trop pres de lui ;</li>
 * <li>s'il ne peut rien tirer, il passe son tour (s'il reste un adversaire en vie).</li>
 * </ul>
 * Il n'utilise jamais le clavier : tout passe par ses propres commandes (PlayerControl).
 */
public class JoueurAutomatique {

	/** Masse du projectile */
	public static final float MASSE_ROQUETTE = 0.12566371f;
	/**
	 * Exactly twice MASSE_ROQUETTE. Speed is force divided by mass, so the force cap of 2 gives a
	 * top speed of about 15.9 for a rocket and about 7.96 for a grenade.
	 */
	public static final float MASSE_GRENADE = 0.25132743f;
	/**
	 * The same constant feeds both the analytic launch speed in calculerTir and the stepped flight
	 * in distanceImpact, so the two agree.
	 */
	public static final float GRAVITE = 10;

	protected final GameLogik logique;
	protected final Level niveau;
	protected final Random hasard;

	// Etat du tour en cours
	protected AlienEntity dernierAlien = null;
	protected int dernierTour = 0;
	/**
	 * Counts down the REFLEXION pause at the start of a turn.
	 */
	protected float attente = 0;
	protected enum Etape { REFLEXION, MARCHE, VISEE, FINI };
	/**
	 * FINI has no case in the switch, so the player idles until a new turn resets the stage to
	 * REFLEXION.
	 */
	protected Etape etape = Etape.FINI;
	/**
	 * Seconds spent in VISEE. It drives both the charge animation and the moment of firing.
	 */
	protected float visee;
	protected float tirForce, tirAngle;
	protected Weapon.Type tirArme;

	// Temporisations et seuils
	public static final float REFLEXION = 1.2f; // pause avant de jouer, et duree totale de la visee
	public static final float DUREE_VISEE = 1; // duree de charge de l'arme
	public static final float SEUIL_ATTEINTE = 1; // distance sous laquelle la cible est considere atteinte
	public static final float DISTANCE_SURETE = 3.3f; // autour de tout tireur, on considere qu'il se blesse (soi ou son camp)
	public static final float SORTIE_TIREUR = 0.55f; // distance de sortie du joueur pour ne pas s'auto-exploser
	public static final float PATIENCE = 20; // marche max vers une meme cible
	public static final float EVALUATION = 0.5f; // periode de reevaluation du tir pendant la marche
	public static final float CONTROLE_BLOCAGE = 0.5f; // periode de detection des blocages physiques
	public static final float AVANCE_MIN = 0.12f; // deplacement minimal attendu sur une periode de blocage

	// Commandes synthetiques : le programme y ecrit ses ordres a la place du clavier.
	protected static class Commandes extends PlayerControl {
		/**
		 * direction comes from Math.signum, so it is -1, 0 or 1. It is held until the next call
		 * overwrites it.
		 */
		void commander(float direction, boolean wantToJump) {
			this.direction = direction;
			this.wantToJump = wantToJump;
		}
	}
	protected final Commandes commandes = new Commandes();

	// Ciblage
	protected AlienEntity cible;
	/**
	 * Emptied at every new turn. cibleLaPlusProche skips these targets.
	 */
	protected final ArrayList<AlienEntity> abandonnees = new ArrayList<>(); // cibles inaccessibles ce tour
	/**
	 * tempsCible measures the walk toward the current target. The other two are countdowns that
	 * are refilled with EVALUATION and CONTROLE_BLOCAGE.
	 */
	protected float tempsCible, prochaineEvaluation, prochainControle;
	/**
	 * Position at the previous blockage check, used to measure progress over each 0.5 s period.
	 */
	protected final Vector2 dernierControle = new Vector2();

	// Meilleur tir trouve par la derniere simulation
	protected float candidatAngle, candidatVitesse;
	protected boolean candidatGrenade;
	/**
	 * Written by distanceImpact on every simulation, so it only describes the most recent
	 * trajectory.
	 */
	protected boolean impact;
	protected float impactX, impactY;
	protected boolean trouve;
	/**
	 * True only inside obstacleTir, so obstacle() sees terrain alone.
	 */
	protected boolean aussiCorps;
	protected PlayerLogic tireur;

	// Requete de terrain partagee par obstacle() et obstacleTir()
	protected final QueryCallback rechercheTerrain = (Fixture fixture) -> { Body body = fixture.getBody();
		// Returning true lets the query continue and false stops it at the first hit. Without
		// aussiCorps, any body carrying user data is skipped, so only bodies without user data
		// count. With aussiCorps, debris and other players count as well, but the shooter's own
		// body is still ignored.
		Object donnees = body.getUserData();
		// Le corps du sol est ignore
		if (body == GameElement.groundBody) return true;
		// Avec aussiCorps, les debris et les autres joueurs comptent aussi comme obstacles
		if (donnees != null && (!aussiCorps || !(donnees instanceof Debrit)
				&& (!(donnees instanceof PlayerLogic) || donnees == tireur))) return true;
		trouve = true;
		return false;
	};

	public JoueurAutomatique(GameLogik logique, Level niveau) {
		this.logique = logique;
		this.niveau = niveau;
		// Draws its seed from Level.hasard, which ties the weapon and aim noise to that shared
		// generator.
		hasard = new Random(Level.hasard.nextLong());
	}

	/** A appeler a chaque frame. */
	public void jouer(float temps) {

		// Seule la partie en cours interesse le programme
		if (logique.getState() != GameLogik.Game_State.PLAYING) return;
		// Acts only while the active player belongs to a computer team.
		AlienEntity joueur = Level.activPlayer;
		if (joueur == null || !joueur.myTeam.ordinateur) return;

		// Reads the system property angryworms.demoTours. When it is absent the limit is
		// Integer.MAX_VALUE; when it is set, the player stops acting after that turn number.
		if (logique.getNumeroTour() > Integer.getInteger("angryworms.demoTours", Integer.MAX_VALUE)) return;

		// Tout changement de joueur actif ou de numero de tour marque un nouveau tour
		if (joueur != dernierAlien || logique.getNumeroTour() != dernierTour) {
			dernierAlien = joueur;
			dernierTour = logique.getNumeroTour();

			attente = REFLEXION;
			etape = Etape.REFLEXION;
			cible = null;
			abandonnees.clear();
			commandes.commander(0, false);
			// Without this, the player would keep its previous controls and ignore the orders
			// written by commander.
			joueur.setPlayerControl(commandes);
		}

		switch (etape) {

			case REFLEXION -> {
				attente -= temps;
				if (attente > 0) return;
				// Tire tout de suite s'il y a quelqu'un a portee ; sinon marche vers
				// l'adversaire le plus proche.
				if (choisirTir(joueur, true)) {
					commencerVisee();
				}
				else {
					cible = cibleLaPlusProche(joueur);
					if (cible == null) etape = Etape.FINI;
					else {
						System.out.println("  " + joueur.getName() + " marche vers " + cible.getName());
						commencerMarche(joueur);
					}
				}
			}

			case MARCHE -> marcher(joueur, temps);

			case VISEE -> {
				// Arme chargee progressivement puis tir
				visee += temps;
				// t runs from 0 to 1 over DUREE_VISEE. Smoothstep maps t=0.25 to 0.156 and t=0.5
				// to 0.5, so the charge eases in and out.
				float t = Math.min(1, visee / DUREE_VISEE);
				float chargeRatio = t * t * (3 - 2 * t); // smoothstep
				joueur.viser(tirForce * 2 * chargeRatio, tirAngle);
				// Fires once visee reaches REFLEXION, that is 1.2 s after aiming began.
				if (visee >= REFLEXION) {
					// Derniere verification juste avant de tirer, sinon nouveau choix de tir
					if (tirSur(joueur) || choisirTir(joueur, false)) {
						etape = Etape.FINI;
						// The weapon must be set before fire() so the shot uses the weapon the
						// simulation assumed.
						joueur.currentWeapon = tirArme;
						joueur.fire(tirForce, tirAngle);
					}
					else passerSonTour(joueur);
				}
			}
		}
	}

	/** Charge l'arme sur place, en visant le tir qu'on vient de choisir. */
	protected void commencerVisee() {
		// Stops walking so the player aims from a fixed spot.
		commandes.commander(0, false);
		etape = Etape.VISEE;
		visee = 0;
	}

	protected void commencerMarche(AlienEntity joueur) {
		etape = Etape.MARCHE;
		tempsCible = 0;
		prochaineEvaluation = EVALUATION;
		prochainControle = CONTROLE_BLOCAGE;
		// Sets the progress reference to the current position, so the first blockage check
		// measures from here.
		dernierControle.set(joueur.position);
	}

	/**
	 * Marche vers la cible jusqu'a portee de tir. Tout en marchant :
	 * <ul>
	 * <li>si un adversaire est a portee, tire ;</li>
	 * <li>si la cible est morte, s'il y a du vide devant, ou si la marche a dure trop longtemps, elle
	 *   est abandonnee pour le tour en cours et la suivante est choisie ;</li>
	 * <li>si un obstacle est devant lui ou s'il n'avance plus, saute.</li>
	 * </ul>
	 */
	protected void marcher(AlienEntity joueur, float temps) {

		// Le temps presse : tir tout de suite
		if (logique.tempsRestant() < 2) {
			// With under 2 s left, the player drops the walk and fires the best safe shot or
			// passes.
			tirerAuMieux(joueur);
			return;
		}
		prochaineEvaluation -= temps;
		if (prochaineEvaluation <= 0) {
			// Every 0.5 s of walking the shot search is repeated from the new position.
			prochaineEvaluation = EVALUATION;
			// La position a bouge : tir possible pendant la marche
			if (choisirTir(joueur, true)) {
				System.out.println("  " + joueur.getName() + " en position de tir apres " + Math.round(tempsCible) + " s");
				commencerVisee();
				return;
			}
		}
		tempsCible += temps;
		float dx = cible.position.x - joueur.position.x;
        // Within 0.3 horizontal units of the target the heading is 0, so the player stops.
        // Otherwise it is the sign of dx.
        float cap = Math.abs(dx) < 0.3f
                ? 0
                : Math.signum(dx);
		// The void check runs only while moving. A player standing under its target can abandon it
		// only by timeout or by the target's death.
		if (tempsCible > PATIENCE || !cible.isAlive
				|| cap != 0 && videDevant(joueur, cap)) {
			abandonnees.add(cible);
			System.out.println("  " + joueur.getName() + " abandonne " + cible.getName() + " ("
			                   + (tempsCible > PATIENCE
			                      ? Math.round(PATIENCE) + " s"
			                      : !cible.isAlive
			                        ? "morte"
			                        : "vide devant") + ")");
			cible = cibleLaPlusProche(joueur);
			if (cible == null) {
				// Plus rien a aller chercher : on tire au mieux
				tirerAuMieux(joueur);
				return;
			}
			commencerMarche(joueur);
			// Clears the heading and jump for this frame. The new target's direction takes effect
			// on the next call.
			commandes.commander(0, false);
			return;
		}

		// Probes 0.45 ahead and 0.3 up. Terrain at that point means a step or wall, so the player
		// jumps.
		boolean saut = cap != 0 && obstacle(joueur.position.x + cap * 0.45f, joueur.position.y + 0.3f);
		prochainControle -= temps;
		if (prochainControle <= 0) {
			prochainControle = CONTROLE_BLOCAGE;
			// Presque pas avance depuis le dernier controle : bloque, on saute.
			if (cap != 0 && Math.abs(joueur.position.x - dernierControle.x) < AVANCE_MIN) {
				saut = true;
			}
			dernierControle.set(joueur.position);
		}
		commandes.commander(cap, saut);
	}

	/** Plus de cible a atteindre : tire au mieux, ou passe son tour. */
	protected void tirerAuMieux(AlienEntity joueur) {
		System.out.println("  " + joueur.getName() + " tire au mieux");
		commandes.commander(0, false);
		// With false, any shot that calculerTir accepted is used, however far it lands from its
		// target.
		if (choisirTir(joueur, false)) commencerVisee();
		else passerSonTour(joueur);
	}

	/** Aucun tir possible : termine le tour si un adversaire est encore en vie. */
	protected void passerSonTour(AlienEntity joueur) {
		etape = Etape.FINI;
		joueur.arreterVisee();
		// When no opponent is alive, the stage stays FINI and the turn is not ended from here.
		if (ennemiEnVie(joueur)) {
			System.out.println("  " + joueur.getName() + " passe son tour : tout tir le blesserait");
			logique.finDuTour(GameLogik.ATTENTE_FIN_TOUR);
		}
	}

	/** Le tir choisi n'explose-t-il pas trop pres du tireur ? */
	protected boolean tirSur(AlienEntity joueur) {
		// Converts the stored force back to speed. For example, a rocket with force 1 travels at
		// about 7.96.
		float masse = tirArme == Weapon.Type.GRENADE ? MASSE_GRENADE : MASSE_ROQUETTE;
		// Lets the query callback ignore the shooter's own body.
		tireur = joueur.playerLogic;
		// The launch point is 0.2 above the player, as in choisirTir and calculerTir, so the
		// recheck reproduces the original simulation.
		distanceImpact(new Vector2(joueur.position.x, joueur.position.y + 0.2f), tirAngle, tirForce / masse,
				joueur.position);
		return !impact || joueur.position.dst(impactX, impactY) >= DISTANCE_SURETE;
	}

	/** Y a-t-il du vide (bord de carte ou eau) juste devant le joueur ? */
	protected boolean videDevant(AlienEntity joueur, float cap) {
		// Probes 0.7 ahead. Anything within 0.5 of either map edge counts as void.
		float x = joueur.position.x + cap * 0.7f;
		if (x < 0.5f || x > Level.realWidth - 0.5f) return true;
		float plancher = Math.max(0, niveau.niveauEau);
		// Scans down in 0.2 steps to the water line, or to 0 if the water is lower. For a player
		// at y=5 and water at 1, it probes 5, 4.8 and so on down to 1.2; any solid point means
		// there is ground.
		for (float y = joueur.position.y; y > plancher; y -= 0.2f) {
			if (obstacle(x, y)) return false;
		}
		return true;
	}

	/**
	 * Cherche le meilleur tir contre les adversaires vivants. Avec seulementAPortee, ne retient
	 * qu'un tir qui passe a moins de SEUIL_ATTEINTE de sa cible.
	 */
	protected boolean choisirTir(AlienEntity joueur, boolean seulementAPortee) {
		// Keeps the opponent whose best simulated shot misses by the smallest distance.
		float meilleure = Float.MAX_VALUE;
		float angle = 0;
		float vitesse = 0;
		boolean grenade = false;
		for (Team equipe : niveau.getTeams()) {
			if (equipe == joueur.myTeam) continue;
			for (AlienEntity alien : equipe.listOfPlayers) {
				if (!alien.isAlive) continue;
				float distance = calculerTir(joueur, alien);
				if (distance < meilleure) {
					meilleure = distance;
					angle = candidatAngle;
					vitesse = candidatVitesse;
					grenade = candidatGrenade;
				}
			}
		}
		// MAX_VALUE means no safe shot was found against any opponent.
		if (meilleure == Float.MAX_VALUE || seulementAPortee && meilleure >= SEUIL_ATTEINTE) return false;

		float masse = grenade ? MASSE_GRENADE : MASSE_ROQUETTE;
		// Imprecision humaine : +-3 degres et +-4 % de vitesse, gardee seulement si le tir reste sur
		float angleImprecis = angle + (float) Math.toRadians((hasard.nextFloat() - 0.5f) * 6);
		float vitesseImprecise = vitesse * (1 + (hasard.nextFloat() - 0.5f) * 0.08f);
		tireur = joueur.playerLogic;
		distanceImpact(new Vector2(joueur.position.x, joueur.position.y + 0.2f), angleImprecis, vitesseImprecise,
				joueur.position);
		// The noisy shot is simulated again and kept only if it does not land within
		// DISTANCE_SURETE. Otherwise the exact candidate is fired.
		if (!impact || joueur.position.dst(impactX, impactY) >= DISTANCE_SURETE) {
			angle = angleImprecis;
			vitesse = vitesseImprecise;
		}
		tirArme = grenade ? Weapon.Type.GRENADE : Weapon.Type.ROCKET;
		// calculerTir already bounds the speed by 2/mass, so this cap only bites when the noise
		// pushes the speed up to 4% above that bound.
		tirForce = Math.min(vitesse * masse, 2);
		tirAngle = angle;
		return true;
	}

	/**
	 * Essaie une serie d'angles et de vitesses contre la cible et renvoie la plus petite distance
	 * obtenue ; le tir correspondant est range dans candidatAngle, candidatVitesse et candidatGrenade.
	 */
	protected float calculerTir(AlienEntity joueur, AlienEntity adversaire) {
		tireur = joueur.playerLogic;
		Vector2 depart = new Vector2(joueur.position.x, joueur.position.y + 0.2f);
		float dx = adversaire.position.x - depart.x;
		float dy = adversaire.position.y - depart.y;
		// A grenade is picked half the time, and only when the horizontal gap is under 5.
		boolean grenade = Math.abs(dx) < 5 && hasard.nextFloat() < 0.5f;
		float vitesseMax = 2 / (grenade ? MASSE_GRENADE : MASSE_ROQUETTE);
		float meilleurAngle = 0;
		float meilleureVitesse = 0;
		float meilleure = Float.MAX_VALUE;
		// Sixteen angles from 10 to 85 degrees. For a target to the left, each angle is mirrored
		// as PI minus the angle.
		for (int degres = 10; degres <= 85; degres += 5) {
			double radians = Math.toRadians(degres);
			float angle = (float) (dx >= 0 ? radians : Math.PI - radians);
			double cos = Math.cos(radians);
			// Vitesse qui fait passer la parabole exactement par la cible
			double d = 2.0 * cos * cos * (Math.abs(dx) * Math.tan(radians) - dy);
			float vitesseExacte = d > 0 ? (float) Math.sqrt(GRAVITE * dx * dx / d) : Float.NaN;
			for (int essai = 0; essai <= 6; essai++) {
				// Try 0 uses the exact speed, and tries 1 to 6 use 50% to 100% of vitesseMax, so
				// each opponent costs up to 112 simulations.
				float vitesse = essai == 0 ? vitesseExacte : vitesseMax * (0.4f + 0.1f * essai);
				if (Float.isNaN(vitesse) || vitesse > vitesseMax) continue;
				float distance = distanceImpact(depart, angle, vitesse, adversaire.position);
				// A candidate must be safe and must beat the best by more than 0.01, so near ties
				// keep the lower angle found first.
				if ((!impact || joueur.position.dst(impactX, impactY) >= DISTANCE_SURETE)
						&& distance < meilleure - 0.01f) {
					meilleure = distance;
					meilleurAngle = angle;
					meilleureVitesse = vitesse;
				}
			}
		}
		candidatAngle = meilleurAngle;
		candidatVitesse = meilleureVitesse;
		candidatGrenade = grenade;
		// Returns MAX_VALUE with zeroed candidates when no sampled shot was safe.
		return meilleure;
	}

	/** Un autre camp que le mien a-t-il encore un combattant en vie ? */
	protected boolean ennemiEnVie(AlienEntity joueur) {
		for (Team equipe : niveau.getTeams()) {
			if (equipe == joueur.myTeam) continue;
			for (AlienEntity alien : equipe.listOfPlayers) if (alien.isAlive) return true;
		}
		return false;
	}

	/** L'adversaire vivant le plus proche, a vol d'oiseau. */
	protected AlienEntity cibleLaPlusProche(AlienEntity joueur) {
		AlienEntity meilleure = null;
		float plusPres = Float.MAX_VALUE;
		for (Team equipe : niveau.getTeams()) {
			if (equipe == joueur.myTeam) continue;
			for (AlienEntity alien : equipe.listOfPlayers) {
				if (!alien.isAlive || abandonnees.contains(alien)) continue;
				float dst = alien.position.dst(joueur.position);
				if (dst < plusPres) {
					plusPres = dst;
					meilleure = alien;
				}
			}
		}
		return meilleure;
	}

	/**
	 * Simule le vol du projectile et renvoie la distance minimale a la cible ; en cas d'impact ou de
	 * sortie du terrain, renvoie la distance a la cible au point d'arret.
	 */
	protected float distanceImpact(Vector2 src, float angle, float vitesse, Vector2 cible) {
		// Position is computed in closed form at each time t, so the error does not build up. Time
		// runs in 0.01 s steps up to 8 s, giving at most 800 samples.
		float px = src.x, py = src.y, vx = (float) Math.cos(angle) * vitesse, vy = (float) Math.sin(angle) * vitesse;

		// On "lance" le missile : on avance dans le temps par petits pas
		float meilleure = Float.MAX_VALUE;
		impact = false;
		for (float t = 0; t < 8; t += 0.01f) {
			float x = px + vx * t;
			float y = py + vy * t - 0.5f * GRAVITE * t * t;
			float dist = cible.dst(x, y);
			if (dist < meilleure) meilleure = dist;
			// The SORTIE_TIREUR radius is measured around the player's position 0.2 below the launch
			// point.
			if ((x - px) * (x - px) + (y - py + 0.2f) * (y - py + 0.2f) < SORTIE_TIREUR * SORTIE_TIREUR) continue; // on ignore ce qui est autour du tireur
			if (obstacleTir(x, y)) {
				// Le projectile touche quelque chose
				impact = true;
				impactX = x;
				impactY = y;
				// On impact, the result is the distance at the impact point rather than the
				// closest approach, so a shell that grazes the target and lands beyond it scores
				// by where it explodes.
				return dist;
			}
			// Falling below the water line or leaving the map ends the flight with no impact.
			if (y < niveau.niveauEau || x < 0 || x > Level.realWidth) return dist;
		}
		// Reached only if the projectile flies the full 8 s without stopping.
		return meilleure;
	}

	protected boolean trajectoireLibre(Vector2 src, float angle, float vitesse, Vector2 cible) {
		float x = src.x;
		float xDest = cible.x, vx = (float) Math.cos(angle) * vitesse, vy = (float) Math.sin(angle) * vitesse;

		// On "lance" le missile jusqu'a l'abscisse de la cible ; le premier obstacle
		// rencontre avant d'arriver pres de la cible bloque la trajectoire.
		for (float t = 0.05f, dureeVol = Math.abs((xDest - x) / vx); t < dureeVol; t += 0.01f) {
			x = src.x + vx * t;
			float y = src.y + vy * t - 0.5f * GRAVITE * t * t;
			if (cible.dst(x, y) < 1) return true;
			if (obstacle(x, y)) return false;
		}
		return true;
	}

	protected boolean obstacleTir(float x, float y) {
		// aussiCorps is switched on only around this query, and the box is 0.4 wide instead of
		// 0.2.
		aussiCorps = true;
		trouve = false;
		GameElement.world.QueryAABB(rechercheTerrain, x - 0.2f, y - 0.2f, x + 0.2f, y + 0.2f);
		aussiCorps = false;
		return trouve;
	}

	protected boolean obstacle(float x, float y) {
		trouve = false;
		// A 0.2-wide box in which only terrain counts, used for walking probes.
		GameElement.world.QueryAABB(rechercheTerrain, x - 0.1f, y - 0.1f, x + 0.1f, y + 0.1f);
		return trouve;
	}
}
