/*
 * Exercises the directory parser end to end. Each test builds plugin folders and jars in a
 * temporary directory and runs a RecordingParser that upper-cases values and records what each
 * hook receives, keyed by bundle URI. The tests then assert on the URIs, plugin-relative paths,
 * rewritten text, replaced flags and manifests. Further tests cover locale filtering,
 * translator-note output on stdout and the two error paths for keys.
 */
package blanco.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blanco.properties.manifest.valueobject.BlancoPropertiesManifest;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BlancoPropertiesDirectoryParser のテスト。
 */
public class BlancoPropertiesDirectoryParserTest {
	@Rule
	public TemporaryFolder fTemp = new TemporaryFolder();

	/**
	 * 値を大文字にして書き、渡された内容を記録するパーサ。
	 */
	static class RecordingParser extends BlancoPropertiesDirectoryParser {
		/**
		 * These maps are keyed by bundle URI, so a second bundle with the same URI would overwrite
		 * the first.
		 */
		final Map<String, String> fPathByURI = new HashMap<String, String>();
		final Map<String, String> fTextByURI = new HashMap<String, String>();
		final Map<String, BlancoPropertiesManifest> fManifestByURI = new HashMap<String, BlancoPropertiesManifest>();
		final Map<String, Boolean> fReplacedByURI = new HashMap<String, Boolean>();
		/**
		 * Every key passed to processPropertiesKey, in call order, across all bundles.
		 */
		final List<String> fKeys = new ArrayList<String>();

		protected void beginProperties(final String bundleURI, final Properties argProps,
				final String argPath, final BufferedWriter argWriter) {
			fPathByURI.put(bundleURI, argPath);
		}

		protected boolean processPropertiesKey(final String bundleURI, final Properties argProps,
				final String argKey, final BufferedWriter argWriter) throws IOException {
			fKeys.add(argKey);
			final String value = argProps.getProperty(argKey);
			argWriter.write(value.toUpperCase());
			argWriter.newLine();
			return value.toUpperCase().equals(value) == false;
		}

		protected void endProperties(final String bundleURI, final Properties argProps,
				final BlancoPropertiesManifest argManifest, final byte[] argBytes,
				final boolean isReplaced) {
			// ISO-8859-1 maps each byte to one char, matching how write encodes the input, so
			// expected strings compare byte for byte.
			fTextByURI.put(bundleURI, new String(argBytes, StandardCharsets.ISO_8859_1));
			fManifestByURI.put(bundleURI, argManifest);
			fReplacedByURI.put(bundleURI, isReplaced);
		}
	}

	private void write(final File argFile, final String argText) throws IOException {
		write(argFile, argText.getBytes(StandardCharsets.ISO_8859_1));
	}

	private void write(final File argFile, final byte[] argBytes) throws IOException {
		// Creates nested parents such as sub/dir before the file is written.
		argFile.getParentFile().mkdirs();
		Files.write(argFile.toPath(), argBytes);
	}

	/**
	 * name と内容の組から jar を作る。symbolicName が null ならマニフェスト無し。
	 */
	private byte[] jar(final String argSymbolicName, final Object... argNameAndContent)
			throws IOException {
		// Arguments alternate entry name and content. Content is either a String or a byte array;
		// the byte array lets one jar be nested inside another.
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		final JarOutputStream jarOut;
		if (argSymbolicName == null) {
			jarOut = new JarOutputStream(outStream);
		} else {
			final Manifest manifest = new Manifest();
			manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			manifest.getMainAttributes().putValue("Bundle-SymbolicName", argSymbolicName);
			jarOut = new JarOutputStream(outStream, manifest);
		}
		for (int index = 0; index < argNameAndContent.length; index += 2) {
			jarOut.putNextEntry(new JarEntry((String) argNameAndContent[index]));
			final Object content = argNameAndContent[index + 1];
			jarOut.write(content instanceof byte[] ? (byte[]) content
				: ((String) content).getBytes(StandardCharsets.ISO_8859_1));
			jarOut.closeEntry();
		}
		// Closing writes the zip central directory; bytes taken before that would not form a
		// readable jar.
		jarOut.close();
		return outStream.toByteArray();
	}

	/**
	 * 標準出力を取り込みながら parse する。
	 */
	private String parseCapturingOut(final RecordingParser argParser, final File argDir)
			throws IOException {
		final PrintStream original = System.out;
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The finally restores the real stdout even when parse throws, as in the error-path test.
		System.setOut(new PrintStream(outStream, true));
		try {
			argParser.parse(argDir);
		} finally {
			System.setOut(original);
		}
		return outStream.toString();
	}

	@Test
	public void testExpandedPluginFolder() throws IOException {
		final File src = fTemp.newFolder("src");
		final File plugin = new File(src, "org.example.ui_1.0.0");
		write(new File(plugin, "META-INF/MANIFEST.MF"),
			"Manifest-Version: 1.0\nBundle-SymbolicName: org.example.ui; singleton:=true\n");
		write(new File(plugin, "plugin.properties"),
			"# comment\n\nname = x\nlong = first \\\n  second\nnokey\nmy\\ key=Spaced\na\\u0041=x\n");
		write(new File(plugin, "sub/dir/messages.properties"), "greeting=hello\n");
		write(new File(plugin, "readme.txt"), "text=x\n");

		final RecordingParser parser = new RecordingParser();
		parser.parse(src);

		assertEquals(2, parser.fTextByURI.size());
		final String text = parser.fTextByURI.get("org.example.ui/plugin.properties");
		// Only values change. "name = x" keeps its prefix "name =" and gets "X", and the continued
		// value "first second" becomes one line, "FIRST SECOND". Comments, the blank line and
		// "nokey" pass through unchanged.
		assertEquals("# comment\n\nname =X\nlong =FIRST SECOND\nnokey\nmy\\ key=SPACED\na\\u0041=X\n", text);
		assertEquals("/plugin.properties", parser.fPathByURI.get("org.example.ui/plugin.properties"));
		assertEquals("/sub/dir/messages.properties",
			parser.fPathByURI.get("org.example.ui/sub/dir/messages.properties"));
		assertTrue(parser.fKeys.contains("my key"));
		assertTrue(parser.fKeys.contains("aA"));
		assertEquals("greeting=HELLO\n",
			parser.fTextByURI.get("org.example.ui/sub/dir/messages.properties"));
		// The URI drops the directive after ';', but the manifest object keeps the full header
		// value.
		assertEquals("org.example.ui; singleton:=true",
			parser.fManifestByURI.get("org.example.ui/sub/dir/messages.properties").getBundleSymbolicName());
	}

