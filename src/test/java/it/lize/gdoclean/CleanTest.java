/*
 * Tests a program that rewrites curly quotes as LaTeX-style ASCII quotes: curly double quotes
 * become `` and '', curly single quotes become '. Some tests launch it as a child JVM in a
 * temporary folder, and others call the constructor, run(), cleanString or main directly. The
 * static flags isTest and overwrite are shared by all tests, so the test that changes them
 * restores them in a finally block.
 */
package it.lize.gdoclean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CleanTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Runs the same JVM and classpath with no arguments, using dir as the working directory. All
	 * output is read before waitFor, which stops the child from blocking on a full pipe. The exit
	 * code must be 0.
	 */
	private static String runJar(File dir) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "it.lize.gdoclean.Clean");
		pb.directory(dir).redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		return out;
	}

	@Test
	public void cleansEveryTexFileInTheFolder() throws Exception {
		File dir = tmp.getRoot();
		File a = write(dir, "a.tex", "\u201cHi\u201d, \u201cyou\u201d\nit\u2019s \u2018so\u2019");
		File b = write(dir, "b.tex", "\u201cb\u201d\n");
		File c = write(dir, "c.txt", "\u201cc\u201d\n");
		String out = runJar(dir);
		// The input had no final newline, but the cleaned file ends with one. The .txt file must
		// stay untouched.
		assertEquals("``Hi'', ``you''\nit's 'so'\n", read(a));
		assertEquals("``b''\n", read(b));
		assertEquals("\u201cc\u201d\n", read(c));
		// a.tex holds seven curly characters, yet the message reports 4, so the count is not one
		// per character.
		assertTrue(out, out.contains("- Replaced 4 chars in a.tex\n"));
		assertTrue(out, out.contains("- Replaced 2 chars in b.tex\n"));
	}

	@Test
	public void folderWithoutTexFilesIsLeftAlone() throws Exception {
		// With no .tex files present, the only output is the usage message and no file is created.
		assertEquals("give me some argument, bitch", runJar(tmp.getRoot()));
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void cleanStringCountsOnePerQuoteKind() {
		Clean app = new Clean(new String[] { "x", "y" });
		assertEquals("``a'' ``b'' ``c'' d'", app.cleanString("\u201ca\u201d \u201cb\u201d \u201cc\u201d d\u2019", 1));
		// After the call with 1, the replacements array reads {0, 3}.
		assertArrayEquals(new int[] { 0, 3 }, app.replacements);
	}

	@Test
	public void runCleansTheGivenFiles() throws Exception {
		File f = write(tmp.getRoot(), "given", "\u2018q\u2019");
		File unreadable = new File(tmp.getRoot(), "missing");
		// The missing path comes first, so processing must continue past it and must not create
		// it.
		new Clean(new String[] { unreadable.getPath(), f.getPath() }).run();
		assertEquals("'q'\n", read(f));
		assertFalse(unreadable.exists());
	}

	@Test
	public void testModeWritesOutFilesForTheSamples() throws Exception {
		String[] outputs = { "\\section{Quotes}\nShe said ``hello''.\n", "It's 'fine'.\n",
				"``One'', ``two'' and 'three' on one line.\n\\end{document}\n", "No quotes here.\n" };
		File[] samples = new File[4];
		String[] inputs = new String[4];
		for (int i = 0; i < 4; i++) {
			// Sample paths are relative to the working directory.
			samples[i] = new File("test/testinput" + (i + 1));
			inputs[i] = read(samples[i]);
		}
		Clean.isTest = true;
		// With overwrite off, the samples stay unchanged and results go to files with the "_out"
		// suffix.
		Clean.overwrite = false;
		try {
			Clean.main(new String[0]);
			for (int i = 0; i < 4; i++) {
				assertEquals(inputs[i], read(samples[i]));
				assertEquals(outputs[i], read(new File(samples[i].getPath() + "_out")));
			}
		} finally {
			Clean.isTest = false;
			Clean.overwrite = true;
			for (File sample : samples) {
				new File(sample.getPath() + "_out").delete();
			}
		}
	}

}
