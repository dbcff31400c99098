/*
 * Runnable sample subclass of the directory parser. For each properties bundle it prints a begin
 * line and writes every value upper-cased to the report writer. At the end it prints the replaced
 * flag, the manifest and the rewritten bytes. main reads the folder from the first argument; when
 * a second argument is given, it sets that as the target locale and enables locale processing
 * before calling parse.
 */
import blanco.properties.BlancoPropertiesDirectoryParser;
import blanco.properties.manifest.valueobject.BlancoPropertiesManifest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * BlancoPropertiesDirectoryParser の利用例。値を大文字にして書き出し、結果を表示する。
 *
 * java -cp target/classes example/PrintProperties.java &lt;folder&gt; [locale]
 */
public class PrintProperties extends BlancoPropertiesDirectoryParser {
	protected void beginProperties(
		final String bundleURI,
		final Properties argOriginalPropertiesReader,
		final String argTargetPropertiesNameWithPath,
		final BufferedWriter argReportWriter
		) {
		System.out.println("begin: " + bundleURI + " (" + argTargetPropertiesNameWithPath + ")");
	}

	protected boolean processPropertiesKey(
		final String bundleURI,
		final Properties argOriginalPropertiesReader,
		final String argKey,
		final BufferedWriter argReportWriter
		) throws IOException {
		final String value = argOriginalPropertiesReader.getProperty(argKey);
		final String upperValue = value.toUpperCase();
		argReportWriter.write(upperValue);
		argReportWriter.newLine();
		// Reports a change only when upper-casing alters the value: "Core" gives true, "ABC" gives
		// false.
		return upperValue.equals(value) == false;
	}

	protected void endProperties(
		final String bundleURI,
		final Properties originalPropertiesReader,
		final BlancoPropertiesManifest originalManifest,
		final byte[] argByteArray,
		final boolean isReplaced
		) {
		System.out.println("end: " + bundleURI + " replaced=" + isReplaced);
		System.out.println(originalManifest.toString());
		// The bytes are decoded with the platform default charset.
		System.out.print(new String(argByteArray));
	}

	public static void main(final String[] args) throws IOException {
		final PrintProperties parser = new PrintProperties();
		if (args.length > 1) {
			parser.setTargetLocale(args[1]);
			parser.setProcessTargetLocale(true);
		}
		parser.parse(new File(args[0]));
	}
}
