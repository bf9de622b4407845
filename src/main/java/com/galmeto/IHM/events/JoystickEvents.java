/*
 * Horizontal slider control whose knob follows the touch x position or the Q and D keys, mapping
 * it to a value between min and max, which is -1 to 1 by default. Touch and key handlers all go
 * through calculateValueFromPosition or calculatePositionFromValue. These keep value and sliderPos
 * in step and pass the step-rounded value to the listener. Releasing the touch, or the last held
 * key, recentres the knob on 0. The constructor loads the control skin into the static
 * mJoystickSkin.
 */
package com.galmeto.IHM.events;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.galmeto.ObjectLoader.DataManager;

import java.util.ArrayList;

/**
 * gestion des événements à l'écran pour le joystick
 * 
 */
public class JoystickEvents extends Widget
{
    public static Skin mJoystickSkin;

    private NinePatch slider;
    private TextureRegion knob;

    private float min;
    private float max;
    private float steps;
    private float value;
    private float sliderPos;
    
    private JoystickChangedListener listener = null;
    
    private boolean isDragging;

    /**
     * Pointers that went down on this widget; touchDragged ignores every other pointer.
     */
    private ArrayList<Integer> idsButton = new ArrayList<Integer>();

    
    /*
     * Size of the knob
     */ 
    public float knobSize; 
    /*
     * Height of the axis
     */
    public float sliderHeight;
	/*
	 * Padding of the axis
	 */
	public float padding;
	
