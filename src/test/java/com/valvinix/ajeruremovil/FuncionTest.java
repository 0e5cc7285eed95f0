/*
 * Checks Funcion.getFila, which returns a 1-based pipe-separated field without its last character,
 * or empty.
 */
package com.valvinix.ajeruremovil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FuncionTest {

    @Test
    public void getFilaDaElCampoPedidoSinSuUltimoCaracter() {
        assertEquals(" TAR", Funcion.getFila("3 | TAR | 5 | ", 2));
        assertEquals("12", Funcion.getFila("12 | EFE | 9 | ", 1));
        assertEquals("", Funcion.getFila("3 | TAR", 2));
    }
}
