/*
 * Partie physique d'un ver : un corps (playerBody, sans rotation) et une roue (wheelBody) au meme
 * centre, relies par une liaison pivot motorisee qui fait rouler le ver.
 */
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;

public class PlayerLogic {
	/** Couple maximal du moteur de la roue : fait rouler le ver sans le faire decoller. */
	public static final float COUPLE_MOTEUR = 1f;
	/** Un contact plus bas que le centre de la roue de cette hauteur porte le ver. */
	private static final float MARGE_SOL = 0.1f;

	public final long teamID;
	public Body playerBody;
	public Body wheelBody;
	public RevoluteJoint m_joint;

	public PlayerLogic(long teamID, World world) {
		this.teamID = teamID;

		BodyDef def = new BodyDef();
		def.type = BodyType.DynamicBody;
		def.fixedRotation = true;
		playerBody = world.createBody(def);
		playerBody.setUserData(this);

		def.fixedRotation = false;
		wheelBody = world.createBody(def);
		wheelBody.setUserData(this);

		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.initialize(playerBody, wheelBody, playerBody.getWorldCenter());
		jointDef.collideConnected = false;
		jointDef.enableMotor = true;
		jointDef.maxMotorTorque = COUPLE_MOTEUR;
		jointDef.motorSpeed = 0;
		m_joint = (RevoluteJoint) world.createJoint(jointDef);
	}

	/** Remplace les fixtures du corps et de la roue par celles decrites. */
	public void resetFixtures(FixtureDef bodyDef, FixtureDef wheelDef) {
		remplacer(playerBody, bodyDef);
		remplacer(wheelBody, wheelDef);
	}

	private static void remplacer(Body body, FixtureDef def) {
		Array<Fixture> anciennes = new Array<Fixture>(body.getFixtureList());
		for (Fixture f : anciennes)
			body.destroyFixture(f);
		body.createFixture(def);
	}

	/** Vrai si un contact (hors corps-roue) touche le ver plus bas que le centre de sa roue. */
	public boolean isPlayerGrounded() {
		float seuil = wheelBody.getPosition().y - MARGE_SOL;
		Array<Contact> contacts = wheelBody.getWorld().getContactList();
		for (int i = 0; i < contacts.size; i++) {
			Contact c = contacts.get(i);
			if (!c.isTouching() || c.getFixtureA().isSensor() || c.getFixtureB().isSensor())
				continue;
			boolean a = estMoi(c.getFixtureA().getBody());
			boolean b = estMoi(c.getFixtureB().getBody());
			if (a == b)
				continue;
			WorldManifold manifold = c.getWorldManifold();
			Vector2[] points = manifold.getPoints();
			for (int p = 0; p < manifold.getNumberOfContactPoints(); p++)
				if (points[p].y < seuil)
					return true;
		}
		return false;
	}

	private boolean estMoi(Body body) {
		return body == playerBody || body == wheelBody;
	}
}
