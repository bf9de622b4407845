/*
 * Base class for elements that can expire. isActive reports whether the element is still alive,
 * and rebuildShape is a hook that does nothing unless a subclass overrides it.
 */
package com.galmeto.elements;

import com.galmeto.Level;

public abstract class TemporaryElement extends GameElement {

	protected float rotateDx = 0;
	protected float previousRotation = 0;

	public TemporaryElement(String textureName) {
		super(textureName);
	}

	public abstract boolean isActive();

	public void rebuildShape(Level level) {
		// rien par défaut
	}

}
