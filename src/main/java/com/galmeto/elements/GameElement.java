/*
 * Base class for game objects: a scene2d Actor that adds a z depth, reports state changes through
 * a replaceable listener, and shares one static Box2D world and one static ground body. Subclasses
 * render through draw(DecalBatch). The SpriteBatch draw is empty and hit always returns null, so
 * the stage neither draws these actors nor hands them touches.
 */
package com.galmeto.elements;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galmeto.GameLogik;

public abstract class GameElement extends Actor
{
	/**
	 * Callback for element events. The float carries a value that goes with the event.
	 */
	public interface StateChangedListener{
		public enum Event {
			DESTRUCTION,
			TAKE_DAMAGE,
			GAIN_FOCUS,
			LOOSE_FOCUS,
			PLAY_ANIMATION,
			END_ANIMATION,
			PLAYER_FIRE,
			ELEMENT_CREATION,
			BEGIN_AIMING,
			AIMING_MOVE,
			PLAYER_DIE
		};

		public void changed(GameElement e, Event ev, float v);
	}
	
	//utile pour les logs
	public static final String TAG = "GameActivity";
	
	//Gestion du referenciel 3D/2D
	public float z;
	
	//+++++++++++++++++++++++++++++ Calculs physiques ++++++++++++++++++++++++++++++++++
	public static World world;
	/**
	 * An empty body created from a default BodyDef. The trajectory query in PointillesVisee skips
	 * it.
	 */
	public static Body groundBody;

	/**
	 * Must run before any element builds a body, because constructors read the static world field.
	 */
	public static void initGame(World w){
		GameElement.world = w;
		World.setVelocityThreshold(0.1f);
		BodyDef def = new BodyDef();
		groundBody = GameElement.world.createBody(def);
	}
	
	//le listener peut etre change par la fonction changeListener
	protected StateChangedListener listener = GameLogik.defaultLogic;
	/**
	 * Replaces the default listener for this element only.
	 */
	public void changeListener(StateChangedListener newListener){
		listener = newListener;
	}
	
	//+++++++++++++++++++++++++++++ Affichage ++++++++++++++++++++++++++++++++++
	//Affichage du sprites
	protected Decal myDecal;
	public GameElement(String name) {
		setName(name);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
	}

	/**
	 * The real rendering entry point. Each subclass adds its decals or meshes here.
	 */
	public abstract void draw(DecalBatch d);

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return null;
	}
}
