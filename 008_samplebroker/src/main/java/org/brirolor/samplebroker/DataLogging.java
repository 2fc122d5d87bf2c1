/*
 * Appends lines of text to one of eleven files, log0.txt to log10.txt, in the working directory,
 * picked by an index shared by the parallel arrays files, enabledLogs and fileExists. Each
 * LogMessage overload creates its file once. Only the String overload, when that log is enabled,
 * hands the text to Write.
 */
package org.brirolor.samplebroker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.brirolor.common.TimeService;
import org.brirolor.common.msg.TimeslotComplete;

public class DataLogging {
	
	private static String enter = System.getProperty("line.separator");
	private static File log0 = new File("log0.txt");
	private static File log1 = new File("log1.txt");
	private static File log2 = new File("log2.txt");
	private static File log3 = new File("log3.txt");
	private static File log4 = new File("log4.txt");
	private static File log5 = new File("log5.txt");
	private static File log6 = new File("log6.txt");
	private static File log7 = new File("log7.txt");
	private static File log8 = new File("log8.txt");
	private static File log9 = new File("log9.txt");
	private static File log10 = new File("log10.txt");

	// which log files are written to
	private static boolean enabledLogs[] = {
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false
	};
	
	/**
	 * The same index picks an entry in files, enabledLogs and fileExists, so valid numbers are 0
	 * to 10. Any other number throws ArrayIndexOutOfBoundsException, which no catch here handles.
	 */
	private static File[] files = {
			log0,
			log1,
			log2,
			log3,
			log4,
			log5,
			log6,
			log7,
			log8,
			log9,
			log10
	};
	
	/**
	 * Set after createNewFile returns, so later calls skip it. If createNewFile throws, the flag
	 * stays false and the next call tries again.
	 */
	private static boolean fileExists[] = {
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false
	};
	
	private static TimeService time = TimeService.getInstance();
	
	private static PrintWriter out;
	
	private static DateTimeFormatter form = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss"); 
	
	/**
	 * Only makes sure the file exists and writes nothing. A String argument goes to the String
	 * overload instead, since Java picks the most specific type.
	 */
	public static void LogMessage(Object message, int fileNumber){
		
		try{
			if(!fileExists[fileNumber]){
				files[fileNumber].createNewFile();
				fileExists[fileNumber] = true;
			}
			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public static void LogMessage(TimeslotComplete tsc, int fileNummer
			){
		try{
			if(!fileExists[fileNummer]){
				files[fileNummer].createNewFile();
				fileExists[fileNummer] = true;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the message to the given log file if that log is enabled
	 * @param message
	 * @param fileNumber
	 */
	public static void LogMessage(String message, int fileNumber){
		// Every entry is listed as false, so calls such as those from ContextManagerService write
		// nothing until an entry is set to true.
		if(enabledLogs[fileNumber]) {
			try {
				if(!fileExists[fileNumber]) {
					files[fileNumber].createNewFile();
					fileExists[fileNumber] = true;
				}
				Write(message, fileNumber);

			}catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void Write(String info, int fileNummer){
		try{
			// Append mode keeps earlier lines. Closing after each message leaves no file open in
			// out between calls.
			out = new PrintWriter(new FileWriter(files[fileNummer], true));	
			out.append(info + enter);
			out.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
