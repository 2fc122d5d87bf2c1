/*
 * Stores broker learning data in a text file named after the player count and keeps master.dat as
 * a mirror of the latest save. The file has three sections separated by "<>": population rows
 * (fields split by ",", rows by ";"), comma-separated peak probabilities, and a raw opening-tariff
 * string. The constructor makes sure the player file exists before any read. The three readers
 * each parse one section, and saveToFile writes all three to both files.
 */
package org.brirolor.samplebroker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileAccess {

	int players;
	String file;

	FileAccess(int playerCount, String masterData) {
		players = playerCount;
		// With 4 players the file is "4.dat".
		file = players + ".dat";

		File f = new File(file);

		// A new player file is seeded from master.dat, and master.dat is first created from
		// masterData if it is absent too.
		if (!f.exists()) {
			try {
				f.createNewFile();
				File fMaster = new File("master.dat");
				if (!fMaster.exists()) {
					fMaster.createNewFile();
					Files.write(fMaster.toPath(), masterData.getBytes());
				}

				byte[] bytes = Files.readAllBytes(fMaster.toPath());
				Files.write(f.toPath(), bytes);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public double[][] returnPopulation() {

		// Fixed at 100 rows of 6 fields; rows and fields missing from the file stay 0.0, and an
		// empty file returns all zeros.
		double[][] population = new double[100][6];
		try {
			File f = new File(file);
			byte[] bytes = Files.readAllBytes(f.toPath());
			String fContent = new String(bytes, "UTF-8");
			if (fContent.length() == 0) {
				return population;
			}
			String[] mainDel = fContent.split("<>");

			String[] prePop = mainDel[0].split(";");

			for (int i = 0; i < prePop.length; i++) {
				String[] inPop = prePop[i].split(",");

				for (int k = 0; k < inPop.length; k++) {
					population[i][k] = Double.parseDouble(inPop[k]);
				}
			}
		} catch (IOException e) {
			System.out.println("Error in FileAccess");
			e.printStackTrace();
		}
		return population;
	}

	public double[] returnPeakProbabilities() {
		double[] peakProbabilities = new double[100];
		try {
			File f = new File(file);
			byte[] bytes = Files.readAllBytes(f.toPath());
			String fContent = new String(bytes, "UTF-8");
			if (fContent.length() == 0) {

				return peakProbabilities;
			}
			String[] mainDel = fContent.split("<>");
			// Section 1 holds up to 100 values; an empty file returns all zeros.
			String[] prePop = mainDel[1].split(",");
			for (int i = 0; i < prePop.length; i++) {
				peakProbabilities[i] = Double.parseDouble(prePop[i]);
			}

		} catch (IOException e) {
			System.out.println("Error in FileAccess");
			e.printStackTrace();
		}
		return peakProbabilities;
	}

	public String returnOpeningTariffs() {

		String openings = "";

		try {
			File fMedium = new File(file);
			byte[] bytes = Files.readAllBytes(fMedium.toPath());
			String fContent = new String(bytes, "UTF-8");
			if (fContent.length() == 0) {
				return "";
			}
			// The limit of -1 keeps trailing empty strings, so an empty tariff section at the end
			// of the file still yields index 2.
			String[] mainDel = fContent.split("<>", -1);
			openings = mainDel[2];
		} catch (IOException e) {
			System.out.println("Error in FileAccess");
			e.printStackTrace();
		}
		return openings;
	}

	public void printPopulation(double[][] pp) {

		for (int i = 0; i < pp.length; i++) {
			System.out.print("Individual " + i + ": ");
			for (int k = 0; k < pp[i].length; k++) {
				System.out.print("|" + pp[i][k] + "|");
			}
			System.out.println(" ");
		}
	}

	public void printPeakProbabilities(double[] pp) {

		System.out.print("Peak probabilities: ");
		for (int i = 0; i < pp.length; i++) {
			System.out.print("|" + pp[i] + "|");
		}
		System.out.println(" ");
	}

	public void printOpeningTariffs(String s) {
		System.out.println("Opening tariffs: " + s);
	}

	public double[][] addToList(double[][] pp, double[] in) {
		// last one is the ranks

		double[][] copy = new double[pp.length][in.length];
		// Works on the rank in the last column, higher ranks first: rows ranked above in keep
		// their index, later rows move down one, in is put between them, and pp's last row is not
		// copied.
		for (int i = 0; i < pp.length - 1; i++) {
			if ((i == pp.length - 2) && pp[i][in.length - 1] <= in[in.length - 1]
					&& pp[i][in.length - 2] > in[in.length - 1]) {
				copy[i + 1] = in.clone();
			} else if (i == 0 && pp[i][in.length - 1] <= in[in.length - 1]) {
				copy[i] = in.clone();
				copy[i + 1] = pp[i].clone();
			} else if (pp[i][in.length - 1] >= in[in.length - 1] && pp[i + 1][in.length - 1] <= in[in.length - 1]) {
				copy[i] = pp[i].clone();
				copy[i + 1] = in.clone();
			} else if (pp[i][in.length - 1] > in[in.length - 1]) {
				copy[i] = pp[i].clone();
			} else {
				copy[i + 1] = pp[i].clone();
			}
		}
		return copy;

	}

	public void saveToFile(double[][] pp, double[] peak, String tariffs) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pp.length; i++) {
			sb.append(pp[i][0]).append(",").append(pp[i][1]).append(",").append(pp[i][2]).append(",").append(pp[i][3])
					.append(",").append(pp[i][4]).append(",").append(pp[i][5]).append(";");
		}
		sb.append("<>");

		// Writes every value but the last with a trailing comma, so peak must hold at least one
		// value.
		for (int i = 0; i < peak.length - 1; i++) {
			sb.append(peak[i]).append(",");
		}
		sb.append(peak[peak.length - 1]);
		sb.append("<>");

		// long tariff lists are cut after the first comma past position 5000
		if (tariffs.length() <= 6000) {
			sb.append(tariffs);
		} else {
			// Searches only characters 5000 to 5199; a comma at 5010 gives 10, plus 5001 keeps
			// 5011 characters including that comma. If no comma is found, -1 becomes 5000 and
			// exactly 5000 characters are kept.
			int indexOf = tariffs.substring(5000, 5200).indexOf(",");
			indexOf += 5001;
			sb.append(tariffs.substring(0, indexOf));
		}

		String content = sb.toString();

		try {
			byte[] bytes = content.getBytes();
			File fMedium = new File(file);
			File fMaster = new File("master.dat");
			// The same bytes go to the player file and to master.dat, so the next new player count
			// is seeded from this save.
			Files.write(fMedium.toPath(), bytes);
			Files.write(fMaster.toPath(), bytes);
		} catch (IOException e) {
			System.out.println("Error in FileAccess");
			e.printStackTrace();
		}
	}
}
