// Stand-in for AndEngine (GLES2): a modifier advanced by elapsed time.
package org.andengine.util.modifier;

public interface IModifier<T> {
	/** @return the seconds of pSecondsElapsed this modifier used. */
	float onUpdate(float pSecondsElapsed, T pItem);
	boolean isFinished();
	void reset();

	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);
		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
