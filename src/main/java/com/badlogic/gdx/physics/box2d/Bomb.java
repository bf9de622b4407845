/*
 * Projectile physique (roquette, grenade) : lance le corps a sa creation par une impulsion, puis
 * detecte dans la liste des contacts du monde le premier corps touche.
 */
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Bomb {
	private Body body;
	private Body contactBody = null;
	private boolean touche = false;

	/**
	 * Lance le corps : impulsion de norme force dans la direction angle (radians), appliquee au
	 * centre de masse, soit une vitesse force / masse. Le rayon d'explosion est gere par l'arme
	 * (Weapon.sizeOfExplosion).
	 */
	public Bomb(Body body, float force, float angle, float radius) {
		this.body = body;
		Vector2 centre = body.getWorldCenter();
		body.applyLinearImpulse(force * (float) Math.cos(angle), force * (float) Math.sin(angle), centre.x, centre.y, true);
	}

	public Body getBody() {
		return body;
	}

	/**
	 * Parcourt les contacts du monde ; vrai (definitivement) des que le corps a touche un autre
	 * corps. Chaque contact trouve met a jour le corps touche.
	 */
	public boolean shouldExplode() {
		if (body == null)
			return touche;
		Array<Contact> contacts = body.getWorld().getContactList();
		for (int i = 0; i < contacts.size; i++) {
			Contact c = contacts.get(i);
			if (!c.isTouching())
				continue;
			Body a = c.getFixtureA().getBody();
			Body b = c.getFixtureB().getBody();
			if (a == body && b != body)
				noterContact(b);
			else if (b == body && a != body)
				noterContact(a);
		}
		return touche;
	}

	/** Un ver (deux corps) est rapporte par son corps principal. */
	private void noterContact(Body autre) {
		touche = true;
		Object donnees = autre.getUserData();
		contactBody = donnees instanceof PlayerLogic ? ((PlayerLogic) donnees).playerBody : autre;
	}

	/** Dernier corps touche, ou null. */
	public Body getContactBody() {
		return contactBody;
	}

	/** Appele apres world.destroyBody(getBody()) : ne fait que lacher les references. */
	public void destroy() {
		body = null;
		contactBody = null;
	}
}
