/*
 * A GameElement drawn as one decal. Its Actor fields (x, y, z, width, height, scale, color,
 * rotation) are copied onto the decal at each draw. Rotation is applied incrementally: draw turns
 * the decal by previousRotation minus rotation. etendre enlarges the quad around an unchanged
 * image by pushing texture coordinates outside 0..1.
 */
package com.galmeto.elements;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.galmeto.ObjectLoader.DataManager;

public class SimpleDecal extends GameElement{
	protected float rotateDx = 0;
	protected float previousRotation = 0;

	/**
	 * rotationX and rotationY are the X and Y rotation angles of the decal. Because previousRotation
	 * starts at 0, the first draw turns the decal by -textureRotation.
	 */
	public SimpleDecal(String textureName, float textureWidth, float textureHeight,	float x, float y, float z,
						float scaleX, float scaleY, float rotationX, float rotationY, float textureRotation, TextureRegion tRegion) {
		super(textureName);
		setX(x);
		setY(y);
		this.z = z;
		setWidth(textureWidth);
		setHeight(textureHeight);
		setScaleX(scaleX);
		setScaleY(scaleY);
		setRotation(textureRotation);
		myDecal = Decal.newDecal(textureWidth, textureHeight, tRegion, true);
		myDecal.rotateX(rotationX);
		myDecal.rotateY(rotationY);
        setRotation(textureRotation);
	}
	
	/**
	 * The decal is created at the texture's pixel size, but draw resizes it to size times the
	 * Actor scale.
	 */
	public SimpleDecal(String textureName, Vector3 position, Vector2 size)
	{
		super("SimpleDecal");
		Texture t = DataManager.getTexture(textureName);
		myDecal = Decal.newDecal(t.getWidth(), t.getHeight(), new TextureRegion(t), true);

		setX(position.x);
		setY(position.y);
		z = position.z;
		setWidth(size.x);
		setHeight(size.y);
	}
	
	public void etendre(float value)
	{
		TextureRegion tr = new TextureRegion(myDecal.getTextureRegion());

		// With value = 3, v = 1 and the region spans -1..2. The image fills the middle third of a
		// quad three times larger, so its on-screen size does not change.
		float v = (value-1)/2;
		// Wrap mode belongs to the texture, so this affects every region that shares it. Clamping
		// stretches the edge pixels into the added border.
		tr.getTexture().setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);

		tr.setRegion(-v, -v, 1+v, 1+v);
		myDecal.setTextureRegion(tr);
		setWidth(getWidth() * value);
		setHeight(getHeight() * value);
	}
	
	
	@Override
	public void draw(DecalBatch d) {
		// Only a change since the last draw is applied, because rotateZ adds to the decal's
		// current rotation.
		rotateDx = previousRotation - getRotation();
		previousRotation = getRotation();
		if(rotateDx != 0) 
			myDecal.rotateZ(rotateDx);
		myDecal.setPosition(getX(), getY(), z);
		myDecal.setDimensions(getWidth()*getScaleX(), getHeight()*getScaleY());
		myDecal.setColor(getColor().r, getColor().g, getColor().b, getColor().a);
		d.add(myDecal);
	}
}
