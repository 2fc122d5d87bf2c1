/*
 * Reads a text file line by line with the platform default charset and returns its lines in order,
 * without line terminators. On any IOException it prints an error message and a stack trace and
 * returns null instead of a list.
 */
package org.brirolor.samplebroker.MarketExpert.MEMDP.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class ReadFile {
    public static ArrayList<String> getInfoFromFile(String nombreDeArchivo) {
        int lineas;
        String lineaNueva;
        BufferedReader readerArchivo;
        ArrayList<String> archivoSalida;
        lineas = 1;
        archivoSalida = new ArrayList<String>();

        // Try-with-resources closes the stream, and with it the wrapped readers, whether or not
        // reading fails.
        try (Reader inputReader = new InputStreamReader(
                    new FileInputStream(new File(nombreDeArchivo)))) {
            readerArchivo = new BufferedReader(inputReader);

            while ((lineaNueva = readerArchivo.readLine()) != null) {
                lineas++;
                archivoSalida.add(lineaNueva);
            }
        } catch (IOException exc) {
            System.out.println("ERROR: AL LEER EL ARCHIVO");
            exc.printStackTrace();
            return null;
        }
        return archivoSalida;


    }

}
