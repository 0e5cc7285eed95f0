package com.valvinix.ajeruremovil;

public class Funcion {

    /**
     * Returns the 1-based field of a '|' row minus its last character: index 2 of "3 | TAR | 5 | "
     * gives " TAR". Too few pipes, or an empty field, returns "".
     */
    public static String getFila (String fila, int index){
        String respuesta = "";
        int aux = 0;
        int auxpos = -1;

        for (int n = 0;n<fila.length();n++){
            if(fila.charAt(n)=='|'){
                aux++;

                if(aux == (index - 1))
                    auxpos = n;

                if(aux == index){
                    respuesta = fila.substring(auxpos+1,Math.max(auxpos+1,n-1));
                    break;
                }
            }

        }


        return respuesta;
    }


}
