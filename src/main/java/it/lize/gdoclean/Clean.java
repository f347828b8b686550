/*
 * Rewrites files in place, turning typographic double and single quotes into LaTeX quote marks.
 * main collects the .tex files of the working directory, or of the test folder when isTest is set,
 * and passes them to a Clean instance. run sends each file's lines through cleanString, writes the
 * result back, then prints the per-file counts kept in replacements, which is indexed like
 * fileList.
 */
package it.lize.gdoclean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Clean {

	public String[] fileList;
	/**
	 * One counter per fileList entry at the same index, raised by cleanString.
	 */
	public int[] replacements;

	// Typographic quotes and the LaTeX quote marks that replace them
	private String[] oldChars = { "\u201c", "\u201d", "\u2018", "\u2019" };
	private String[] newChars = { "``", "''", "'", "'" };

	public static boolean isTest = false;
	// When false, cleaned output goes to a "<name>_out" file instead
	public static boolean overwrite = true;

	public static void main(String[] fileList) {

		// The command-line arguments are discarded; the list always comes from the directory scan,
		// or from the fixed test paths below.
		fileList = listFilesInCurrentDirectory(".tex");

		if (isTest) {
			fileList = new String[4];
			fileList[0] = "test/testinput1";
			fileList[1] = "test/testinput2";
			fileList[2] = "test/testinput3";
			fileList[3] = "test/testinput4";
		}

		Clean app = new Clean(fileList);
		app.run();

	}

	public Clean(String[] fileList) {
		// With an empty list both fields stay null, so run returns at once.
		if (fileList.length > 0) {
			this.fileList = fileList;
			this.replacements = new int[fileList.length];
		} else {
			System.out.print("give me some argument, bitch");
		}

	}

	public void run() {
		if (fileList == null) {
			return;
		}

		for (int i = 0; i < fileList.length; i++) {
			String fileName = fileList[i];
			try {
				// The whole file is read before writing, so the same path can be overwritten; a
				// failed read skips that file's write.
				String newContent = replaceContent(fileName, i);
				writeOnFile(newContent, fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		for (int l = 0; l < replacements.length; l++) {
			System.out.println("- Replaced " + replacements[l] + " chars in "
					+ fileList[l]);
		}
	}

	public String replaceContent(String fileName, int fileIndex)
			throws IOException {

		String toReturn = "";

		try {

			FileInputStream fstream = new FileInputStream(fileName);
			DataInputStream in = new DataInputStream(fstream);
			// No charset is given, so the platform default decodes the quote characters.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			while ((strLine = br.readLine()) != null) {
				// Every line, the last included, gets a trailing newline.
				toReturn += cleanString(strLine, fileIndex) + "\n";
			}

			in.close();

			return toReturn;
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			throw e;
		}
	}

	public String cleanString(String input, int fileIndex) {

		String toReturn = input;

		for (int j = 0; j < oldChars.length; j++) {

			String oldChar = oldChars[j];
			String newChar = newChars[j];

			// This counts quote kinds per line, not occurrences: a line with two left and one
			// right double quote adds 2.
			if (input.contains(oldChar)) {
				toReturn = toReturn.replaceAll(oldChar, newChar);
				this.replacements[fileIndex]++;
			}
		}

		return toReturn;
	}

	public void writeOnFile(String what, String where) {

		// For example, a.tex is then written to a.tex_out.
		if (!overwrite) {
			where = where + "_out";
		}

		try {

			FileWriter fstream = new FileWriter(where);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(what);
			out.close();

		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}

	public static String[] listFilesInCurrentDirectory(String suffix) {

		ArrayList<String> tempList = new ArrayList<String>();

		String path = ".";

		if (isTest) {
			path = "test/";
		}

		File folder = new File(path);
		File[] listOfFiles = folder.listFiles();

		for (int i = 0; i < listOfFiles.length; i++) {

			if (listOfFiles[i].isFile()) {

				String tempName = listOfFiles[i].getName();
				if (tempName.endsWith(suffix)) {
					tempList.add(tempName);
				}

			}
		}

		String[] toReturn = new String[tempList.size()];

		for (int i = 0; i < tempList.size(); i++) {
			if (isTest) {
				// getName gives bare names, so the folder prefix is added back for the paths to
				// resolve.
				toReturn[i] = "test/" + tempList.get(i);
			} else {
				toReturn[i] = tempList.get(i);
			}
		}

		return toReturn;
	}

}
