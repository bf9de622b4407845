/*
 * Adapts interface input events into values that player logic polls. Joystick changes store a
 * direction, the jump button's press and release toggle a jump flag, and aiming events store an
 * aiming state plus two aim coordinates. Player logic reads them through jump(), move(),
 * getFireEvent() and getFireParameters(), and calls shootDone() after firing to clear the aiming
 * state. Nothing here acts on its own; each value holds its last event until the next one
 * overwrites it.
 */
package com.galmeto.elements.controls;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.galmeto.IHM.IHM_play;
import com.galmeto.IHM.events.AimingEvents;
import com.galmeto.IHM.events.JoystickEvents;

/**
 * A control is the final part of a player. The logic of a player will ask the controls which action it should perform.
 * This is obtain by an IHM.
 * So, normaly Controls implement basic interract with an IHM.
 */
public class PlayerControl implements JoystickEvents.JoystickChangedListener, AimingEvents.AimingChangedListener {

    protected JoystickEvents.JoystickChangedListener joystickListener; // TODO a suppr
    protected ClickListener jumpListener = new ClickListener() { // relaie le bouton de saut vers pressed/unpressed/click
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (!super.touchDown(event, x, y, pointer, button)) return false;
            pressed(event.getListenerActor(), x, y);
            return true;
        }
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            unpressed(event.getListenerActor(), x, y);
        }
        @Override
        public void clicked(InputEvent event, float x, float y) {
            click(event.getListenerActor(), x, y);
        }
    };

    /**
     * Direction of user's goal,  between -1 and 1
     */
    protected float direction;

    protected boolean wantToJump;

    /**
     * Registers with no input source, so every value stays at its default unless code calls the
     * listener methods directly.
     */
    protected PlayerControl() {
    }

    /**
     * Subscribes only to the joystick and the jump button; aiming events are not wired here.
     */
    public PlayerControl(JoystickEvents listeJoystick, Button boutonSaut) {
        listeJoystick.setListener(this);
        boutonSaut.addListener(jumpListener);
    }

    public PlayerControl(IHM_play IHM) {
        IHM.slider.setListener(this);
        // remplace l'ecouteur du controle precedent, comme l'ancien setClickListener
        if (IHM.jumpButton.getUserObject() != null) IHM.jumpButton.removeListener((ClickListener) IHM.jumpButton.getUserObject());
        IHM.jumpButton.setUserObject(jumpListener);
        IHM.jumpButton.addListener(jumpListener);
        IHM.aimingEvents.setListener(this);

        // Records this control as the interface's current one, so a later control built on the
        // same interface takes that slot.
        IHM.controleCourant = this;
    }

    /**
     * does player want to jump ?
     *
     * @return
     */
    public boolean jump() {
        // True from the button press until its release; a plain click changes nothing.
        return wantToJump;
    }

    /**
     * mouvement secified by the user.
     *
     * @return float between -1  and 1, 0 = no mouvement
     */
    public float move() {
        return direction;
    }

    /**
     * Flag to show the current state of the player's weapon
     */
    protected AimingState currentFireEvent = AimingState.NO_AIMING;


    public AimingEvents.AimingChangedListener.AimingState getFireEvent() {
        return currentFireEvent;
    }

    /**
     * Position x,y of the player's arrow.
     * TODO replace x,y by a intermediate class
     */
    protected float[] fireParameters = new float[2];

    /**
     * Hands out the field's own array, so callers see later aiming updates without calling again.
     */
    public float[] getFireParameters() {
        return fireParameters;
    }

    @Override
    public void changed(JoystickEvents event, float x) {
        direction = x;
    }

    public void click(Actor actor, float x, float y) {

    }

    public void pressed(Actor actor, float x, float y) {
        // need to jump
        wantToJump = true;
    }

    public void unpressed(Actor actor, float x, float y) {
        wantToJump = false;
    }

    @Override
    public void changed(AimingEvents events, AimingState command) {
        currentFireEvent = command;

        // AIMING_START resets only the first coordinate; AIMING_END and AIMING_MOVE copy both
        // coordinates from the event; any other state is stored as NO_AIMING.
        switch (command) {
            case AIMING_START:
                fireParameters[0] = 0;
                break;
            case AIMING_END:
            case AIMING_MOVE:
                events.getAimingParameters(fireParameters);
                break;
            default:
                currentFireEvent = AimingState.NO_AIMING;
        }
    }

    /**
     * Player logic calls this after a shot so a finished aim is not reported again on later polls.
     */
    public void shootDone() {
        currentFireEvent = AimingState.NO_AIMING;
    }
}
