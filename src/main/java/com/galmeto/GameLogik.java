/*
 * Drives a match as a timed state machine over turns. takeDecision is called once per step: in
 * PLAYING, BEGIN_LEVEL, END_TURN and FOCUS_EXPLOSION it counts minuterie down, and on expiry a
 * turn ends through finDuTour or the next turn starts through startNewTurn. changed reacts to
 * element events: firing switches PLAYING to FOCUS_SHOOT_WEAPON, destruction of the weapon starts
 * the explosion wait, and death of the active alien ends the turn. It shares the static
 * Level.activPlayer and NiakCamera.gameCamera with the rest of the game, and startGame must be
 * called to leave START_MENU.
 */
package com.galmeto;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.galmeto.IHM.IHM_play;
import com.galmeto.elements.AlienEntity;
import com.galmeto.elements.GameElement;
import com.galmeto.elements.controls.PlayerControl;
import com.galmeto.weapons.Telekinesie;
import com.galmeto.weapons.Weapon;

public class GameLogik implements GameElement.StateChangedListener {

	/** Temps de jeu pour une équipe avant de passer à la suivante */// 45
	public final static float TEMPS_TOUR = 45f;
	/** Temps avant que le jeu commence au début de la partie */
	public final static float ATTENTE_DEBUT = 3.5f;
	/** Temps pour attendre l'explosion et une pause après l'impact d'un tir*/
	public final static float ATTENTE_EXPLOSION = 2.5f;
	/** Temps d'arret entre deux joueurs */
	public final static float ATTENTE_FIN_TOUR = 1.5f;
	
	/** Différents états du jeu pendant une partie  */
	public enum Game_State {
		/** Etat initial, avant le début de la partie */
		START_MENU,
		/**
		 * C'est le début d'un match, il attend quelques secondes et choisit le premier joueur */
		BEGIN_LEVEL,   
		/**
		 * Un joueur est en train de jouer. 
		 * - caméra fixée sur le joueur actif 
		 * - le tour dure `TEMPS_TOUR` secondes
		 * - si le joueur meurt alors fin du tour et attente de quelques secondes avant le suivant
		 */
		PLAYING,
		WAITING_ENEMY,
		/** attente après l'explosion .. puis joueur suivant */
		FOCUS_EXPLOSION,
		/** Départ d'un tir, la caméra suit l'arme jusqu'à sa destruction */
		FOCUS_SHOOT_WEAPON,   
		/**
		 * Pause after a turn; when its timer runs out startNewTurn picks the next player.
		 */
		END_TURN, 
		/**
		 * Set by startNewTurn once at most one team has survivors; takeDecision has no case for
		 * it, so the match stays there.
		 */
		GAME_OVER };
		
        

	/** Un point temporaire */
	protected final Vector2 tmpVec = new Vector2();

	/**
	 * Refers to the most recently constructed instance.
	 */
	public static GameLogik defaultLogic = null;

	protected Stage currentIHM;

	protected Level currentLevel;
	/**
	 * Etat actuel du jeu 
	 */
	protected Game_State currentGameState = Game_State.START_MENU;
	/**
	 * minuterie pour sortir de certains états du jeu
	 */
	protected float minuterie = 0;
	/** gagnant de la partie (null si match nul) */
	protected Team gagnant = null;
	/** numero  de tour depuis le début de la partie. Commence à 1 */
	protected int numeroTour = 0;

	/**
	 * Position the camera was last placed on, used to skip reframing when the active alien has
	 * barely moved.
	 */
	protected final Vector2 dernierCadrage = new Vector2();

	public GameLogik(Level currentLevel, Stage currentIHM) {
		super();
		this.currentIHM = currentIHM;
		this.currentLevel = currentLevel;
		defaultLogic = this;
	}

	@Override
	public void changed(GameElement source, GameElement.StateChangedListener.Event event, float damage) {
		switch (event) {
		case PLAYER_FIRE:
			// A shot only counts while PLAYING, so repeated fire events during a shot or a wait
			// are ignored.
			if (source instanceof AlienEntity && currentGameState == Game_State.PLAYING) {
				AlienEntity alien = (AlienEntity) source;
				// A Telekinesie weapon is not followed by the camera, yet the state still switches
				// to FOCUS_SHOOT_WEAPON.
				if (!(alien.getWeapon() instanceof Telekinesie)) {
					NiakCamera.gameCamera.addElementToFocus(alien.getWeapon());
				}
				currentGameState = Game_State.FOCUS_SHOOT_WEAPON;
			}
			break;
		case DESTRUCTION:
			NiakCamera.gameCamera.removeElementToFocus(source);
			// Ending the shot on weapon destruction starts a 2.5 s wait, after which takeDecision
			// calls startNewTurn.
			if (source instanceof Weapon && currentGameState == Game_State.FOCUS_SHOOT_WEAPON) {
				attendre(Game_State.FOCUS_EXPLOSION,ATTENTE_EXPLOSION);
			}
			break;
		case PLAYER_DIE:
			NiakCamera.gameCamera.removeElementToFocus(source);
			// Only the death of the active alien during its own turn cuts the turn short, with the
			// 1.5 s end-of-turn pause.
			if (source == Level.activPlayer && currentGameState == Game_State.PLAYING) {
				finDuTour(ATTENTE_FIN_TOUR);
			}
			break;
		case GAIN_FOCUS:
			NiakCamera.gameCamera.addElementToFocus(Level.activPlayer);
			break;
		case LOOSE_FOCUS:
			NiakCamera.gameCamera.removeElementToFocus(Level.activPlayer);
			break;
		}
	}
	
