/*
 * Robolectric tests of how MainActivity routes at start. With no saved user it stays open and
 * shows the create-account and login buttons. With a saved user it finishes and starts the
 * dashboard when the user has a category, or Paso1Login when the category is null.
 */
package com.quavibex.agripreven.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.Category;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.activity.MainActivity;
import com.quavibex.agripreven.ui.activity.Paso1Login;
import com.quavibex.agripreven.util.Sesion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Each test starts from this setup; the routing test saves its users afterwards.
        Pruebas.iniciar();
    }

    @Test
    public void sinSesionMuestraCrearCuentaYLogin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonCrearCuentaMain).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLoginMain).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void conSesionSeEnrutaPorCategoria() {
        Sesion sesion = new Sesion(RuntimeEnvironment.getApplication());
        sesion.saveUser(Pruebas.usuario(new Category(11, 1, "Invernadero")));
        // setupActivity runs the lifecycle through resume, so the redirect has already finished
        // the activity when this is checked.
        assertTrue(Robolectric.setupActivity(MainActivity.class).isFinishing());
        // The started activity is read from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), intent.getComponent().getClassName());

        // Cleared first, so the second case starts from a user with a null category only.
        sesion.vaciar();
        sesion.saveUser(Pruebas.usuario(null));
        Robolectric.setupActivity(MainActivity.class);
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Without a category the user is sent to onboarding step 1 instead of the dashboard.
        assertEquals(Paso1Login.class.getName(), intent.getComponent().getClassName());
    }
}
