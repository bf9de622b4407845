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
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.DeformableBody;
import com.galmeto.NiakCamera;
import com.galmeto.Level;

public class DestructibleStaticObject extends TemporaryElement{

	private DeformableBody groundBody;
	private Texture texture;
	
	public DestructibleStaticObject(Vector2[] bodyVertices, Texture texture, Vector2 position, float angle)
	{
		super("DestrucibleStaticElement");

		this.texture = texture;
	
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		bodyDef.position.x = position.x;
		bodyDef.position.y = position.y;
		bodyDef.angle = angle;
		bodyDef.bullet = false;
		groundBody = new DeformableBody(GameElement.world, bodyDef, bodyVertices, (float) texture.getHeight()/texture.getWidth(), Level.realWidth);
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
	
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.DynamicBody;
		bodyDef.position.x = position.x;
		bodyDef.position.y = position.y;
		bodyDef.angle = angle;
		bodyDef.bullet = true;
		groundBody = new DeformableBody(GameElement.world, bodyDef, bodyIndex, (float) texture.getHeight()/texture.getWidth(), Level.realWidth);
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
			level.addNewObject(new DestructibleStaticObject(groundBody.getNewBody(), texture, groundBody.bodyEdge.getPosition(), groundBody.bodyEdge.getAngle()));
		nbNewShapes = 0;
	}
	
	@Override
	public void draw(DecalBatch d) {
		if(groundBody == null || groundBody.mesh == null)
			return;
		Vector2 p = groundBody.bodyEdge.getPosition();
		// Converts radians to degrees for the rotation. An angle of π/2 gives 90.
		float r = MathUtils.radDeg * groundBody.bodyEdge.getAngle();
		// The transform keeps the translation and rotation local to this mesh, which is drawn
		// in body-local coordinates.
		ShaderProgram shader = shader();
		shader.setUniformMatrix("u_projTrans", transform.set(NiakCamera.gameCamera.combined).translate(p.x, p.y, 0).rotate(0, 0, 1, r));
		shader.setUniformi("u_texture", 0);
		texture.bind();
		groundBody.mesh.render(shader, GL20.GL_TRIANGLES);
		Gdx.gl.glLineWidth(3f);
		groundBody.contour.render(shader, GL20.GL_LINE_LOOP);
	}

	private final Matrix4 transform = new Matrix4();
	private static ShaderProgram shader;

	/** Shader of the textured terrain mesh, compiled on first use and bound for drawing. */
	private static ShaderProgram shader() {
		if (shader == null)
			shader = new ShaderProgram("attribute vec4 a_position; attribute vec2 a_texCoord0; uniform mat4 u_projTrans; varying vec2 v_texCoords;\n"
					+ "void main() { v_texCoords = a_texCoord0; gl_Position = u_projTrans * a_position; }",
					"#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec2 v_texCoords; uniform sampler2D u_texture;\n"
					+ "void main() { gl_FragColor = texture2D(u_texture, v_texCoords); }");
		shader.bind();
		return shader;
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
