/*
 * A short-lived wreck fragment: the constructor creates a dynamic Box2D box body, registers the
 * fragment with the current level and pushes the body in a random direction. act ages it, emits
 * debris particles during the first 1.4 seconds and destroys the body after DUREE; draw copies the
 * body's position and angle into a decal that shares one lazily loaded texture. isActive turns
 * false once the body is gone.
 */
package com.galmeto.elements;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.galmeto.Level;
import com.galmeto.ObjectLoader.DataManager;

/**
 * Un débris physique affiché par un decal, détruit au bout de DUREE secondes.
 */
public class Debrit extends TemporaryElement {
	// Image du decal, une fois chargé, elle ne change plus
    private static TextureRegion textureRegion = null;
    private Decal debritDecal = null;
    private Body myBody;  
    /**
     * Lifetime in the same units as act's delta; prolonger caps the age at DUREE - 1, so it leaves
     * at least one more unit before destruction.
     */
    public static final float DUREE=8;
    private float age=0;
	 
	 public Debrit(float x, float y,float width,float height) {
	    	super("Debrit");
	    	
	    	// The texture is loaded on the first fragment and then shared by all of them.
	    	if(textureRegion==null) {
	    		textureRegion = new TextureRegion(DataManager.getTexture("texture_Wreck.png"));
	    	}
	    	
	    	debritDecal = Decal.newDecal(textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), textureRegion, true);
			debritDecal.setPosition(x, y, 0f);
			debritDecal.setDimensions(width, height);
			   
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.DynamicBody;
	        bodyDef.position.x = x;
	        bodyDef.position.y = y;
	        
	        PolygonShape shape = new PolygonShape();
	        shape.setAsBox(width/2, height/2);
	         
	        myBody = world.createBody(bodyDef);
	        myBody.setUserData(this);
	        myBody.createFixture(shape, 1f);

	        shape.dispose();
	       
	        Level.currentLevel.addNewObject(this);
	       
	        // A random direction in 0..2π with a strength in 0.1..0.3; for example, π/2 and 0.2
	        // give (0, 0.2) before scaling.
	        double angle = Level.hasard.nextDouble() * 2*Math.PI;
	        double puissance = Level.hasard.nextDouble() * 0.2d+0.1d;
	        Vector2 coup = new Vector2();
	        coup.x = (float) Math.cos(angle);
	        coup.y = (float) Math.sin(angle);
	       
	        myBody.applyLinearImpulse(coup.scl((float)puissance), myBody.getPosition(), true);
	       
	       
	        setX(x);
	        setY(y);
	        setWidth(width);
	        setHeight(height);
	        this.previousRotation=0f;
	 }
	    
	 @Override
	 public void act(float delta) {
		 super.act(delta);
		 
		 age+=delta;
		 
		 // (int)(age*30) % 2 emits particles on alternate 1/30 slots; for example, age 0.05 gives
		 // 1 and no particles, while 0.07 gives 2 and a burst.
		 if(age>=DUREE) detruire();
		 else if(age<1.4f && (int)(age*30)%2==0) 
			 {
			 	Vector2 pos = myBody.getPosition();
			 	Effets.debris(pos.x, pos.y);
		 	}
	 }
	    
	 @Override
	 public boolean isActive() { return myBody!=null; }

	 public void prolonger() {
		 this.age=Math.min(age, DUREE-1f);
	 }
	    
	 public void detruire() {
		 // Repeated calls are ignored once the body is gone.
		 if(myBody==null) return;
		 world.destroyBody(myBody);
		 myBody=null;
	 }
		     
	 @Override
	 public void draw(DecalBatch batch) {
      if (myBody == null)
          return;

      Vector2 bodyTranslation = myBody.getPosition();
      setX(bodyTranslation.x);
      setY(bodyTranslation.y);
      
      setRotation(myBody.getAngle() * MathUtils.radDeg);
      // rotateZ accumulates, so only the change in body angle since the last draw, in degrees, is
      // applied.
      rotateDx=getRotation()-previousRotation;
      previousRotation=getRotation();
      if(rotateDx!=0) debritDecal.rotateZ(rotateDx);

      debritDecal.setPosition(getX(), getY(), 0f);
      debritDecal.setDimensions(getWidth()*getScaleX(), getHeight()*getScaleY());

      batch.add(debritDecal);
   }
}
