/*
 * Runs the in-game HUD as a scene2d Stage, holding a movement joystick, a jump button, a
 * weapon-menu button with three weapon icons, and an aiming layer. Touch, scroll and key events go
 * first to the game-over restart, then to the stage widgets, then to a telekinesis grab, and
 * finally to camera pan and pinch-zoom through NiakCamera.gameCamera. Static finger arrays carry
 * screen and world positions between touchDown and touchDragged. Each draw renders the widgets,
 * then opens the batch for alien health, damage numbers, countdowns and the top banner, all read
 * from Level and GameLogik.defaultLogic.
 */
package com.galmeto.IHM;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.galmeto.Game;
import com.galmeto.GameLogik;
import com.galmeto.IHM.events.AimingEvents;
import com.galmeto.IHM.events.JoystickEvents;
import com.galmeto.Level;
import com.galmeto.NiakCamera;
import com.galmeto.Team;
import com.galmeto.elements.AlienEntity;
import com.galmeto.elements.Debrit;
import com.galmeto.elements.GameElement;
import com.galmeto.elements.TemporaryElement;
import com.galmeto.elements.controls.PlayerControl;
import com.galmeto.weapons.Grenade;
import com.galmeto.weapons.Telekinesie;
import com.galmeto.weapons.Weapon;

import java.awt.Toolkit;
import java.util.Iterator;

public class IHM_play extends Stage {
	public JoystickEvents slider;
	public Button jumpButton;
	public Button menuArmesButton;
	public AimingEvents aimingEvents;
	
	// menu de choix d'arme : 3 icones qui apparaissent/disparaissent au clic sur le
	// bouton menuArmesButton
	protected Image armeRoquette;
	protected Image armeGrenade;
	protected Image armeTelekinesie;
	protected TextureRegion iconeRoquette;
	protected TextureRegion iconeGrenade;
	protected TextureRegion iconeTelekinesie;
	
	// telekinesie en cours : objet tenu et doigt qui le tient
	protected Telekinesie telekinesie = null;
	/**
	 * Pointer index of the finger holding the telekinesis object, or -1 when none. touchUp and
	 * touchDragged compare against it, so only that finger steers and releases the object.
	 */
	protected int doigtTelekinesie = -1;
	
	protected boolean menuArmesOuvert = false;
	protected boolean doigt0SurActeur = false; // le doigt 0 est pose sur un widget (ex getTouchFocus(0))
	
	/**
	 * Gets the Up/Space key presses as if jumpButton were pressed. While it is null those keys are
	 * still consumed but do nothing.
	 */
	public PlayerControl controleCourant = null;
	
	private Table layout;

	/**
	 * Side length in pixels of a square control, one fifteenth of the window width. It sizes the
	 * joystick, the buttons, the weapon icons and the banner icon.
	 */
	private int wantedSizeOfControls;
	
	/**
	 * Static, so every construction replaces it for all instances. Here it only draws the debug
	 * fps and element counts.
	 */
	public static BitmapFont font;
	protected BitmapFont police;
	/**
	 * Scratch vector reused by the drawing methods to convert world positions to screen positions
	 * without allocating a vector each frame.
	 */
	protected final Vector2 tmp = new Vector2();

