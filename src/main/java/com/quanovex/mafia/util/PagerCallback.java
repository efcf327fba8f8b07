/*
 * Callback interface whose one method asks the implementer to dismiss a dialog.
 */
package com.quanovex.mafia.util;

public interface PagerCallback {
    public void dismissDialog();
}
