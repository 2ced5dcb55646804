/*
 * Checks that Sesion stores a User and reads it back field by field, including the nested
 * category, the parameters with their alert, and the ubigeo. It also checks that a later save
 * without a category keeps the stored one, and that vaciar clears the user.
 */
package com.quavibex.agripreven.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.retrofit.model.Category;
import com.quavibex.agripreven.retrofit.model.Parameter;
import com.quavibex.agripreven.retrofit.model.Ubigeo;
import com.quavibex.agripreven.retrofit.model.User;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SesionTest {

    @Test
    public void guardaYRecuperaElUsuario() {
        Sesion sesion = new Sesion(RuntimeEnvironment.getApplication());
        // A fresh Sesion holds no user, so getUser starts at null.
        assertNull(sesion.getUser());

        User user = Pruebas.usuario(new Category(12, 1, "Cítricos"));
        // The fall alert is set to false so the boolean nested in the parameter's alert is seen to
        // survive storage.
        user.getParameter().getAlert().setFall(false);
        user.setUbigeo(new Ubigeo(1, 1, 4, 1, 4902, 4700, "04902"));
        sesion.saveUser(user);
        User guardado = sesion.getUser();
        // These values come from Pruebas.usuario, and each must come back unchanged.
        assertEquals(Arrays.asList(1, "demo@agripreven.es", "Antonio García López", 42, "12/04/1983", "600111222"),
                Arrays.asList(guardado.getIdUser(), guardado.getEmail(), guardado.getFullName(), guardado.getAge(),
                        guardado.getBirthday(), guardado.getMobile()));
        // Coordinates are compared with a tolerance of 1e-5 because they come back as doubles.
        assertEquals(36.776, guardado.getLastLatitude(), 1e-5);
        assertEquals(-2.814, guardado.getLastLongitude(), 1e-5);
        assertEquals(Arrays.asList(12, 1, "Cítricos"), Arrays.asList(guardado.getCategory().getId(),
                guardado.getCategory().getIdParent(), guardado.getCategory().getName()));
        Parameter parameter = guardado.getParameter();
        // The parameter's six values, from id to SOS phone, are compared in one list.
        assertEquals(Arrays.asList(1, 160, 45, 8, 30, "600999888"), Arrays.asList(parameter.getIdParameter(),
                parameter.getHeartMax(), parameter.getHeartMin(), parameter.getLogoutTimeout(),
                parameter.getTimeInactivity(), parameter.getSosPhone()));
        assertFalse(parameter.getAlert().getFall());
        assertEquals("04902", guardado.getUbigeo().getCprocmun());

        // A user without category keeps the one stored before
        sesion.saveUser(Pruebas.usuario(null));
        assertEquals("Cítricos", sesion.getUser().getCategory().getName());
        // After vaciar the stored user is gone, and getUser returns null as on a fresh Sesion.
        sesion.vaciar();
        assertNull(sesion.getUser());
    }
}
