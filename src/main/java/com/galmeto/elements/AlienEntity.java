/*
 * Models one player character by pairing physics bodies held in playerLogic (a player body, a
 * wheel body and a joint whose motor speed is set) with two animated decals, one for idle
 * breathing and one for aiming. Each frame, act copies the body position into position and
 * prevPosition, kills the entity if it leaves the level, and then, when a controller is attached,
 * turns jump, move and fire input into impulses, motor speed and weapon launches. draw picks the
 * decal by whether aiming is in progress, whether through the controller or through viser. blesser
 * leads to die, which deactivates both bodies, and detruire removes them from the world.
 */
package com.galmeto.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PlayerLogic;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.galmeto.IHM.events.AimingEvents;
import com.galmeto.Level;
import com.galmeto.NiakCamera;
import com.galmeto.ObjectLoader.DataManager;
import com.galmeto.Team;
import com.galmeto.elements.controls.PlayerControl;
import com.galmeto.weapons.Grenade;
import com.galmeto.weapons.Rocket;
import com.galmeto.weapons.Telekinesie;
import com.galmeto.weapons.Weapon;

/**
 * Composant graphique et physique représentant un joueur dans le modèle, avec
 * sa configuration. Il est controllé par l'utilisateur via un PlayerControl.
 */
public class AlienEntity extends GameElement {
	/**
	 * Cleared by die and detruire; once false, draw, blesser, die and the input part of act do
	 * nothing.
	 */
	public boolean isAlive = true;
	//vie
	public static final int VIE_MAX=100;
	/**
	 * Lowered by blesser; any value at or below 0 triggers die, which clamps it to 0.
	 */
	public int vie = VIE_MAX;
	
	
	//Vise - animation
	public static final float VISEE_MAX = 4f;
	/**
	 * World height of the shooting decal; its width follows from the first frame's aspect ratio.
	 */
	public static final float HAUTEUR_TIR = 0.742f;
	/**
	 * Breathing amplitude: scaleY swings between 0.95 and 1.05 while scaleX moves the other way by
	 * 0.8 times as much, between 0.96 and 1.04.
	 */
	public static final float RESPIRATION = 0.05f;
	/**
	 * Base breathing period; the constructor scales it by a random factor, so each entity breathes
	 * with a period between 1.36 and 1.84.
	 */
	public static final float PERIODE_RESPIRATION = 1.6f;
	protected float respiration;
	protected final float periodeRespiration;
	protected boolean viseeAuto = false;
	/**
	 * Automatic aiming parameters set by viser, as [power, angle in radians], in the same layout
	 * draw reads from the controller.
	 */
	protected final float [] paramsAuto = new float [2];
	/**
	 * Time spent aiming, accumulated in act and reset to 0 whenever no aim is in progress; passed
	 * to PointillesVisee for the aiming dots.
	 */
	protected float tempsVisee=0;
	
	
	/**
	 * Fuse value handed to every Grenade created by fire.
	 */
	public static final float MECHE_GRENADE=3f;
	
	/**
	 * Aiming counts as in progress when viser was called or the controller reports any state other
	 * than NO_AIMING; this selects the decal in draw and drives tempsVisee in act.
	 */
	protected boolean viseEnCours() {
		return viseeAuto || (myControler!=null && myControler.getFireEvent()!=AimingEvents.AimingChangedListener.AimingState.NO_AIMING);
	}
	
	//Item
	protected PlayerControl myControler = null;
	public Team myTeam;
	
	//Physique
	public final PlayerLogic playerLogic;
	/**
	 * Lets act set the motor speed to 0 once, on the first frame without move input, rather than
	 * on every idle frame.
	 */
	protected boolean wasMoving= false;
	
	/**
	 * position is refreshed from the body at the start of each act, and prevPosition keeps the
	 * value it replaces.
	 */
	protected final Vector2 prevPosition = new Vector2();
	protected final Vector2 moveImpulse = new Vector2();
	/**
	 * Shared scratch vector, reused by draw and getAlienSpeed.
	 */
	protected final Vector2 tmpVector = new Vector2();
	public final Vector2 position = new Vector2();

	
	//Arme
	public Weapon myWeapon = null;
	public Weapon.Type currentWeapon;
	public final AlienConfiguration playerConfig;
	
