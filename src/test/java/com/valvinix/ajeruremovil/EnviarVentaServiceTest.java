package com.valvinix.ajeruremovil;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EnviarVentaServiceTest {
    @Test
    public void sinServidorLaVentaQuedaSinEnviar() {
        Datos.instalar(Datos.SIN_SERVIDOR);
        Datos.sql("INSERT INTO VENTAS (CODVENTA, NUMVENTA, ENVIADO) VALUES (1, '001-0010000123', 0)");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnviarVentaService.class)
                .putExtra("sqlVenta", "0,1,1,1,1,1,'001-0010000123','17-12-2026',NULL,12345678,1,'-25.28','-57.63',20000.0,0.0,0.0,7,'1.0',3,4,5000.0,NULL,0,0,0.0")
                .putExtra("codventa", "1");

        Robolectric.buildIntentService(EnviarVentaService.class, intent).handleIntent();

        assertEquals("0", Datos.valor("SELECT ENVIADO FROM VENTAS WHERE CODVENTA = 1"));
    }
}
