package org.brirolor.samplebroker.MarketExpert.MEMDP.util;

import java.io.FileWriter;
import java.io.IOException;

public class WriteFile {
    /**
     * Replaces the file's content with the text; an empty text empties the file.
     */
    public static void toFile(String nombreDeArchivo, String texto) {
        write(nombreDeArchivo, texto, false);
    }

    /**
     * Adds the text at the end of the file, creating it if missing.
     */
    public static void toFileAppend(String nombreDeArchivo, String texto) {
        write(nombreDeArchivo, texto, true);
    }

    private static void write(String nombreDeArchivo, String texto, boolean append) {
        try (FileWriter writer = new FileWriter(nombreDeArchivo, append)) {
            writer.write(texto);
        } catch (IOException exc) {
            System.out.println("ERROR: AL ESCRIBIR EL ARCHIVO");
            exc.printStackTrace();
        }
    }

}