	/**
	 * Construit une entité de joueur (non graphiquement) associé à un niveau
	 * donnée (world).
	 */
	public AlienEntity(Team myTeam, String playerName) {
		this(myTeam,playerName,"PlayerDecal","persoSkin.json","animFire.json");
	}
	
	public AlienEntity(Team myTeam,String playerName,String playerDecal,String playerSkinJson,String gunFireSkinJson) {
		super(playerName);
		this.myTeam=myTeam;
		playerConfig = new AlienConfiguration(playerDecal,playerSkinJson,gunFireSkinJson);
		playerLogic = new PlayerLogic(myTeam.teamID, world);
		this.respiration=(float) Math.random() * PERIODE_RESPIRATION;
		this.periodeRespiration=PERIODE_RESPIRATION*(0.85f+0.3f*(float)Math.random());
		
		playerConfig.updatePlayer();
		currentWeapon=Weapon.Type.ROCKET;
	}
		
	/**
	 * Définit le contrôleur associé au joueur.
	 */
	public void setPlayerControl(PlayerControl control) {
		this.myControler = control;
	}
	
	/**
	 * Renvoie la vitesse de déplacement du joueur
	 */
	public Vector2 getAlienSpeed(boolean _scale) {
		// Displacement over the last act, not divided by time; the result is the shared tmpVector,
		// so it must be copied before the next draw or call overwrites it.
		return tmpVector.set(position).sub(prevPosition);
	}
	
	protected AnimatedDecal currentDecal=null;

	@Override
	public void draw(DecalBatch batch) {
		if(!isAlive) return;
		
		tmpVector.set(position);
		
		if(!viseEnCours()) {
			currentDecal=playerConfig.playerDecal;
			currentDecal.z=0;
			// Breathing phase as a sine of elapsed time; for example, respiration at a quarter of
			// the period gives 1, so scaleY becomes 1.05 and scaleX 0.96.
			float respirationValue=(float) Math.sin(2*Math.PI*respiration/periodeRespiration);
			currentDecal.setScaleY(1f+RESPIRATION*respirationValue);
			currentDecal.setScaleX(1f-0.8f*RESPIRATION*respirationValue);
		}
		else {
			currentDecal=playerConfig.shootDecal;
			currentDecal.z=1;
			// Automatic aiming takes precedence over the controller; index 0 is the power and
			// index 1 the angle in radians.
			float[] visee=viseeAuto ? paramsAuto:myControler.getFireParameters();
			
			// The angle is negated into degrees and brought into 0..360; for example, -π/2 radians
			// gives 90, and the decal is flipped when the angle points into the left half,
			// strictly between 90 and 270.
			float angle = -visee[1]*MathUtils.radDeg;
			if (angle<0) angle+=360;
			currentDecal.invert=(angle>90 && angle<270);
			
			// Choisir la frame d'animation en fonction de la puissance de visée
			int nbFrames = currentDecal.keyFrames.length;
			// The frame follows the aiming power; with 3 frames, a power of 2 gives 1.5, so frame
			// 1, and a power of 4 or more gives 3, which the next line clamps to 2.
			int currentFrame = (int) (Math.min(visee[0], VISEE_MAX) / VISEE_MAX * nbFrames);
			currentFrame=Math.min(currentFrame, nbFrames-1);
			currentDecal.idCurrentFrame=currentFrame;
			// The first frame is drawn flat, facing 0 or 180 depending on the flip, instead of
			// following the aim.
			if(currentFrame==0) angle = currentDecal.invert ? 180 : 0;
			currentDecal.setRotation(angle);
			
			PointillesVisee.dessiner(batch, this, visee[0], visee[1], tempsVisee);
		}
		currentDecal.setX(tmpVector.x);
		currentDecal.setY(tmpVector.y);
		
		if(currentDecal==playerConfig.playerDecal) {
			// The decal is centred on its position, so the idle decal is raised by half the height
			// added by breathing; for example, scaleY 1.05 with height 0.7 lifts it by 0.0175 and
			// keeps its lower edge in place.
			currentDecal.setY(currentDecal.getY() + (currentDecal.getScaleY()-1)*currentDecal.getHeight()/2);
		}

		// tmpVector is converted to screen coordinates in place, and the decal is drawn only if
		// that point lies no more than 10 pixels beyond the screen edges.
		NiakCamera.gameCamera.getScreenCoordinates(tmpVector);
        if(tmpVector.x>-10 && tmpVector.x<Gdx.graphics.getWidth()+10 && tmpVector.y>-10 && tmpVector.y<Gdx.graphics.getHeight()+10)
        	currentDecal.draw(batch);
	}
	