	public IHM_play(float virtualWidth, float virtualHeight, boolean stretch, SpriteBatch batch) {
		super(stretch ? new StretchViewport(virtualWidth, virtualHeight) : new ExtendViewport(virtualWidth, virtualHeight), batch);
		
		// For example, a 1200-pixel-wide window gives 80, so the slider gets 20, 80 and 40 plus a
		// quarter of the stage width.
		wantedSizeOfControls = (int)(Gdx.app.getGraphics().getWidth() / 15f);
		slider = new JoystickEvents(wantedSizeOfControls / 4f, wantedSizeOfControls, wantedSizeOfControls / 2f,  getWidth() / 4);
		
		layout = new Table();
		// The table covers everything to the right of the joystick, so its bottom row of buttons
		// never overlaps the slider.
		layout.setWidth(getWidth() - slider.getWidth());
		layout.setHeight(getHeight());
		layout.setX(slider.getWidth());
		layout.setY(0);
		
		// Anchors the content to the bottom with half a control of padding and opens one row whose
		// cells expand horizontally without stretching their widgets.
		layout.bottom().padBottom(wantedSizeOfControls / 2).row().fill(false, false).expand(true, false);
		
		Button.ButtonStyle style = new Button.ButtonStyle();
		Button.ButtonStyle style2 = new Button.ButtonStyle();
		style.up = new NinePatchDrawable(new NinePatch(JoystickEvents.mJoystickSkin.get("jump", TextureRegion.class)));
		style2.up = new NinePatchDrawable(new NinePatch(JoystickEvents.mJoystickSkin.get("menuArmes", TextureRegion.class)));
		
		jumpButton = new Button(style);
		jumpButton.setName("jump");
		
		menuArmesButton = new Button(style2);
		// Only click is used: each click flips the menu between open and closed.
		menuArmesButton.addListener(new ClickListener() {
			
			public void unpressed(Actor actor, float x, float y) {
				
			}
			
			public void pressed(Actor actor, float x, float y) {
				
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// afficher / cacher les 3 boutons d'armes
				ouvrirMenuArmes(!menuArmesOuvert);
			}
		});
		
		layout.add(menuArmesButton).center();
		// The jump button is forced to a square of wantedSizeOfControls, padded from the right
		// edge.
		layout.add(jumpButton).right().padRight(wantedSizeOfControls / 2).height(wantedSizeOfControls).width(wantedSizeOfControls);
		
	    // menu d'armes
	    iconeRoquette = JoystickEvents.mJoystickSkin.get("explosion", TextureRegion.class);
	    iconeGrenade = JoystickEvents.mJoystickSkin.get("grenade", TextureRegion.class);
	    armeRoquette = creerIconeArme(iconeRoquette, Weapon.Type.ROCKET);
	    armeGrenade = creerIconeArme(iconeGrenade, Weapon.Type.GRENADE);
	    iconeTelekinesie = JoystickEvents.mJoystickSkin.get("levitation", TextureRegion.class);
	    armeTelekinesie = creerIconeArme(iconeTelekinesie, Weapon.Type.TELEKINESIE);

	    // la couche de trajectoire (doit etre dessous la couche de boutons)
	    aimingEvents = new AimingEvents();
	    // Later-added actors are drawn over earlier ones, so the weapon icons sit on top of the
	    // layout and the aiming layer sits under everything.
	    addActor(aimingEvents);
		addActor(layout);
		addActor(slider);
		addActor(armeRoquette);
		addActor(armeGrenade);
		addActor(armeTelekinesie);
		
		// Icons are positioned once and then hidden, so the menu starts closed and hidden icons
		// cannot take clicks.
		placerMenuArmes();
		ouvrirMenuArmes(false);

		font = new BitmapFont();
		font.setColor(Color.RED);
		police = new BitmapFont(
				Gdx.files.internal("interface/font16_blanc.fnt"), false);	
	}

	protected Image creerIconeArme(TextureRegion region, final Weapon.Type type) {
		// Each icon is a square of wantedSizeOfControls and calls choisirArme with its own type
		// when clicked.
		Image i = new Image(region);
		i.setWidth(wantedSizeOfControls);
		i.setHeight(wantedSizeOfControls);
		i.addListener(new ClickListener() {
			public void unpressed(Actor actor, float x, float y) {
				
			}
			
			public void pressed(Actor actor, float x, float y) {
				
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				choisirArme(type);
			}
		});
		return i;
	}
	
