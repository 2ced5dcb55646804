/*
 * Enables or disables a button and sets its background alpha, from 0 for transparent to 255 for
 * opaque.
 */
package com.quavibex.agripreven.util;

import android.widget.Button;

public abstract class ButtonAction {

    public static void enabled(Boolean esActivado, int alfa, Button ba) {
        ba.setEnabled(esActivado);
        ba.getBackground().setAlpha(alfa);
    }
}