	public void setPosition(float x, float y) {
		// Both bodies are moved to the same point, with their angle reset to 0.
		playerLogic.playerBody.setTransform(x, y, 0);
		playerLogic.wheelBody.setTransform(x, y, 0);
	}
	
	
	/**
	 * Automatic aiming stays on until arreterVisee or fire clears it.
	 */
	public void viser(float f, float angleRad) {
		viseeAuto=true;
		paramsAuto[0]=f;
		paramsAuto[1]=angleRad;
	}
	
	public void arreterVisee() {
		viseeAuto=false;
	}
	
	/**
	 * Crée l'arme courante et la tire depuis la position du joueur.
	 */
	public void fire(float fireRatio, float angleRad) {
		viseeAuto=false;
		// Telekinesis is not launched here; it goes through utiliserTelekinesie.
		if(currentWeapon==Weapon.Type.TELEKINESIE) return;
		
		// The projectile and the muzzle effect both start 0.2 above the body position.
		Vector2 translation = playerLogic.playerBody.getPosition();
		 
		switch(currentWeapon) {
			case ROCKET: myWeapon = new Rocket(this, translation.x, translation.y+0.2f, fireRatio, angleRad); break;
			case GRENADE: myWeapon = new Grenade(this, translation.x, translation.y+0.2f, fireRatio, angleRad,MECHE_GRENADE); break;
			// Other weapon types leave myWeapon unchanged, but the shot effect and the PLAYER_FIRE
			// event still happen.
			default: break;
		}
		
		Effets.tir(translation.x, translation.y+0.2f, angleRad, fireRatio);
		
		if(listener!=null) listener.changed(this,GameElement.StateChangedListener.Event.PLAYER_FIRE,fireRatio);
	}
	
	public Telekinesie utiliserTelekinesie(Vector2 epicentre) {
		// When saisir returns null, nothing changes and no event is sent.
		Telekinesie t = Telekinesie.saisir(this, epicentre);
		if(t==null) return null;
		myWeapon=t;
		if(listener!=null) listener.changed(this,GameElement.StateChangedListener.Event.PLAYER_FIRE,0);
		return t;
	}
	
	/**
	 * Configuration graphique et physique du joueur.
	 */
	public class AlienConfiguration {
		public float MAX_VELOCITY;					
		public float IMPULSE_VELOCITY;
		public float FRICTION;
		public float GRAVITY_SCALE;
		public float JUMP_VELOCITY;
		public float DENSITY;
		
		public final AnimatedDecal playerDecal;
		public final AnimatedDecal shootDecal;
		
		/**
		 * Uses the given decals as they are, without the sizing done by the resource-name
		 * constructor.
		 */
		public AlienConfiguration(AnimatedDecal playerDecal, AnimatedDecal shootDecal) {
			this.playerDecal=playerDecal;
			this.shootDecal=shootDecal;
			defaultConfig();
		}
		
		public AlienConfiguration() {
			this("PlayerDecal","persoSkin.json","animFire.json");
		}
		
		/**
		 * Builds both decals from skin resources and then applies the default tuning values.
		 */
		public AlienConfiguration(String playerDecal,String playerSkinJson,String gunFireSkinJson) {
			
			//Perso
			this.playerDecal= new AnimatedDecal(playerDecal,90,DataManager.getSkin(playerSkinJson));
			this.playerDecal.attendreEntreBoucles(1.5f, 4f);
			this.playerDecal.setWidth(0.7f);
			this.playerDecal.setHeight(0.7f);
			
			//Tir
			Skin skin = DataManager.getSkin(gunFireSkinJson);
			TextureRegion firstRegion = skin.getRegion("first");
			this.shootDecal=new AnimatedDecal(playerDecal,400,firstRegion,skin.getRegion("second"), skin.getRegion("third"));
			// The three shooting frames are never played on their own, because paused; draw picks
			// the frame from the aiming power instead.
			this.shootDecal.pause=true;
			this.shootDecal.setHeight(HAUTEUR_TIR);
			// Keeps the first region's aspect ratio; for example, a 60×40 region gives a width of
			// 0.742×1.5 = 1.113.
			this.shootDecal.setWidth(HAUTEUR_TIR*firstRegion.getRegionWidth()/firstRegion.getRegionHeight());
			
			defaultConfig();
		}
		
