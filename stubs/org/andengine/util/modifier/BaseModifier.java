// Stand-in for AndEngine (GLES2): a modifier with listeners; onModifierStarted/onModifierFinished notify them.
package org.andengine.util.modifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners can only be given to the constructor here; AndEngine can also add and remove them
 * later through addModifierListener and removeModifierListener.
 */
public abstract class BaseModifier<T> implements IModifier<T> {
	protected boolean mFinished;
	private final List<IModifierListener<T>> mModifierListeners = new ArrayList<IModifierListener<T>>();

	public BaseModifier() {
	}

	public BaseModifier(final IModifierListener<T> pModifierListener) {
		if (pModifierListener != null) {
			mModifierListeners.add(pModifierListener);
		}
	}

	public boolean isFinished() { return mFinished; }

	protected void onModifierStarted(final T pItem) {
		for (final IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(mModifierListeners)) {
			listener.onModifierStarted(this, pItem);
		}
	}

	protected void onModifierFinished(final T pItem) {
		for (final IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(mModifierListeners)) {
			listener.onModifierFinished(this, pItem);
		}
	}
}