	protected void placerMenuArmes() {
	    // menu d'armes : les 3 icones en ligne, centrees horizontalement
	    float centre = getWidth() / 2, y = wantedSizeOfControls * 1.4f;
	    // With a size of 80 and centre c, the icons start at c-132, c-40 and c+52, so the grenade
	    // is centred and the gaps are 12 pixels (0.15 of a size).
	    armeRoquette.setX(centre - wantedSizeOfControls * 1.65f);
	    armeGrenade.setX(centre - wantedSizeOfControls * 0.5f);
	    armeTelekinesie.setX(centre + wantedSizeOfControls * 0.65f);
	    armeRoquette.setY(y); armeGrenade.setY(y); armeTelekinesie.setY(y);
	}

	protected void ouvrirMenuArmes(boolean ouvert) {
	    menuArmesOuvert = ouvert;
	    // Touchability is switched along with visibility, so a hidden icon can never be hit and
	    // cannot block touches meant for the game.
	    armeRoquette.setTouchable(ouvert ? Touchable.enabled : Touchable.disabled);
	    armeRoquette.setVisible(ouvert);
	    armeGrenade.setTouchable(ouvert ? Touchable.enabled : Touchable.disabled);
	    armeGrenade.setVisible(ouvert);
	    armeTelekinesie.setTouchable(ouvert ? Touchable.enabled : Touchable.disabled);
	    armeTelekinesie.setVisible(ouvert);
	}

	// Choisir une arme (ou Telekinesie) : valable uniquement pendant le tour d'un HUMAIN
	// (pas pendant le tour d'un ordinateur).
	public void choisirArme(Weapon.Type choix) {
		// The choice is dropped outside a human PLAYING turn, but the menu is still closed below.
		if (tourHumain())
			Level.activPlayer.currentWeapon = choix;
		ouvrirMenuArmes(false); // on referme le menu apres un choix
	}

	// Nouvelle partie : remet a jour l'IHM (menu ferme, etat neutre)
	public void nouvellePartie() {
		ouvrirMenuArmes(false);
		controleCourant = null;
		telekinesie = null;
		doigtTelekinesie = -1;
	}
	
	protected boolean tourHumain() {
		// True only if there is an active alien, its team is not computer-run, and the game state
		// is PLAYING.
		return Level.activPlayer != null && !Level.activPlayer.myTeam.ordinateur
				&& GameLogik.defaultLogic.getState() == GameLogik.Game_State.PLAYING;
	}

	protected boolean telekinesieChoisie() {
		return tourHumain() && Level.activPlayer.currentWeapon == Weapon.Type.TELEKINESIE;
	}
	
	/** nombre de doigts touchant l'ecran */	
	protected static short nbFinger = 0;
	/**
	 * Shared scratch vector for screen-to-world conversion of the current touch or mouse point.
	 */
	protected static final Vector2 testMousePoint = new Vector2();
	/**
	 * World coordinates of each finger, indexed by pointer. Five slots set the pointer limit
	 * checked in each touch handler.
	 */
	protected static Vector2[] fingerCoord = {
		new Vector2(0, 0),
		new Vector2(0, 0),
		new Vector2(0, 0),
		new Vector2(0, 0),
		new Vector2(0, 0)};
	/**
	 * Last screen position in pixels of each finger. touchDragged uses it to recompute the
	 * previous world point after the camera has moved.
	 */
	protected static Vector2[] pixelsCoord = {
		new Vector2(0, 0),
		new Vector2(0, 0),
		new Vector2(0, 0),
		new Vector2(0, 0),
		new Vector2(0, 0)};