		/**
		 * MAX_VELOCITY, IMPULSE_VELOCITY and JUMP_VELOCITY are read by act on every frame, while
		 * DENSITY and FRICTION only reach the bodies through updatePlayer.
		 */
		public void defaultConfig() {
			this.MAX_VELOCITY=1.5f;					
			this.IMPULSE_VELOCITY=0.3f;
			this.JUMP_VELOCITY=0.7f;
			this.FRICTION=100f;
			this.GRAVITY_SCALE=1f;
			this.DENSITY=1.5f;
		}
		
		/**
		 * Met à jour les paramètres physiques: taille, masse, forme...
		 */
		public void updatePlayer() {
			// Paramètres dans Box2D
			FixtureDef myFixtureDef = new FixtureDef();
			myFixtureDef.density = DENSITY;
			myFixtureDef.friction = FRICTION;
			myFixtureDef.restitution = 0;
			PolygonShape m_shape = new PolygonShape();
			// Half-extents, so the body fixture is a 0.2 by 0.2 box.
			m_shape.setAsBox(0.1f, 0.1f);
			myFixtureDef.shape = m_shape;
			
			FixtureDef wheelFixtureDef= new FixtureDef();
			CircleShape c_shape = new CircleShape();
			c_shape.setRadius(0.3f);
			c_shape.setPosition(new Vector2(0,0));
			wheelFixtureDef.friction = 100f;
			// The wheel is a fifth as dense as the body but uses a fixed friction rather than
			// FRICTION.
			wheelFixtureDef.density = DENSITY/5;
			wheelFixtureDef.restitution = 0;
			wheelFixtureDef.shape = c_shape;
			
			// This reads the outer playerLogic, which is why the constructor creates playerLogic
			// before calling updatePlayer; the native shapes are disposed once resetFixtures has
			// used them.
			playerLogic.resetFixtures(myFixtureDef, wheelFixtureDef);
			m_shape.dispose();
			c_shape.dispose();
		}
	}

	protected boolean moveRequested=false,jumpRequested;
	protected float vitesseChute=0f;
	protected int pasMarche=0;
	/**
	 * Vertical offset from the body position down to the feet, where dust is spawned.
	 */
	protected final static float PIEDS = 0.32f;
	
	
	public void blesser(int degats) {
		if(!isAlive) return;
		
		// No lower bound is applied here, and the listener hears TAKE_DAMAGE before any
		// PLAYER_DIE.
		vie-=degats;
		
		if(listener!=null) listener.changed(this,GameElement.StateChangedListener.Event.TAKE_DAMAGE, degats);
		
		if(vie<=0) die();
	}
	
	
	public GameElement getWeapon() {
		return myWeapon;
	}
	
	protected void die() {
		// Makes repeated calls harmless; act calls die on every frame that the entity spends out
		// of bounds.
		if(!isAlive) return;
	
		isAlive=false;
		vie=0;
		playerLogic.playerBody.setActive(false);
		playerLogic.wheelBody.setActive(false);
		
		Effets.mort(position.x, position.y, myTeam.couleur);
		
		if(listener!=null) listener.changed(this,GameElement.StateChangedListener.Event.PLAYER_DIE, 0);
	}

	public void detruire() {
		myControler=null;
		// The joint is destroyed and nulled first, then both bodies; clearing myControler makes
		// act return before it reaches m_joint.
		if(playerLogic.m_joint!=null) world.destroyJoint(playerLogic.m_joint);
		
		playerLogic.m_joint=null;
		world.destroyBody(playerLogic.wheelBody);
		world.destroyBody(playerLogic.playerBody);
		
		isAlive=false;
	}
	
	
	