	/**
	 * Constructor for the widget
	 * 
	 * @param padding size in pixels for the padding
	 * @param knobSize size in pixel of the joystick knob without padding
	 * @param sliderHeight size in pixels of the axis 
	 * @param width size in pixels without padding
	 */
    public JoystickEvents(float padding, float knobSize, float sliderHeight, float width){
        setName("LeftRight_Control");
        mJoystickSkin = DataManager.getSkin("interface/controlSkin.json");
        slider = mJoystickSkin.get("slider", NinePatch.class);
        knob = mJoystickSkin.get("joystick", TextureRegion.class);
        
        this.min = -1.0f;
        this.max = 1.0f;
        this.steps = 0.2f;
        this.value = 0.0f;
        
        this.knobSize = knobSize;
        this.sliderHeight = sliderHeight;
        setWidth(width);
        setHeight(knobSize);
        this.padding = padding;
        
        // Centres the knob, since 0 lies halfway between -1 and 1. The listener is still null
        // here, so nothing is notified.
        calculatePositionFromValue(0.0f);
        // les evenements tactiles (coordonnees locales au widget) vont aux methodes touch*
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return JoystickEvents.this.touchDown(x, y, pointer);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                JoystickEvents.this.touchUp(x, y, pointer);
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                JoystickEvents.this.touchDragged(x, y, pointer);
            }
        });
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        
        // Slider and knob are centred vertically inside height and offset by padding, with the
        // centring offset truncated to whole pixels.
        slider.draw(batch, getX()+this.padding, getY()+this.padding+(int)((getHeight()-sliderHeight)*0.5f), getWidth(), sliderHeight);
        batch.draw(knob, getX()+this.padding+sliderPos, getY()+this.padding+(int)((getHeight()-knobSize)*0.5f), knobSize, knobSize);
    }
    
    @Override
    public Actor hit(float x, float y, boolean touchable)
    {
        // Accepts a band around the widget, from -padding up to width plus twice padding
        // horizontally, and the same vertically.
        return (x > -this.padding && x < getWidth() +2.0f*this.padding && y > -this.padding && y < getHeight()+2.0f*this.padding) ? this : null;
    }

    public boolean touchDown(float x, float y, int pointer)
    {
        // Returns true every time, since hit has already filtered the position.
        idsButton.add(pointer);
        isDragging = true;
    	calculateValueFromPosition(x);
        return true;
    }

    public void touchUp(float x, float y, int pointer)
    {
    	// Boxing the pointer makes ArrayList remove the matching element rather than the element
    	// at that index.
    	idsButton.remove(Integer.valueOf(pointer));
        isDragging = false;
        //revenir au milieu
        calculatePositionFromValue(0);
    }

    public void touchDragged(float x, float y, int pointer)
    {    	
    	//pas cliqué sur le joystick? alors c'est pas nous qui s'en occupons
    	if (!idsButton.contains(pointer)) return;
    	calculateValueFromPosition(x);
    }
    
    /**
     * méthode pour calculer la valeur en fonction de la position du slider
     * 
     * @param x position du clic en x
     */
    private void calculateValueFromPosition(float x){
    	// The knob is centred on the touch and clamped to the free track. Example: width 200,
    	// knobSize 40, padding 10 and x 130 give sliderPos 100 out of 160. The value is then -1 +
    	// 2 * 100/160 = 0.25, and the listener receives 0.2.
    	this.sliderPos = Math.max(0.0f, x - this.padding - knobSize / 2.0f);
        this.sliderPos = Math.min(getWidth() - knobSize, sliderPos);
        this.value = this.min + (this.max - this.min) * (sliderPos / (getWidth() - knobSize));
        
          if (listener != null)
          	this.listener.changed(this, getValue());
    }
    /**
     * méthode pour calculer la position du slider en fonction de la valeur
     * 
     * @param v value to display
     */
    private void calculatePositionFromValue(float v){
    	this.value = v;
        this.sliderPos = Math.max(0.0f, (this.value - this.min) / (this.max - this.min) * (getWidth() - knobSize));
        this.sliderPos = Math.min(getWidth() - knobSize, sliderPos);
        
        if (listener != null)
          	this.listener.changed(this, getValue());
    }
    public boolean isDragging()
    {
        return isDragging;
    }
  

    public void setListener(JoystickChangedListener listener){
    	this.listener=listener;
    }
    /**
     * Gets the current value of this slider bar. 
     * 
     * @return the value rounded down to the step size
     */
    public float getValue()
    {
        // Rounds toward negative infinity in steps. Example: 0.5 gives floor(2.5) * 0.2 = 0.4,
        // while -0.5 gives floor(-2.5) * 0.2 = -0.6.
        return (float) Math.floor(this.value / this.steps) * this.steps;
    }
    /**
     * Sets the current value of this slider bar.
     * 
     * @param value the new value, between min and max
     */
    public void setValue(float value)
    {
        if (value < this.min || value > this.max)
            throw new IllegalArgumentException("value must be >= min and <= max: " + value);

        // Only value changes here; sliderPos is not recomputed and the listener is not called.
        this.value = value;
    }
    
    public void setRange(float min, float max)
    {
        if(min >= max) throw new IllegalArgumentException("min must be < max");
        
        this.min = min;
        this.max = max;
        // The value resets to min and the listener is told, but the knob position is not
        // recomputed.
        this.value = min;

        if (listener != null)
          	this.listener.changed(this, getValue());
    }
    
    @Override
    public float getPrefWidth()
    {
        return 140;
    }

    @Override
    public float getPrefHeight()
    {
        return Math.max(knob.getRegionHeight(), slider.getTotalHeight());
    }

    /**
     * Number of Q and D keys currently held; the knob recentres only when this falls back to 0.
     */
    protected int nbKeys = 0;
    public boolean keyDown(int keycode) {
    	if(keycode == Keys.Q){
    		nbKeys++;
    		calculatePositionFromValue(-1);
    		return true;
    	}
    	if(keycode == Keys.D){
    		nbKeys++;
    		calculatePositionFromValue(1);
    		return true;
    	}
    	return false;
    }
    
    public boolean keyUp(int keycode) {
    	// Example: hold Q, then D, and the value is 1. Releasing D leaves nbKeys at 1, so the
    	// value stays at 1 until Q is released too.
    	if(keycode == Keys.Q | keycode == Keys.D){
    		nbKeys--;
    		if(nbKeys==0)calculatePositionFromValue(0);
    		return true;
    	}
    	return false;
    }

    /**
     * methode de rappel pour les changements de valeurs sur le joystick
     *
     */
    public interface JoystickChangedListener {
        /**
         * ValueChanged invoked with this joystick-object as an argument.
         * 
         * @param joystick joystick concerné
         * @param value valeur du joystick
         */
    	public abstract void changed(JoystickEvents joystick, float value);
    }
}