	protected boolean partieFinie() {
		return GameLogik.defaultLogic != null && GameLogik.defaultLogic.getState() == GameLogik.Game_State.GAME_OVER;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Pointers from 5 up have no slot in the finger arrays and are ignored.
        if (pointer >= fingerCoord.length) return false;
		// At game over any touch starts the next game before widgets or camera see it.
		if (partieFinie()) {
			// un clic pendant l'ecran de fin de partie : partie suivante
			Game.instance.demanderNouvellePartie();
			return true;
		}
		// Stage widgets get the touch first. Everything below runs only when no widget took it.
		if (!super.touchDown(screenX, screenY, pointer, button)) {
			// pas un clic sur l'un des boutons
			ouvrirMenuArmes(false); // tout clic hors du menu le referme
			// An object is grabbed only when telekinesis is the human's current weapon and nothing
			// is already held, so a second finger cannot grab another.
			if (telekinesieChoisie() && telekinesie == null) {
				// tentative d'attraper un objet au point clique
				NiakCamera.gameCamera.getWorldCoordinates(testMousePoint.set(screenX, screenY));
				telekinesie = Level.activPlayer.utiliserTelekinesie(testMousePoint);
				if (telekinesie != null) {
					// The grabbing finger is not counted in nbFinger, which keeps it out of pan
					// and pinch.
					doigtTelekinesie = pointer;
					return true;
				}
			}
			// prise d'un doigt sur l'ecran
			nbFinger++;
			// Both pixel and world positions are stored, because dragging needs the old pixel
			// point to recompute world coordinates after camera movement.
			pixelsCoord[pointer].set(screenX, screenY);	
			NiakCamera.gameCamera.getWorldCoordinates(fingerCoord[pointer].set(screenX, screenY));
			return false;
		}
		if (pointer == 0) doigt0SurActeur = true;
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer >= fingerCoord.length) return false;
		if (pointer == 0) doigt0SurActeur = false;
		// Releasing the finger that holds the object throws it through relacher, and the hold
		// state is cleared before the stage sees the event.
		if (telekinesie != null && pointer == doigtTelekinesie) {
			// relachement : on lance l'objet attrape
			telekinesie.relacher();
			telekinesie = null;
			doigtTelekinesie = -1;
			return true;
		}
		if (!super.touchUp(screenX, screenY, pointer, button)) {
			// relachement d'un doigt sur l'ecran
			if (nbFinger > 0) nbFinger--;
			return false;
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer >= fingerCoord.length) return false;
		// Only the holding finger steers the object. Other fingers still pan or zoom.
		if (telekinesie != null && pointer == doigtTelekinesie) {
			// glisser le doigt de telekinesie : l'objet vise le point vise par le doigt
			NiakCamera.gameCamera.getWorldCoordinates(testMousePoint.set(screenX, screenY));
			telekinesie.viser(testMousePoint);
			return true;
		}
		if (!super.touchDragged(screenX, screenY, pointer)) {
			// coordonnees du dernier point
			NiakCamera.gameCamera.getWorldCoordinates(fingerCoord[pointer].set(pixelsCoord[pointer]));
			// nouvelles coordonnees
			pixelsCoord[pointer].set(screenX, screenY);
			NiakCamera.gameCamera.getWorldCoordinates(testMousePoint.set(screenX, screenY));
			if (nbFinger <= 1) {
				// One finger pans by old minus new world position. Dragging 2 world units to the
				// right passes (-2, 0), the opposite of the finger's motion.
				NiakCamera.gameCamera.impulse(fingerCoord[pointer].x - testMousePoint.x, fingerCoord[pointer].y - testMousePoint.y, 0);
			} else {
				// The other finger is assumed to be pointer 0, or pointer 1 when the moving finger
				// is itself 0.
				int sndPointer = 0;
				if (sndPointer == pointer) sndPointer = 1;
				NiakCamera.gameCamera.getWorldCoordinates(fingerCoord[sndPointer].set(pixelsCoord[sndPointer]));
				// le sens dont on s'ecarte le doigt donne le zoom
				float dSn = Math.abs(fingerCoord[pointer].dst(fingerCoord[sndPointer]));
				float dNewSn = Math.abs(testMousePoint.dst(fingerCoord[sndPointer]));
				// Zoom impulse is the old finger gap minus the new one. Spreading from 3 to 5
				// units passes -2, and pinching from 5 to 3 passes +2.
				NiakCamera.gameCamera.impulse(0, 0, dSn - dNewSn);
			}
			return true;
		}
		