	@Override
	public void act(float delta) {
		prevPosition.set(position);
		position.set(playerLogic.playerBody.getPosition());
		setX(position.x);
		setY(position.y);
		// Vertical speed per second; a delta of 0 yields 0 instead of dividing by zero.
		float vitesseY = delta>0 ? ((position.y-prevPosition.y)/delta) : 0f;
		
		// Effets
		if(isAlive && vitesseChute<-3.5f && vitesseY>-0.8f) Effets.poussiere(position.x, position.y-PIEDS, 4+(int)Math.min(8,-vitesseChute),Math.min(2, -vitesseChute/5));
		// Saves this frame's speed for the landing test above, which spawns 4 + min(8, fall speed)
		// dust particles; for example, landing from -6 gives 10 particles with strength min(2,
		// 6/5) = 1.2.
		vitesseChute=vitesseY;
		
		// Leaving the level to the left, to the right, or below the water level kills the entity.
		if(getX()<0 || getY()< Level.currentLevel.niveauEau || getX()>Level.realWidth) die();
		
		respiration+=delta;
		tempsVisee = viseEnCours() ? tempsVisee+delta :0;
		
		// This is the decal chosen by the last draw; it is null until the first draw.
		if(currentDecal!=null) currentDecal.act(delta);
		
		// Si le joueur est controllé par un controller.
		if(!isAlive || myControler==null) return;
		
		// Jump
		jumpRequested = myControler.jump();
		if(jumpRequested && playerLogic.isPlayerGrounded()) {
			// Vertical velocity is cleared before the impulse, so the jump height does not depend
			// on whether the body was rising or falling.
			playerLogic.playerBody.setLinearVelocity(playerLogic.playerBody.getLinearVelocity().x, 0);
			// gestion de l'impulsion par rapport à la masse.
			playerLogic.playerBody.applyLinearImpulse(0,playerConfig.JUMP_VELOCITY, position.x, position.y, true);
			Effets.poussiere(position.x, position.y-PIEDS, 5, 1);
		}
		
		// Acceleration du joueur sur un sol horizontal
		float acceleration = myControler.move();
		moveRequested = acceleration != 0;
		if (moveRequested) {
			wasMoving=true;
			pasMarche++;
			if(pasMarche%6==0 && Math.abs(vitesseChute)<0.5f) Effets.poussiere(position.x, position.y-PIEDS, 1,0.6f);
			// The horizontal impulse is acceleration × 0.3 / 5, and the motor spins opposite to it
			// at 10 times the input; dust appears on every 6th moving frame while the vertical
			// speed stays under 0.5.
			moveImpulse.x = acceleration *playerConfig.IMPULSE_VELOCITY/5;
			moveImpulse.y = 0.001f;
			playerLogic.playerBody.applyLinearImpulse(moveImpulse.x, moveImpulse.y,position.x, position.y, true);
			playerLogic.m_joint.setMotorSpeed(acceleration*-10f);
		}
		else if(wasMoving) {
			playerLogic.m_joint.setMotorSpeed(0);
			wasMoving=false;
		}
		
		// Gestion de la visée et du tir
		switch(myControler.getFireEvent()) {
		case AIMING_MOVE:
			myControler.getFireParameters();
			// While aiming moves, the listener is notified on every frame.
			if(listener!=null) listener.changed(this, GameElement.StateChangedListener.Event.AIMING_MOVE, 0);
			break;
		case AIMING_END:
			float [] visee=myControler.getFireParameters();
			myControler.shootDone();
			// Releases at a power of 0.4 or less shoot nothing; otherwise the power is capped at
			// VISEE_MAX and halved, so 6 becomes 2.
			if(visee[0]>0.4) fire(Math.min(visee[0],VISEE_MAX)*0.5f,visee[1]);
			break;
		default:
			break;
		}
		
		// Verification de la vitesse de déplacement max
		if(moveRequested || jumpRequested) {
			Vector2 vel=new Vector2(playerLogic.playerBody.getLinearVelocity());
			// The clamp applies only on frames with input; the scaled velocity is capped, for
			// example at ±1.5, before being set.
			if (Math.abs(vel.x) > playerConfig.MAX_VELOCITY) {
				vel.x = Math.signum(vel.x) * playerConfig.MAX_VELOCITY;
				playerLogic.playerBody.setLinearVelocity(vel.x, vel.y);
			}
		}
	}
}
