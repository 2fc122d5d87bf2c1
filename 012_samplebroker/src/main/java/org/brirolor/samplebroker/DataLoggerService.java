package org.brirolor.samplebroker;

import java.io.File;

import org.brirolor.samplebroker.MarketExpert.MEMDP.util.WriteFile;

/**
 * Writes the services' data logs (e.g. log/wholesale_price_prediction.txt). A log that
 * cannot be written is reported and skipped, so the services go on.
 */
public class DataLoggerService
{
    /**
     * Deletes the file if it exists, so a new run starts its log empty.
     */
    public static void tryForceDeleteFile(String path)
    {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            System.out.println("Cannot delete " + path);
        }
    }

    /**
     * Appends the text to the file, creating the file and its folders if needed.
     */
    public static void tryAppendToFile(String path, String text)
    {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        WriteFile.toFileAppend(path, text);
    }
}
