package com.valvinix.ajeruremovil;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    @Test
    public void arranca() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("...", ((TextView) login.findViewById(R.id.nomven)).getText().toString());
    }
}
