/*
 * Wraps a deformable Box2D body as a temporary element that is drawn as a textured mesh and can
 * break into several pieces. The first constructor builds a static body from a vertex outline; the
 * second builds a dynamic bullet body from a body index. isActive and rebuildShape both read
 * groundBody.getState(). A positive count adds that many pending pieces to nbNewShapes, and a
 * negative one destroys the body. createChildShape turns each pending piece into a new object at
 * the parent's current position and angle, then adds it to the level.
 */
package com.galmeto.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.DeformableBody;
import com.badlogic.gdx.physics.box2d.World;
import com.galmeto.Level;

public class DestructibleStaticObject extends TemporaryElement{

	private DeformableBody groundBody;
	private Texture texture;
	
	public DestructibleStaticObject(Vector2[] bodyVertices, Texture texture, Vector2 position, float angle)
	{
		super("DestrucibleStaticElement");

		this.texture = texture;
	
		// The position is passed through World.scaleToBox2D before its x and y are copied into the
		// body definition.
		com.badlogic.gdx.physics.box2d.World.scaleToBox2D(position);
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		bodyDef.position.x = position.x;
		bodyDef.position.y = position.y;
		bodyDef.angle = angle;
		bodyDef.bullet = false;
		groundBody = new DeformableBody(GameElement.world, bodyDef, bodyVertices, texture.getHeight()/texture.getWidth(), Level.realWidth);
		groundBody.recreateMesh();
	}

	/**
	 * Used for pieces split off an existing body: the body is dynamic, and bullet mode turns on
	 * Box2D continuous collision for it.
	 */
	public DestructibleStaticObject(long bodyIndex, Texture texture, Vector2 position, float angle)
	{
		super("DestrucibleDynamicElement");

		this.texture = texture;
	
		com.badlogic.gdx.physics.box2d.World.scaleToBox2D(position);
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.DynamicBody;
		bodyDef.position.x = position.x;
		bodyDef.position.y = position.y;
		bodyDef.angle = angle;
		bodyDef.bullet = true;
		groundBody = new DeformableBody(GameElement.world, bodyDef, bodyIndex, texture.getHeight()/texture.getWidth(), Level.realWidth);
		groundBody.recreateMesh();
	}

	/**
	 * Safe to call twice, because the field is set to null after destroy. A null body also makes
	 * draw return early.
	 */
	public void deleteGround() {
		if(groundBody == null)
			return;
		groundBody.destroy();
		groundBody = null;
	}

	/**
	 * Number of split pieces reported by getState and not yet turned into objects.
	 * createChildShape resets it to 0.
	 */
	protected short nbNewShapes = 0; 
	
	/**
	 * Calls groundBody.getNewBody() once per pending piece. With nbNewShapes = 2, there are two
	 * calls and two new objects, all placed at the parent body's current pose.
	 */
	public void createChildShape(Level level) {
		if(nbNewShapes <= 0)
			return;
		for(int i = 0; i < nbNewShapes; i++)
			level.addNewObject(new DestructibleStaticObject(groundBody.getNewBody(), texture, groundBody.bodyEdge.getPosition(true), groundBody.bodyEdge.getAngle()));
		nbNewShapes = 0;
	}
	
	@Override
	public void draw(DecalBatch d) {
		if(groundBody == null || groundBody.mesh == null)
			return;
		Vector2 p = groundBody.bodyEdge.getPosition(true);
		// Converts radians to degrees for glRotatef. An angle of π/2 gives 90.
		float r = 180/MathUtils.PI * groundBody.bodyEdge.getAngle();
		// The push/pop pair keeps the translation and rotation local to this mesh, which is drawn
		// in body-local coordinates.
		GL10 glS = Gdx.graphics.getGL10();
		glS.glPushMatrix();
		glS.glTranslatef(p.x, p.y, 0);
		glS.glRotatef(r, 0, 0,  1);
		Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
		texture.bind();
		groundBody.mesh.render(GL10.GL_TRIANGLES);
		glS.glLineWidth(3f);
		groundBody.contour.render(GL10.GL_LINE_LOOP);
		glS.glPopMatrix();
	}

	/**
	 * A state of 2 adds 2 pending pieces and returns true. A state of 0 stays active with nothing
	 * queued. A negative state destroys the body and returns false.
	 */
	@Override
	public boolean isActive() {
		int destroyedCount = groundBody.getState();
		if(destroyedCount>0)
			nbNewShapes += destroyedCount;
		if(destroyedCount<0)
			deleteGround();
		return (destroyedCount>=0);
	}
	
	/**
	 * Reads the state again. The mesh is rebuilt unless the state is negative. Pending pieces are
	 * then spawned, including those counted earlier by isActive.
	 */
	@Override
	public void rebuildShape(Level level) {
		int deleteResult = groundBody.getState();
		if(deleteResult>0)
			nbNewShapes += deleteResult;
		
		if(deleteResult>=0) groundBody.recreateMesh();

		if(nbNewShapes > 0)
			createChildShape(level);
	}

}