		return true;
	}

	@Override
	public boolean scrolled(float amountX, float amount) {
		if (!super.scrolled(amountX, amount)) {
			// An unhandled wheel step goes straight to the camera as a zoom impulse.
			NiakCamera.gameCamera.impulse(0, 0, amount);
			return false;
		}
		return true;
	}

	@Override
	public boolean keyDown(int keyCode) {
		// retour (Android) ou Echap : quitter le jeu
		if (keyCode == Keys.BACK || keyCode == Keys.ESCAPE) {
			Gdx.app.exit();
			return true;
		}
		
        // At game over every key is consumed, and only Enter or Space starts the next game.
        if (partieFinie()) {
            // Entree ou Espace : partie suivante
            if (keyCode == Keys.ENTER || keyCode == Keys.SPACE) {
                Game.instance.demanderNouvellePartie();
            }
            return true;
        }

		switch (keyCode) {
		case Keys.UP:
		case Keys.SPACE:
		case Keys.Z:
			// Jump keys are forwarded to the current control with jumpButton as the actor, as if
			// the on-screen button had been pressed.
			if (controleCourant != null) controleCourant.pressed(jumpButton, 0, 0);
			return true;
		case Keys.LEFT:
			// Arrow keys are mapped to Q and D for the slider, which handles the walking keys
			// itself.
			return slider.keyDown(Keys.Q);
		case Keys.RIGHT:
			return slider.keyDown(Keys.D);
		case Keys.NUM_1:
			choisirArme(Weapon.Type.ROCKET);
			return true;
		case Keys.NUM_2:
			choisirArme(Weapon.Type.GRENADE);
			return true;
		case Keys.NUM_3:
			choisirArme(Weapon.Type.TELEKINESIE);
			return true;
		case Keys.B:
			// Debug only: spawns a 0.6 by 0.6 debris at the mouse's world position. Outside debug,
			// B falls through to default.
			if (Game.DEBUG) {
		        NiakCamera.gameCamera.getWorldCoordinates(testMousePoint.set(Gdx.input.getX(), Gdx.input.getY()));
                new Debrit(testMousePoint.x, testMousePoint.y, .6f, .6f);
				return true;
			}
			// hors debogage : traitement par defaut
		default:
			// If no actor has keyboard focus or handles the key, focus moves to the root and the
			// key is offered once more.
			if (!super.keyDown(keyCode)) {
				setKeyboardFocus(getRoot());
				return super.keyDown(keyCode) || slider.keyDown(keyCode);
			}
			break;
		}
		return true;
	}

	@Override
	public boolean keyUp(int keyCode) {
		switch (keyCode) {
		case Keys.UP:
		case Keys.SPACE:
		case Keys.Z:
			// Releases mirror keyDown, so the jump control sees an unpressed event and the slider
			// sees a Q/D release.
			if (controleCourant != null) controleCourant.unpressed(jumpButton, 0, 0);
			return true;
		case Keys.LEFT:
			return slider.keyUp(Keys.Q);
		case Keys.RIGHT:
			return slider.keyUp(Keys.D);
		default:
			if (!super.keyUp(keyCode)) {
				setKeyboardFocus(getRoot());
				return super.keyUp(keyCode) || slider.keyUp(keyCode);
			}
			break;
		}
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		if (!super.keyTyped(character)) {
			return false;
		}
		return true;
	}

	@Override
	public void draw() {
        // The widgets are fully opaque while pointer 0 has a touch focus on an actor, and half
        // transparent otherwise.
        if (doigt0SurActeur) {
            // pleinement opaque si un doigt touche l'ecran
            getRoot().getColor().a = 1;
        } else {
            getRoot().getColor().a = 0.5f;
        }

		// dessine l'interface graphique : boutons...
		super.draw();
		
		// tout dessin/texte de l'IHM de jeu, y compris le bandeau du haut
		getBatch().begin();
		
		// la vie des aliens, par-dessus les aliens (dans le batch de l'IHM)
		dessinerAliens();
		
		// le bandeau du haut : score des joueurs, temps du tour, tour du joueur actif
		dessinerBandeau();
		// The HUD text is drawn in its own begin/end pair after super.draw, so it appears above
		// the widgets.
		if (Game.DEBUG) {
			font.draw(getBatch(), "fps: " + Gdx.graphics.getFramesPerSecond() , 0, 20);
			font.draw(getBatch(), "nbElements: " + Level.currentLevel.temporaryObjects.size(), 0, 40);
		}
		
		getBatch().end();		
	}
 
	// texte avec ombre, centre horizontalement sur cx
	protected void texte(String texte, float cx, float y, Color color, float echelle) {
		// Scale is set before measuring, so the centring uses the scaled width. At scale 1, a
		// 40-pixel-wide text with cx 100 starts at x 80.
		police.getData().setScale(echelle);
		float x = cx - new GlyphLayout(police, texte).width / 2;
		police.setColor(0, 0, 0, .7f);
		// The shadow is offset 1.5 pixels per scale unit right and down, drawn in 70% black before
		// the coloured text.
		police.draw(getBatch(), texte, x + 1.5f * echelle, y - 1.5f * echelle);
		police.setColor(color);
		police.draw(getBatch(), texte, x, y);
		// The scale is reset so later direct police.draw calls in dessinerBandeau use unscaled
		// text.
		police.getData().setScale(1);
	}
	
	protected void dessinerAliens() {
		Level level = Level.currentLevel;
		// Teams can be null before the level is initialised, and iterating them would then fail.
		if (level == null) return;
		if (level.getTeams() == null) {
			// level non encore initialise
			return;
		}
		
		for (Team equipe : level.getTeams()) {
			for (AlienEntity alien : equipe.listOfPlayers) {
				if (!alien.isAlive) continue;
				// Each label is anchored 0.55 world units above the alien's position and raised
				// one line height in screen space.
				NiakCamera.gameCamera.getScreenCoordinates(tmp.set(alien.position.x, alien.position.y + .55f));
			    // nombre de points de vie : ombre + texte colore par equipe
				texte(Integer.toString(alien.vie), tmp.x, tmp.y + police.getLineHeight(),
						equipe.couleur, 1);
				// signe distinctif pour le personnage actif
				if (alien == Level.activPlayer)
					texte("v", tmp.x, tmp.y + 2.2f * police.getLineHeight(), Color.WHITE, 1);
			}
		}

		// Dessiner les degats affiches (chiffre qui remonte et s'efface au-dessus de l'alien touche)
		for (Level.DegatAffiche deg : level.degatsAffiches) {
		    // The number rises 0.5 world units per unit of age and fades linearly. At age 1 it is
		    // 1.5 units up with alpha 0.5, and from age 2 it is invisible.
		    NiakCamera.gameCamera.getScreenCoordinates(tmp.set(deg.alien.position.x,
		            deg.alien.position.y + 1f + deg.age * 0.5f));
		    float alpha = Math.max(0, 1 - deg.age / 2f);
		    texte("-" + deg.valeur, tmp.x, tmp.y + police.getLineHeight(),
		            new Color(1, 0.9f, 0.3f, alpha), 1.3f);
		}

		// compteurs sur les elements temporaires : decompte de l'objet tenu par la
		// telekinesie, et meche de la grenade
		for (TemporaryElement te : level.temporaryObjects) {
			// Counters are rounded up, so 0.2 seconds left shows 1 and a held object's count only
			// reaches 0 when no time is left.
			if (te instanceof Telekinesie && ((Telekinesie) te).estTenu()) {
				NiakCamera.gameCamera.getScreenCoordinates(tmp.set(te.getX(), te.getY() + .6f));
				texte(Integer.toString((int) Math.ceil(((Telekinesie) te).tempsRestant())),
						tmp.x, tmp.y + police.getLineHeight(), new Color(.75f, .6f, 1, 1), 1.2f);
			} else if (te instanceof Grenade) {
				NiakCamera.gameCamera.getScreenCoordinates(tmp.set(te.getX(), te.getY() + .5f));
				texte(Integer.toString((int) Math.ceil(((Grenade) te).tempsRestant())),
						tmp.x, tmp.y + police.getLineHeight(), Color.WHITE, 1.2f);
			}
		}
	}
	
	// debogage : une fois par tour, journalise dans la console la position ecran
	// (ecran reel) de tous les objets attrapables par la telekinesie
	protected int tourJournalise = -1;
	/**
	 * Records the turn first so dessinerBandeau calls it only once per turn. Bodies with no user
	 * data are labelled terrain and all others debris.
	 */
	protected void journaliserObjets(int tour) {
		tourJournalise = tour;
		Array<Body> bodies = new Array<Body>();
		GameElement.world.getBodies(bodies);
		Iterator<Body> it = bodies.iterator();
		while (it.hasNext()) {
			Body body = it.next();
			if (!Telekinesie.attrapable(body)) continue;
			NiakCamera.gameCamera.getScreenCoordinates(tmp.set(body.getWorldCenter()));
			// Converts to desktop pixels by adding half the difference between monitor and window
			// width, so it holds only for a window centred on the monitor.
			int sx = (Toolkit.getDefaultToolkit().getScreenSize().width - Gdx.graphics.getWidth()) / 2 + (int) tmp.x;
			// The y value is flipped with height() to give a top-down position, then offset the
			// same way as x.
			int sy = (Toolkit.getDefaultToolkit().getScreenSize().height - Gdx.graphics.getHeight()) / 2 + (int) (getHeight() - tmp.y);
			System.out.println("attrapable tour " + tour + " : " + sx + " " + sy
					+ " masse " + body.getMass()
					+ (body.getUserData() == null ? " terrain" : " debris"));
		}
	}

	protected void dessinerBandeau() {
		GameLogik logic = GameLogik.defaultLogic;
		Level niveau = Level.currentLevel;
		// Nothing is drawn until the logic, the level and its teams all exist.
		if (logic == null || niveau == null || niveau.getTeams() == null) return;

		// score de chaque joueur : vies restantes et total des PV, en haut a gauche
		float yHaut = getHeight() - police.getLineHeight();
		float marge = police.getLineHeight();
		float yLigne = yHaut;
		// One score line per team in the team colour, stepping down 1.2 line heights from the
		// top-left margin.
		for (Team equipe : niveau.getTeams()) {
			String ligne = equipe.getName() + " : " + equipe.nbAlive() + " en vie, "
					+ equipe.totalHealth() + " PV";
			police.setColor(equipe.couleur);
			police.draw(getBatch(), ligne, marge, yLigne);
			yLigne -= police.getLineHeight() * 1.2f;
		}

		// ecran de fin de partie : grand message au centre + possibilite de rejouer
		if (logic.getState() == GameLogik.Game_State.GAME_OVER) {
			Team gagnant = logic.getGagnant();
			String annonce = (gagnant == null) ? "Match nul" : "Les " + gagnant.getName() + " gagnent !";
			texte(annonce, getWidth() / 2, getHeight() * 0.62f,
					gagnant == null ? Color.WHITE : gagnant.couleur, 3);
			texte("Cliquer ou Entree : partie suivante", getWidth() / 2,
					getHeight() * 0.62f - 4 * police.getLineHeight(), Color.WHITE, 1.5f);
			return;
		}

		// ecran de debut de niveau : titre du scenario (si defini)
		if (logic.getState() == GameLogik.Game_State.BEGIN_LEVEL && niveau.titre.length() > 0) {
			texte(niveau.titre, getWidth() / 2, getHeight() * 0.62f, Color.WHITE, 3);
		}

		AlienEntity joueur = Level.activPlayer;
		if (joueur != null) {
			// a qui c'est le tour, de quelle equipe (en couleur)
			texte("Au tour de : " + joueur.getName() + (joueur.myTeam.ordinateur ? " (ordinateur)" : ""),
					getWidth() / 2, yHaut, joueur.myTeam.couleur, 1.5f);

			// temps restant du tour, a droite -- orange les dernieres secondes
			if (logic.getState() == GameLogik.Game_State.PLAYING) {
				// The time is rounded up, so 9.1 seconds shows 10 and already uses the warning
				// colour.
				int secondes = (int) Math.ceil(logic.tempsRestant());
				texte(Integer.toString(secondes), getWidth() - 3 * marge, yHaut,
						secondes <= 10 ? new Color(1, .4f, .3f, 1) : Color.WHITE, 2);

				// arme courante du joueur actif (icone discrete)
				TextureRegion icone = (joueur.currentWeapon == Weapon.Type.GRENADE ? iconeGrenade
						: joueur.currentWeapon == Weapon.Type.TELEKINESIE ? iconeTelekinesie : iconeRoquette);
				float tailleIcone = wantedSizeOfControls * 0.7f;
				getBatch().setColor(Color.WHITE);
				getBatch().draw(icone, getWidth() - 3 * marge - tailleIcone / 2,
						yHaut - 3 * marge - tailleIcone,
						tailleIcone, tailleIcone);
			}
		}

		// Telekinesie choisie : indication discrete, et ce qu'on peut attraper
		if (telekinesieChoisie()) {
			// The hint text switches wording when the count of grabbable objects is zero.
			int nb = Telekinesie.nbObjetsAttrapables();
			// debogage : liste de ces objets, en coordonnees ecran (ecran reel),
			// une fois par tour pendant que la telekinesie est choisie
			if (Game.DEBUG && logic.getNumeroTour() != tourJournalise)
				journaliserObjets(logic.getNumeroTour());
			String texte = (nb == 0)
					? "Telekinesie : rien a attraper (debris, bouts de terrain)"
					: "Telekinesie : attraper un debris ou un bout de terrain, relacher pour lancer";
			texte(texte, getWidth() / 2, getHeight() * 0.1f + police.getLineHeight() * 6,
					new Color(.75f, .6f, 1, 1), 1);
		}

		// aide aux commandes pendant les premiers tours, sauf au tour d'un ordinateur
		if (logic.getNumeroTour() <= 2 && (joueur == null || !joueur.myTeam.ordinateur)) {
			// The controls help stays for turns up to 2, unless the active alien belongs to a
			// computer team.
			police.setColor(1, 1, 1, .85f);
			float yAide = getHeight() * 0.1f + police.getLineHeight() * 4;
			police.draw(getBatch(), "Fleches ou Q/D : marcher    Z ou Espace : sauter    1 / 2 / 3 : arme",
					marge, yAide);
			police.draw(getBatch(), "Tirer : cliquer sur l'alien et glisser vers l'arriere, comme un lance-pierre",
					marge, yAide - police.getLineHeight() * 1.3f);
		}
	}
	
	public void setViewport(float virtualWidth, float virtualHeight, boolean stretch) {
		getViewport().setWorldSize(virtualWidth, virtualHeight);
		getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		// The relayout is skipped while layout has not yet been built by the constructor. After
		// that, each viewport change resizes the table and re-centres the weapon icons.
		if (layout != null) {
			layout.setWidth(getWidth() - slider.getWidth());
			layout.setHeight(virtualHeight);
			layout.setX(slider.getWidth());
			layout.setY(0);
			
			layout.invalidateHierarchy();
			placerMenuArmes();
		}
	}
}
