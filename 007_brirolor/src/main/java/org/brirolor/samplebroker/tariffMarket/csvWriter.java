/*
 * Appends timestamped rows of numbers to a file under log/, creating the directory if needed; each
 * row is flushed as it is written and closeWriter releases the file.
 */
package org.brirolor.samplebroker.tariffMarket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class csvWriter {

    private String fileName;
    private final String path = "log/";
    PrintWriter writer;
    private final String csvSep = ",";

    public csvWriter(String file) {

        this.fileName = file;

        try {
            new File(path).mkdirs();
            this.writer = new PrintWriter(path + this.fileName, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * writeLine(3, {1.0, 2.5}) writes "3,1.0,2.5," and a newline; flushing per row keeps the file
     * current without closing it.
     */
    public void writeLine(int time, double[] line) {

        writer.print(time + this.csvSep);

        for(double o: line) {
            writer.print(o + this.csvSep);
        }
        writer.println();

        writer.flush();
    }

    public void closeWriter() {

        this.writer.close();
    }

}
