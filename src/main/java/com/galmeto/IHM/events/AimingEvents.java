/*
 * Turns a drag that starts on a square over the active player into an aiming length and angle.
 * draw moves the actor onto Level.activPlayer's screen position, and hit accepts touches inside
 * that square. The touch handlers store a start point and a current point in world coordinates and
 * send AIMING_START, AIMING_MOVE and AIMING_END to the listener, which then reads the result with
 * getAimingParameters. Only the pointer that began the drag updates the points.
 */
package com.galmeto.IHM.events;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.galmeto.Game;
import com.galmeto.Level;
import com.galmeto.NiakCamera;
import com.galmeto.ObjectLoader.DataManager;
import com.galmeto.elements.AlienEntity;

/**
 * gestion des événements à l'écran pour la visée
 * 
 */
public class AimingEvents  extends Actor{
	/**
	 * Pointer ID of the dragging finger
	 */
	protected int draggingPointer = -1;
	/**
	 * World coordinates for the drag start
	 */
	protected Vector2 startingDragg = new Vector2();
	/**
	 * World coordinates for the current position of the drag or the release point
	 */
	protected Vector2 currentDragg = new Vector2();
	/**
	 * Vector provided to avoid object recreation
	 */
	protected Vector2 tmpCalculus = new Vector2();
	
	/**
	 * Get aiming paramaters configured by the gesture
	 * 
	 * parameters[0] is length of the aiming
	 * parameters[1] is angle of the aiming
	 * 
	 * @param parameters the parameters to be updated
	 */
	public void getAimingParameters(float[] parameters){
		// The vector runs from the current point back to the start, and y is negated before atan2.
		// Example: start (0,0) and current (-3,4) give (3,-4), so the length is 5 and the angle is
		// atan2(4,3), about 0.93 radians.
		tmpCalculus.set(startingDragg).sub(currentDragg);
		
		parameters[0] = tmpCalculus.len();
		parameters[1] = (float) Math.atan2(-tmpCalculus.y, tmpCalculus.x);
	}	
	
	/**
	 * Size of the aiming control
	 */
	protected int sizeOfControl = 40;
	/**
	 * Texture display in debug mode
	 */
	protected TextureRegion debugTexture = new TextureRegion(DataManager.getTexture("weapons/undefined.png"));
	/**
	 * the registered listener
	 */
	protected AimingChangedListener listener;
	
	/**
	 * Field initializers run before this body, so sizeOfControl is already 40 here and the control
	 * is an 80 by 80 square.
	 */
	public AimingEvents(){
		setName("PlayerAiming");
		setWidth(sizeOfControl*2);
		setHeight(sizeOfControl*2);
		// les evenements tactiles (coordonnees locales) vont aux methodes touch*
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return AimingEvents.this.touchDown(x, y, pointer);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				AimingEvents.this.touchUp(x, y, pointer);
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				AimingEvents.this.touchDragged(x, y, pointer);
			}
		});
	}
	
	/**
	 * Set a {@link AimingChangedListener} implementer for the aiming state updates
	 * 
	 * @param listener the {@link AimingChangedListener} to subscribe
	 */
	public void setListener(AimingChangedListener listener){
		this.listener=listener;
	}
	/**
	 * Drawing is also what positions the actor, so hit tests use the square from the last drawn
	 * frame. When parentAlpha is not exactly 0.5, the actor is neither drawn nor moved.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		//on affiche que sur la vue globale du jeu
		if(parentAlpha != 0.5)return;

		//récupération du joueur actif pour positionnement du contrôle
		AlienEntity activPlayer = Level.activPlayer;
		if (null == activPlayer) return;
		
		//position of the player in screen coordinates
		Vector2 position = activPlayer.playerLogic.playerBody.getPosition();
		//center in screen coordinates
		NiakCamera.gameCamera.getScreenCoordinates(position);
			
		//on place le centre directement sur le joueur
		setX(position.x - sizeOfControl);
		// The player sits at the horizontal centre of the square, a quarter of the way up.
		// Example: a player at screen (300,200) with size 40 gives x 260 and y 180, so the square
		// spans 260 to 340 and 180 to 260.
		setY(position.y - (sizeOfControl*0.5f));
		
			//affichage du rond transparent en debug
		if(Game.DEBUG)batch.draw(debugTexture, getX(), getY(), getX(), getY(), getWidth(), getHeight(), 1.0f, 1.0f, parentAlpha * 0.25f); 
	}
	/**
	 * x and y are local to the actor, so the test is against 0..width and 0..height with the edges
	 * excluded.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// sans AIMING_START : la scene appelle aussi hit au survol de la souris et a chaque act()
		return (Level.activPlayer != null && x > 0 && x < getWidth() && y > 0 && y < getHeight()) ? this : null;
	}

	public Actor hit(float x, float y) {
		
		//récupération du joueur actif pour positionnement du contrôle
		AlienEntity activPlayer = Level.activPlayer;
		if (null == activPlayer) return null;
		
		//position of the player in screen coordinates
		Vector2 position = activPlayer.playerLogic.playerBody.getPosition();
		//center in screen coordinates
		NiakCamera.gameCamera.getScreenCoordinates(position);
			
		return (x > 0 && x < getWidth() && y > 0 && y < getHeight()) ? this : null;
	}

	public boolean touchDown(float x, float y, int pointer) {
		if (hit(x, y) != null) {
			draggingPointer = pointer;
			//set starting vector in world coordinates
			NiakCamera.gameCamera.getWorldCoordinates(startingDragg.set(x, y));
			// With current equal to start, the aiming length stays 0 until the first drag.
			currentDragg.set(startingDragg);
			if (this.listener != null)
				this.listener.changed(this, AimingChangedListener.AimingState.AIMING_START);
			return true;
		} else {
			return false;
		}
	}
	
	public void touchUp(float x, float y, int pointer) {
		if (pointer == draggingPointer) {
			// The release point is stored before AIMING_END is sent, so a listener reading
			// getAimingParameters there gets the final aim.
			NiakCamera.gameCamera.getWorldCoordinates(currentDragg.set(x, y));
			draggingPointer = -1;
			
			if (this.listener !=null)
				this.listener.changed(this, AimingChangedListener.AimingState.AIMING_END);
			
		}
	}

	public void touchDragged(float x, float y, int pointer) {
		if (pointer == draggingPointer) {
			NiakCamera.gameCamera.getWorldCoordinates(currentDragg.set(x, y));
			if (this.listener !=null)this.listener.changed(this, AimingChangedListener.AimingState.AIMING_MOVE);
		}
	}

	/**
	 * methode de rappel pour les changements d'état de la visée
	 * 
	 */
	public interface AimingChangedListener {
		public enum AimingState {
			NO_AIMING,
			AIMING_START,
			AIMING_END,
			AIMING_MOVE
		}
		/**
		 * Invoked with this aiming-object as an argument when the aiming state changes.
		 * 
		 * @param aiming contrôle de visée concerné
		 * @param etat nouvel état de la visée
		 */
		public abstract void changed(AimingEvents aiming, AimingState etat);
	}
}
