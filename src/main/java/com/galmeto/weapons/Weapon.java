/*
 * Provides the shared explosion sequence for weapons that own a Bomb physics body. explode() runs
 * once per weapon: it records the body's position, then calls the subclass's explodeImpl(). If
 * that returns true, it applies the blast to the level, shows the explosion effect and scatters
 * NB_DEBRIS pieces of debris. In every case it then notifies the listener of a DESTRUCTION event.
 * detruire() removes the body from the world and clears bombBody, which subclasses check to skip
 * later work.
 */
package com.galmeto.weapons;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Bomb;
import com.badlogic.gdx.physics.box2d.World;
import com.galmeto.Level;
import com.galmeto.elements.Debrit;
import com.galmeto.elements.Effets;
import com.galmeto.elements.GameElement;
import com.galmeto.elements.TemporaryElement;

/**
 * Gère l'élément logique dans l'arme.
 */
public abstract class Weapon extends TemporaryElement {
	/**
	 * Corps physique l'objet (géré par Box2D)
	 */
	protected Bomb bombBody;

	/**
	 * Taille de l'explosion, en unités Box2D.
	 */
	protected float sizeOfExplosion;

	
	/**
	 * Type d'arme
	 */
	public enum Type {
		ROCKET, GRENADE, TELEKINESIE
	}

	
	/**
	 * Nombre de débris générés par l'explosion
	 */
	public static final int NB_DEBRIS = 6;
	
	
	/**
	 * Indique si l'explosion a déjà eu lieu
	 */
	private boolean explose = false;
	
	
	/**
	 * Position d'explosion
	 */
	private final Vector2 centre = new Vector2();
	

	/**
	 * Cree un nouvel Weapon.
	 * 
	 * @param nom
	 */
	public Weapon(final String nom) {
		super(nom);
	}


	public void explode() {
		// Anti-rappel
		if (explose) {
			return;
		} else {
			explose = true;
		}
		
		
		// Get position where the explosion will happen
		if (bombBody != null) {
	        // The position is captured before explodeImpl(), because the subclass implementations
	        // destroy the body and clear bombBody. Without a body, centre keeps its previous
	        // value, which starts at (0, 0).
	        centre.set(bombBody.getBody().getPosition());
	    }

	    // Shared explosion implementation
	    if (explodeImpl()) {
    		// Wizz bang !
	        Level.currentLevel.appliquerExplosion(centre, getSizeExplosion(true));
	
	        // Effet visuel de l'explosion !
	        Effets.explosion(centre.x, centre.y, getSizeExplosion(true));
	
	        // Generation des débris !
	        for (int i=0; i<NB_DEBRIS; i++) {
	                // Each debris piece gets two random values, each in the range 0.05 to just
	                // under 0.15.
	                new Debrit(centre.x, centre.y, Level.hasard.nextFloat() * 0.1f + 0.05f, Level.hasard.nextFloat() * 0.1f + 0.05f);
	        }
	    }

        // Notification to the listener, if owner want to play with the effect.
        if (listener != null) {
	        // Sent even when explodeImpl() returned false, as it does for Telekinesie.
	        listener.changed(this, GameElement.StateChangedListener.Event.DESTRUCTION, 0);
        }
    }
	
	
	/**
	 * Délègue la désctuction à la classe implémentatrice. Géré l'objet en propre.
	 * 
	 * @return Vrai si effectivement un elément a été détruit (classe fille).
	 */
	public abstract boolean explodeImpl();
	
	

	/**
	 * Destruction de l'objet physique. Evite d'encombrer le monde 2D (CPU, objet inutile, etc).
	 */
	public void detruire() {
		// Returns at once if the body is already gone, so repeated calls do nothing.
		if (bombBody == null) {
			return;
		} else {
			// Destruction du corps (celui-ci ne doit être lie à aucune jointure !)
			world.destroyBody(bombBody.getBody());
			// The world body is destroyed first, then the Bomb wrapper, and the reference is
			// cleared last so act() and explodeImpl() skip their body work afterwards.
			bombBody.destroy();
			bombBody = null;
		}
	}
	
	
	public Vector2 getPosition(final boolean scale) {
	    return bombBody.getBody().getPosition();
	}

	
	/**
	 * Indique la taille de l'explosion.
	 * 
	 * @return Taille de l'explosion.
	 */
	public float getSizeExplosion(final boolean scale) {
		// The Box2D scale is 1, so both branches return the stored size.
		if (scale) {
			return sizeOfExplosion;
		} else {
			return sizeOfExplosion;
		}
	}
}
