/*
 * Runs the game as a libGDX application: it builds the world camera and play interface, loads a
 * level with two teams, then on each render call throttles to about 30 frames per second, advances
 * the simulation one or more fixed steps and draws. Each step runs the turn logic, then the
 * automatic player, then the level's physics update, all with the same FRAMERATE delta. A restart
 * is only flagged by demanderNouvellePartie and is carried out at the start of the next step,
 * which frees the old level and loads the next one in NIVEAUX.
 */
package com.galmeto;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.RemoteInput;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.galmeto.IHM.IHM_play;
import com.galmeto.ObjectLoader.DataManager;
import com.galmeto.elements.GameElement;

import java.util.ArrayList;

/*
USE
 -Dangryworms.debug=true 
 -Dangryworms.demo=true
 -Dangryworms.niveau=2
*/

public class Game implements ApplicationListener {
	
	/**
	 * Fixed step in seconds (1/30), used both as the simulation delta and as the target duration
	 * of one rendered frame.
	 */
	public static final float FRAMERATE=1f/30f;

	public final static boolean DEBUG=Boolean.getBoolean("angryworms.debug");
	public final static boolean DEMO=Boolean.getBoolean("angryworms.demo");
	/**
	 * In demo mode "tous" makes every team computer-controlled; otherwise the property is
	 * compared, ignoring case, to each team name, so the default "rouges" selects the "Rouges"
	 * team.
	 */
	public final static String ORDINATEUR=DEMO ? "tous" : System.getProperty("angryworms.ordinateur", "rouges");

	public final static String[] NIVEAUX = {"levels/valleys/map.xml","levels/lune/map.xml"};
	/**
	 * The modulo keeps the index inside NIVEAUX, e.g. angryworms.niveau=2 with two levels gives
	 * index 0.
	 */
	protected int niveau = Integer.getInteger("angryworms.niveau", 0) % NIVEAUX.length;

	public final static int NB_ALIENS = Integer.getInteger("angryworms.aliens",4);
	
	// accélère le jeu : nombre de pas de simulation par image
	public final static int ACCELERE = Math.max(1,Integer.getInteger("angryworms.accelere",1));


	/**
	 * Not read or written by any code in this class.
	 */
	private static RemoteInput remoteControl=null;

	/// Camera displaying the game
	protected NiakCamera myCamera;
	/// Camera displaying the IHM
	protected IHM_play currentIHM;

	protected Level currentLevel;
	protected GameLogik logic;
	protected ArrayList<Team> myTeams=new ArrayList<Team>();

	// jouer à la place des 'joueurs'
	protected JoueurAutomatique automate;
	protected boolean nouvellePartieDemandee = false;

	/**
	 * Points to the most recently constructed Game.
	 */
	public static Game instance;
	
	Game() {
		instance = this;
	}



	@Override
	public void create (){
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		debugRenderer = new Box2DDebugRenderer();
		DataManager.initTextureManager();

		myCamera = new NiakCamera(45f,Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		currentIHM = new IHM_play(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),true,new SpriteBatch());
		Gdx.input.setInputProcessor(currentIHM);

		nouvellePartie();
	}

	/* demande de recommence une nouvelle partie 
	            (changement de niveau et d'équipes) */
	public void demanderNouvellePartie() {
		nouvellePartieDemandee = true;
	}


	protected void nouvellePartie() {
		nouvellePartieDemandee = false;
		// On the first call there is no level yet, so the index from the system property is used
		// as is; on later calls the old level is emptied and the index moves on cyclically, e.g. 1
		// becomes 0.
		if (currentLevel != null) {
			currentLevel.vider();
			niveau = (niveau + 1) % NIVEAUX.length;
		}
		myTeams.clear();
		currentLevel = new Level(NIVEAUX[niveau]);
		logic = new GameLogik(currentLevel, currentIHM);
		currentLevel.createPhysicsWorld();
		myTeams.add(new Team(12345L, "Bleus", "PlayerDecal", "persoSkin.json", new Color(0.45f, 0.75f, 1f, 1f), NB_ALIENS));
		myTeams.add(new Team(50981L, "Rouges", "PlayerDecal1", "persoSkin1.json", new Color(1f, 0.4f, 0.35f, 1f), NB_ALIENS));
		for (Team equipe : myTeams) {
			// en mode démo => tout le monde joue automatique
			equipe.ordinateur = (ORDINATEUR.equals("tous") || ORDINATEUR.equalsIgnoreCase(equipe.getName()));
		}
		currentLevel.setTeams(myTeams);
		currentIHM.nouvellePartie();
		
		System.out.println("niveau : "+NIVEAUX[niveau]+" ("+currentLevel.titre+")");

		// Built after the new GameLogik and Level so it acts on the current game, not on the
		// previous one.
		automate = new JoueurAutomatique(logic, currentLevel);
		logic.startGame();
	}




	@Override
	public void resize(int width, int height) {
		myCamera.setViewport(width, height);
		currentIHM.setViewport(width, height, true);
	}

	protected long timeOfRendering=0;

	@Override
	public void render () {
		// limite le framerate
		long sleepMillis=(long)((FRAMERATE-((System.nanoTime()-timeOfRendering)/1000000000f))*1000f);
		// Waits only when more than 2 ms remain; an interrupted sleep just ends the wait early.
		if (sleepMillis>2) {
			try {Thread.sleep(sleepMillis);} catch (InterruptedException e) {}
		}
		timeOfRendering = System.nanoTime();

		// Runs ACCELERE-1 steps without drawing, then one more step followed by the drawing, e.g.
		// ACCELERE=3 gives three steps and one drawn frame.
		for (int i=1; i < ACCELERE; ++i) {
		    avancer();
		    currentIHM.act( FRAMERATE );
		}
		avancer();
		myCamera.renderWorld(currentLevel);

		currentIHM.act( FRAMERATE );
		currentIHM.draw();

		// affichage de debug du monde physique
		if (DEBUG) {
			// Draws the shared Box2D world over the scene using the game camera's combined matrix.
			debugRenderer.render(GameElement.world, myCamera.combined);
		}
	}

	protected void avancer() {
	    // Checking the flag here makes the level switch happen between two steps, never during
	    // one.
	    if (nouvellePartieDemandee) {
	        nouvellePartie();
	    }

	    logic.takeDecision(FRAMERATE);
	    if (automate != null) {
	        automate.jouer(FRAMERATE);
	    }
	    currentLevel.updateWorld(FRAMERATE);
	}

	
	private Box2DDebugRenderer debugRenderer;


	@Override
	public void dispose() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}
}