	@Test
	public void testPluginJarWithNestedJar() throws IOException {
		final File src = fTemp.newFolder("src");
		// The outer jar carries a manifest; lib/inner.jar inside it has none.
		write(new File(src, "org.example.core_1.0.0.jar"), jar("org.example.core",
			"org/example/core/messages.properties", "title=Core\n",
			"lib/inner.jar", jar(null, "inner/more.properties", "code=ABC\n")));

		final RecordingParser parser = new RecordingParser();
		parser.parse(src);

		assertEquals("/org/example/core/messages.properties",
			parser.fPathByURI.get("org.example.core/org/example/core/messages.properties"));
		assertEquals("title=CORE\n",
			parser.fTextByURI.get("org.example.core/org/example/core/messages.properties"));
		// "Core" becomes "CORE", so replaced is true; "ABC" is already upper case, so its text is
		// unchanged and replaced is false.
		assertTrue(parser.fReplacedByURI.get("org.example.core/org/example/core/messages.properties"));
		assertEquals("code=ABC\n", parser.fTextByURI.get("org.example.core/inner/more.properties"));
		assertFalse(parser.fReplacedByURI.get("org.example.core/inner/more.properties"));
		// Properties found in the nested jar are reported with the outer jar's manifest and
		// symbolic name.
		assertEquals("org.example.core",
			parser.fManifestByURI.get("org.example.core/inner/more.properties").getBundleSymbolicName());
	}

	@Test
	public void testNoManifestGivesPathAlone() throws IOException {
		final File src = fTemp.newFolder("src");
		// Neither jar has a manifest, so each URI is the entry path alone, whether the jar sits
		// deep in a folder or at the top.
		write(new File(src, "plain/lib/x.jar"), jar(null, "p/q.properties", "k=v\n"));
		write(new File(src, "bare.jar"), jar(null, "r/s.properties", "k=v\n"));

		final RecordingParser parser = new RecordingParser();
		parser.parse(src);

		assertEquals("k=V\n", parser.fTextByURI.get("p/q.properties"));
		assertNull(parser.fManifestByURI.get("p/q.properties").getBundleSymbolicName());
		assertEquals("k=V\n", parser.fTextByURI.get("r/s.properties"));
	}

	@Test
	public void testLocales() throws IOException {
		final File src = fTemp.newFolder("src");
		write(new File(src, "p/m.properties"), "k=v\n");
		write(new File(src, "p/m_fr.properties"), "k=v\n");
		write(new File(src, "p/m_ja.properties"), "k=v\n");

		final RecordingParser parser = new RecordingParser();
		parser.parse(src);
		// Without a target locale only the base m.properties is processed.
		assertEquals(1, parser.fTextByURI.size());
		assertTrue(parser.fTextByURI.containsKey("m.properties"));

		final RecordingParser parserJa = new RecordingParser();
		parserJa.setTargetLocale("ja");
		parserJa.setProcessTargetLocale(true);
		parserJa.parse(src);
		// With "ja" targeted, the base file and m_ja.properties are processed but m_fr.properties
		// is not.
		assertEquals(2, parserJa.fTextByURI.size());
		assertTrue(parserJa.fTextByURI.containsKey("m_ja.properties"));
	}

	@Test
	public void testNoteToTranslators() throws IOException {
		final File src = fTemp.newFolder("src");
		write(new File(src, "p/m.properties"),
			"# NOTE TO TRANSLATORS: keep\n# do not translate\nk=v\n");

		final String out = parseCapturingOut(new RecordingParser(), src);
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
		// occurrences exactly; the note is expected once.
		assertEquals(out, 1, out.split("properties: to translator:", -1).length - 1);

		final RecordingParser parserQuiet = new RecordingParser();
		parserQuiet.setReportNoteToTranslators(false);
		// With reporting off nothing at all is printed.
		assertEquals("", parseCapturingOut(parserQuiet, src));
	}

	@Test
	public void testErrorPaths() throws IOException {
		final File srcOther = fTemp.newFolder("other");
		// java.util.Properties ends the key at the first ':', reading key "k" with value "v=x".
		// The key taken from the line is therefore not found, and parse is expected to abort with
		// MBPRP003.
		write(new File(srcOther, "p/m.properties"), "k:v=x\n");
		try {
			parseCapturingOut(new RecordingParser(), srcOther);
			fail("k:v is not the key that Properties reads");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("MBPRP003"));
		}

		final File srcEmpty = fTemp.newFolder("empty");
		// An empty key is expected to be reported as MBPRP004 and written as "=" without its
		// value, while the next line is still processed.
		write(new File(srcEmpty, "p/m.properties"), "=v\nk=v\n");
		final RecordingParser parser = new RecordingParser();
		final String out = parseCapturingOut(parser, srcEmpty);
		assertTrue(out, out.contains("MBPRP004"));
		assertEquals("=\nk=V\n", parser.fTextByURI.get("m.properties"));
	}
}