	/**
	 * Debut d'un nouveau match
	 */
	public void startGame() {
		numeroTour  = 0;
		gagnant = null;
		attendre(Game_State.BEGIN_LEVEL, ATTENTE_DEBUT);
	}

	/**
	 * Rentre en mode attente
	 * @param nouvelEtat
	 * @param temps tant qu'il reste de temps on reste dans cet état
	 */
	protected void attendre(Game_State nouvelEtat, float temps) {
		currentGameState = nouvelEtat;
		minuterie = temps;
	}

	/**
	 * Attend un certain temps pour finir le tour pendant qu'un tir, une explosion ...
	 * @param tempsRestant
	 */
	protected void finDuTour(float tempsRestant) {
		// Removing control stops the alien from acting during the end-of-turn pause.
		if (Level.activPlayer != null) {
			Level.activPlayer.setPlayerControl(null);
		}

		attendre(Game_State.END_TURN, tempsRestant);
	}

	protected void startNewTurn() {
		if (Level.activPlayer != null) {
			Level.activPlayer.setPlayerControl(null);
		}
		
		NiakCamera.gameCamera.clearFocus();
		// controler la fin du jeu
		int nbVivants=0;
		Team leVivant=null;
		// Counts teams that still have living aliens and remembers the last one found.
		for (Team team : currentLevel.currentTeams) {
			if (team.nbAlive() > 0) {
				++nbVivants;
				leVivant=team;			}
		}
		// Zero or one team alive ends the match; with one the winner is that team, with none, e.g.
		// both wiped out by one explosion, gagnant stays null as a draw.
		if (nbVivants <= 1) {gagnant = leVivant;

			Level.activPlayer = null;
			currentGameState = Game_State.GAME_OVER;
			System.out.println("fin de partie apres "+numeroTour+" tours : "+((gagnant==null) ? "match nul" :(gagnant.getName()+" gagnent")));
			return;
		}
		
		
		Level.activPlayer = currentLevel.getNextPlayer();

		// Computer teams get no PlayerControl; human teams get one bound to the interface, which
		// must therefore be an IHM_play.
		Level.activPlayer.setPlayerControl(
				Level.activPlayer.myTeam.ordinateur ? null : new PlayerControl((IHM_play) currentIHM));
		// Incremented before printing, so the first turn is numbered 1.
		++numeroTour;
		System.out.println("tour "+numeroTour+" : "+Level.activPlayer.getName()+" ("+Level.activPlayer.vie+" PV)");
		
		// Debut d'un nouveau tour
		attendre(Game_State.PLAYING, TEMPS_TOUR);

		NiakCamera.gameCamera.placeCamera(Level.activPlayer);
		dernierCadrage.set(Level.activPlayer.position);
	}


	/** déplace la caméra pour suivre le joueur actif
	 */
	protected void suivreAlienActif() {
		AlienEntity alien = Level.activPlayer;
		// Skips reframing when there is no active alien or it moved less than 0.5 units since the
		// last framing.
		if (alien == null || alien.position.dst(dernierCadrage) < 0.5f) {
			return;
		}
		// Also skips while the alien is still visible to the camera, tested with a 0.15 argument.
		if (NiakCamera.gameCamera.estVisible(alien.position, 0.15f)) {
			return;
		}
		NiakCamera.gameCamera.placeCamera(alien);
		dernierCadrage.set(alien.position);
	}


	public void takeDecision(float delta) {
		switch (currentGameState) {
		case PLAYING:
			minuterie -= delta;
			// Running out of turn time ends the turn as if the alien had died, with the 1.5 s
			// pause.
			if (minuterie <= 0) {
				finDuTour(ATTENTE_FIN_TOUR);
			}
			suivreAlienActif();
			break;
		case BEGIN_LEVEL:
		case END_TURN:
		case FOCUS_EXPLOSION:
			// The same timer serves the start delay, the end-of-turn pause and the explosion wait.
			minuterie -= delta;
			if (minuterie <= 0) {
				startNewTurn();
			}
			break;
		case FOCUS_SHOOT_WEAPON:
			// Control is removed on every step of the shot; this state has no timer and leaves
			// only through a weapon DESTRUCTION event.
			if (Level.activPlayer != null) {
				Level.activPlayer.setPlayerControl(null);
			}
		
			break;
		}
	}

	/**
	 * Etat actuel du jeu 
	 */
	public Game_State getState() {
		return currentGameState;
	}
	/**
	 * retourne le temps qu'il reste au joueur actuel 
	 * 0 si le jeu n'attend pas de decision du joueur
	 */
	public float tempsRestant() {
		// Clamped so a timer that went below zero during the last step reads 0.
		return (currentGameState == Game_State.PLAYING) ? Math.max(0, minuterie) : 0;
	}
	
	/**
	 * retourne le 'Team' gagnant
	 * null si pas encore de gagnant
	 * null si égalité
	 */
	public Team getGagnant() {
		return gagnant;
	}
	
	
	/** numero  de tour depuis le début de la partie. Commence à 1 */
	public int getNumeroTour() {
		return numeroTour;
	}
}
