/*
 * Animates a libGDX Decal by stepping through an array of TextureRegions. act advances currentTime
 * in milliseconds and derives idCurrentFrame from it; at the end, the animation either wraps,
 * optionally after a random pause, or, when loop is false, stops on the last frame and becomes
 * inactive. draw pushes the rotation change, position, size, colour and current frame into the
 * single Decal and adds it to the batch. While pause is true, callers such as AlienEntity set
 * idCurrentFrame directly.
 */
package com.galmeto.elements;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

/**
 * Un decal animé par une liste d'images ou par les régions d'un Skin.
 */
public class AnimatedDecal extends TemporaryElement {

	/**
	 * Must hold at least one frame, because every constructor reads keyFrames[0].
	 */
	protected final TextureRegion [] keyFrames; // Les frames de l'animation.
	protected float currentTime=0;
	protected boolean activ=true;
	public final Decal currentDecal;
	public int idCurrentFrame=0;
	/**
	 * frameDuration is in milliseconds and animationDuration covers all frames; for example, 3
	 * frames at 400 ms give 1200.
	 */
	public final float frameDuration;
	public final float animationDuration;
	public boolean loop=true,pause=false,invert=false;
		
	public float attenteMin=0,attenteMax=0;
	public void attendreEntreBoucles(float min, float max) {
		attenteMin=min;
		attenteMax=max;
		// The first pause is drawn immediately, so the animation starts by waiting on frame 0.
		attente=min+(float) Math.random() *(max-min);
	}
	protected float attente =0;
	
	public AnimatedDecal(String name,float durationParFrameInMs, List<?> keyFrames) {
		super(name);
		this.frameDuration=durationParFrameInMs;
		this.animationDuration=frameDuration*keyFrames.size();
		this.keyFrames=new TextureRegion[keyFrames.size()];
		for(int x=0,z=keyFrames.size();x<z;x++) {
			// Any element that is not a TextureRegion throws ClassCastException here.
			this.keyFrames[x]=(TextureRegion) keyFrames.get(x);
		}
		this.currentDecal=Decal.newDecal(1,1,this.keyFrames[0],true);
		setWidth(1);
		setHeight(1);
	}
	
	public AnimatedDecal(String name,float durationParFrameInMs,TextureRegion... keyFrames) {
		super(name);
		this.frameDuration=durationParFrameInMs;
		this.animationDuration=frameDuration*keyFrames.length;
		this.keyFrames=new TextureRegion[keyFrames.length];
		for(int x=0,z=keyFrames.length;x<z;x++) {
			this.keyFrames[x]=keyFrames[x];
		}
		this.currentDecal=Decal.newDecal(1,1,this.keyFrames[0],true);
		setWidth(1);
		setHeight(1);
	}
	
	public AnimatedDecal(String name,float durationParFrameInMs,Skin skin) {
		super(name);
		List <TextureRegion> keyFrames = new ArrayList<TextureRegion>();
		Array<TextureRegion> data = skin.getAll(TextureRegion.class).values().toArray();
			
		// charger les ressources de type TextureRegion comme frames de l'animation
		for (TextureRegion entry1 : data)
				{
					keyFrames.add(entry1);
				}
		
			
		this.frameDuration=durationParFrameInMs;
		this.animationDuration=frameDuration*keyFrames.size();
		this.keyFrames=new TextureRegion[keyFrames.size()];
		for(int x=0,z=keyFrames.size();x<z;x++) {
			this.keyFrames[x]=keyFrames.get(x);
		}
		this.currentDecal=Decal.newDecal(1,1,this.keyFrames[0],true);
		setWidth(1);
		setHeight(1);
	}
	
	@Override
	public boolean isActive() { return activ; }
	
	public void resetAnim() {
		this.idCurrentFrame=0;
		this.currentTime=0;
	}
	
	@Override
	public void act(float delta) {
		if(!activ || pause) return;
		 
		super.act(delta);
		
		// attente counts down in seconds while currentTime counts in milliseconds; frame 0 is held
		// during the wait.
		if(attente>0) { attente-=(delta); idCurrentFrame=0; return; }
		
		currentTime+=delta*1000;
		idCurrentFrame = (int) (currentTime/frameDuration);
			
		if(idCurrentFrame>=keyFrames.length) {
			if(loop) {
				// Wraps the time; for example, with 4 frames of 90 ms, 380 becomes 380 % 360 = 20,
				// which is frame 0.
				currentTime%=animationDuration;
				idCurrentFrame=(int) (currentTime/frameDuration) % keyFrames.length;
				
				// When a pause range is set, each completed loop restarts from frame 0 after a new
				// random wait.
				if(attenteMax>0) {
					attente=(attenteMin+(float)Math.random()*(attenteMax-attenteMin));
					idCurrentFrame=0;
					currentTime=0;
				}
			}
			else {
				idCurrentFrame=keyFrames.length-1;
				// A non-looping animation ends on its last frame and stops acting, and isActive
				// then reports false.
				activ=false;
			}
		}
	}

	@Override
	public void draw(DecalBatch batch) {
		// rotateZ accumulates on the Decal, so only the difference from the previous draw is
		// applied.
		this.rotateDx = (previousRotation-getRotation());
		previousRotation=getRotation();
		
		if(this.rotateDx!=0) currentDecal.rotateZ(rotateDx);
		currentDecal.setPosition(getX(), getY(), z);
		
		// A negative height flips the image vertically.
		if(invert) currentDecal.setDimensions(getWidth()*getScaleX(), -getHeight()*getScaleY());
		else currentDecal.setDimensions(getWidth()*getScaleX(), getHeight()*getScaleY());
		
		currentDecal.setColor(getColor().r,getColor().g,getColor().b,getColor().a);
		currentDecal.setTextureRegion(keyFrames[idCurrentFrame]);
		batch.add(currentDecal);
	}
}
