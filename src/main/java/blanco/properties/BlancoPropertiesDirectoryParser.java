package blanco.properties;

import blanco.properties.manifest.BlancoPropertiesManifestReader;
import blanco.properties.manifest.valueobject.BlancoPropertiesManifest;
import blanco.properties.message.BlancoPropertiesMessage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * 設定されたディレクトリから *.jar ファイルおよび展開済みディレクトリを取得し、properties 処理を行うabstract class。
 *
 */
public abstract class BlancoPropertiesDirectoryParser {
	/**
	 * メッセージクラス。
	 */
	protected final BlancoPropertiesMessage fMsg =
		new BlancoPropertiesMessage();

	/**
	 * 処理対象ディレクトリ。
	 */
	protected File fSourceDir = null;

	/**
	 * 既知の言語コード文字列一覧。
	 */
	protected String[] fKnownLocale = null;

	/**
	 * ターゲットとなる言語(代表値)。
	 */
	protected String fTargetLocale = "ja";

	/**
	 * fTargetLocale のファイルを処理対象とするかの setter。
	 *
	 * @param argIsProcessTargetLocale true の場合に、fTargetLocale のファイルを処理対象とする。
	 */
	public void setProcessTargetLocale(final boolean argIsProcessTargetLocale) {
		this.fIsProcessTargetLocale = argIsProcessTargetLocale;
	}

	/**
	 * ターゲットとなる言語(fTargetLocale と *_&lt;lang&gt;.properties)を処理対象とするかの flag。
	 * @see fKnownLocale
	 */
	protected boolean fIsProcessTargetLocale = false;

	/**
	 * ターゲットとなる言語のsetter。
	 *
	 * @param arg ターゲットとなる言語の lang コード。
	 */
	public void setTargetLocale(final String arg) {
		this.fTargetLocale = arg;
	}

	/**
	 * Properties内の注目コメントごとの報告(コンソール表示)の flag。
	 *
	 * @see fReportNoteToTranslatorsResultURI
	 */
	protected boolean fIsReportNoteToTranslators = true;

	/**
	 * Properties内の注目コメントごとの報告(コンソール表示)の flag の setter。
	 *
	 * @param argReportNoteToTranslators Properties内の注目コメントごとに報告する場合に true。
	 */
	public void setReportNoteToTranslators(final boolean argReportNoteToTranslators) {
		this.fIsReportNoteToTranslators = argReportNoteToTranslators;
	}

	/**
	 * "note to translator" など、翻訳者注意コメントが含まれる Properties となっているURI。
	 *
	 * key も value もURIの文字列。
	 */
	protected Map<String, String> fReportNoteToTranslatorsResultURI = new HashMap<String, String>();

	/**
	 * Properties の begin を宣言する。
	 *
	 * @param bundleURI Properties ファイルのURI。
	 * @param argOriginalPropertiesReader 読み込まれた元の Properties。
	 * @param argTargetPropertiesNameWithPath 処理対象の Properties の(Jar内などでの)ロケーションのディレクトリ名+ファイル名。
	 * @param argReportWriter レポートwriter。
	 */
	protected abstract void beginProperties(
		final String bundleURI,
		Properties argOriginalPropertiesReader,
		String argTargetPropertiesNameWithPath,
		final BufferedWriter argReportWriter
		) throws IOException;

	/**
	 * Properties の intermediate を宣言する。
	 *
	 * @param bundleURI Properties ファイルのURI。
	 * @param argKey ターゲットとなるProperties の property key。
	 * @param argReportWriter レポートwriter。
	 * @return 置換が行われた場合に true。
	 */
	protected abstract boolean processPropertiesKey(
		String bundleURI,
		Properties argOriginalPropertiesReader,
		String argKey,
		final BufferedWriter argReportWriter
		) throws IOException;

	/**
	 * Properties の end を宣言し、出力ファイル内容を受け取る。
	 *
	 * @param argByteArray patch処理後の リソースバイナリが指定される。
	 * @param	isReplaced	処理対象のfileにpatchが適用されたら、trueが指定される。
	 */
	protected abstract void endProperties(
		final String		bundleURI,
		Properties		originalPropertiesReader,
		final BlancoPropertiesManifest	originalManifest,
		final byte[]			argByteArray,
		final boolean		isReplaced
		) throws IOException;

	/**
	 * Entry point. Direct subdirectories are handled as expanded plugins and direct *.jar files as
	 * plugin jars; other files are ignored. An IllegalArgumentException from a missing key ends
	 * the whole run.
	 */
	public void parse(final File fileSourceDir) throws IOException, IllegalArgumentException {
		fSourceDir = fileSourceDir;

		// List of files / directories
		File[] files = fSourceDir.listFiles();

		// listFiles returns null when the path is not a readable directory; nothing is processed
		// then.
		if (files != null) {
			for (int index = 0; index < files.length; index++) {
				// Get filename of file or directory
				if (files[index].isDirectory()) {
					// expanded plugin directory
					processPluginExpandedDir(files[index].getName(), "");
				} else if (
					files[index].getName().endsWith(".jar")) {
					// prepared jar file for plugin
					processPluginJarFile(files[index].getName());
				}
			}
		}

	}

	/**
	 * Opens a plugin jar found directly under the source directory; the manifest is read from the
	 * same file that is then scanned for properties entries.
	 */
	private void processPluginJarFile(final String targetPluginFullPlusJar) throws IOException {
		// obtain manifest file from plugin jar
		final BlancoPropertiesManifestReader manifestReader =
			new BlancoPropertiesManifestReader();
		final BlancoPropertiesManifest manifest = manifestReader.readPluginJar(
			new File(fSourceDir.getAbsolutePath() + "/" + targetPluginFullPlusJar)
			);

		// for properties file under this jar...
		String actualTargetPluginFull = targetPluginFullPlusJar;
		if(actualTargetPluginFull.endsWith(".jar")) {
			// jar file
			actualTargetPluginFull = actualTargetPluginFull.substring(0, actualTargetPluginFull.length() -".jar".length());

			InputStream inStream =
				new BufferedInputStream(new FileInputStream(
					fSourceDir.getAbsolutePath() + "/" + actualTargetPluginFull + ".jar"
					));
			try {
				processJarFileInternal(manifest, inStream);
			} finally {
				inStream.close();
			}
		}
		else {
			throw new IllegalArgumentException(
				fMsg.getMbpri001(targetPluginFullPlusJar)
				);
		}
	}

	private void processPluginExpandedDir(
		final String targetPluginFullPlus,
		final String subdir
		) throws IOException {
		// obtain manifest file from plugin directory
		final BlancoPropertiesManifestReader manifestReader =
			new BlancoPropertiesManifestReader();
		// Each recursive call reads the plugin root's manifest again, so every file below the root
		// shares that manifest.
		final BlancoPropertiesManifest manifest = manifestReader.readPluginDirectory(
			new File(fSourceDir.getAbsolutePath() + "/" + targetPluginFullPlus)
			);

		// List of files / directories in plugin root or its sub directory
		File[] files = new File(
			fSourceDir.getAbsolutePath() + "/" + targetPluginFullPlus
			 + (subdir.length() == 0 ? "" : "/" + subdir)).listFiles();
		if (files != null) {
			for (int index = 0; index < files.length; index++) {
				// Get filename of file or directory
				if (files[index].isDirectory()) {
					if(
						files[index].getName().equals(".")
						|| files[index].getName().equals("..")
						) {
						// ignore
					}
					else {
						// dive into sub directory recursively.
						final String subDirName = subdir + "/" + files[index].getName();
						processPluginExpandedDir(targetPluginFullPlus, subDirName);
					}
				}
				else if (
					files[index].getName().endsWith(".jar")
					) {
					// embedded jar
					InputStream inStream =
						new BufferedInputStream(new FileInputStream(
							fSourceDir.getAbsolutePath()
							 + "/" + targetPluginFullPlus + (subdir.length() == 0 ? "" : "/" + subdir) + "/"
							 + files[index].getName()));
					try {
						processJarFileInternal(manifest, inStream);
					} finally {
						inStream.close();
					}
				}
				else if (checkFilenameForTarget(files[index].getName()) == true) {
					// target properties file in normal file;
					final InputStream inStream = new BufferedInputStream(
						new FileInputStream(files[index]));

					try {
						// path relative to the plugin root
						File directory = new File(fSourceDir.getAbsolutePath() + "/" + targetPluginFullPlus);
						final String wrkBase = directory.getCanonicalPath();
						// The +1 drops the separator after the root, e.g. root "/src/p" and file
						// "/src/p/a/m.properties" give "a/m.properties".
						final String strPropertyFilePath =
							files[index].getCanonicalPath().substring(wrkBase.length() + 1);

						processPropertiesFile(
							manifest,
							BlancoPropertiesUtil.getBabelURI(
								manifest,
								strPropertyFilePath),
							inStream,
							subdir + "/" + files[index].getName());
					} finally {
						inStream.close();
					}
				}
			}
		}
	}

	/**
	 * Returns true if any properties entry, including those inside nested jars, reported a
	 * replacement.
	 */
	private boolean processJarFileInternal(
		final BlancoPropertiesManifest manifest,
		final InputStream inStreamJarTarget
		)  throws IOException {
		boolean isReplaced = false;
		final JarInputStream jarInStream = new JarInputStream(
			new BufferedInputStream(inStreamJarTarget));
		while(true) {
			final JarEntry entry = jarInStream.getNextJarEntry();
			if (entry == null) {
				break;
			} else {
				if(entry.isDirectory()) {
					// ignore
				} else if (
					entry.getName().endsWith(".jar")
				) {
					// dive into embedded jar
					if (processJarFileInternal(manifest, jarInStream)) {
						isReplaced = true;
					}
				}
				else if (
					checkFilenameForTarget(entry.getName()) == true) {
					if (
						processPropertiesFile(
							manifest,
							BlancoPropertiesUtil.getBabelURI(
								manifest,
								entry.getName()),
							jarInStream,
							"/" + entry.getName())
						) {
						isReplaced = true;
					}
				}
				// Advances past whatever the handlers left unread in this entry.
				jarInStream.closeEntry();
			}
		}
		return isReplaced;
	}

	private boolean processPropertiesFile(
		final BlancoPropertiesManifest manifest,
		final String bundleURI,
		final InputStream jarInStream,
		final String argTargetPropertiesNameWithPath)
		throws IOException {
		// The bytes are read once and parsed twice: as Properties for value lookup, and line by
		// line to rebuild the text.
		final byte[] bytesProperties = BlancoPropertiesUtil.readBytes(
			jarInStream);

		Properties props = new Properties();
		// Properties.load(InputStream) decodes as ISO 8859-1, while the reader below uses the
		// platform default charset.
		props.load(new ByteArrayInputStream(bytesProperties));

		final BufferedReader reader = new BufferedReader(
			new InputStreamReader(
				new ByteArrayInputStream(bytesProperties)));

		return parseProperties(
			bundleURI,
			props,
			manifest,
			reader,
			argTargetPropertiesNameWithPath);
	}

	/**
	 * 特定ファイル名の場合、処理対象とするか。
	 */
	private boolean checkFilenameForTarget(final String argFilename) {
		// Base bundles (no known locale suffix) are targets. Example with fTargetLocale "ja":
		// "m.properties" is accepted, "m_fr.properties" is rejected when "fr" is known, and
		// "m_ja.properties" is accepted only when fIsProcessTargetLocale is set.
		if (argFilename.endsWith(".properties") == false) {
			return  false;
		}
		// Filled once per instance on first use.
		if (fKnownLocale == null) {
			// Get ISO language codes list
			fKnownLocale = BlancoPropertiesUtil.getAvailableLocaleStrings();
		}
		// Checked before the known-locale loop, which would otherwise reject this suffix.
		if (fIsProcessTargetLocale == true) {
			if (
				argFilename.endsWith(
					"_" + fTargetLocale + ".properties")
				) {
				return true;
			}
		}

		for (int index = 0; index < fKnownLocale.length; index++) {
			if (
				argFilename.endsWith(
					"_" + fKnownLocale[index] + ".properties")
				) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Properties を1行ずつ処理し、置換が行われたかを返す。
	 *
	 */
	private boolean parseProperties(
		final String bundleURI,
		final Properties props,
		final BlancoPropertiesManifest manifest,
		BufferedReader reader,
		final String argTargetPropertiesNameWithPath) throws IOException {
		boolean isReplaced = false;
		// The rebuilt file is kept in memory and handed to endProperties as bytes.
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		final BufferedWriter writer = new BufferedWriter(
			new OutputStreamWriter(outStream));
		// comment part
		this.beginProperties(bundleURI, props, argTargetPropertiesNameWithPath, writer);

		nextLine:
		while(true) {
			final String line = reader.readLine();
			if (line == null) {
				break;
			}
			// comment line.
			if(
				line.trim().startsWith("#")
				||
				line.trim().startsWith("!")) {
				// copy comment line
				writer.write(line);
				writer.newLine();
				// Matching is case-insensitive; each bundleURI is printed at most once, the map
				// serving as a set.
				if (fIsReportNoteToTranslators == true) {
					if (
						(line.toLowerCase().indexOf("note to translator") >= 0)
						|| (line.toLowerCase().indexOf("do not translate") >= 0)
					) {
						if (fReportNoteToTranslatorsResultURI.get(bundleURI) == null) {
							fReportNoteToTranslatorsResultURI.put(bundleURI, bundleURI);
							System.out.println("properties: to translator: uri["
								+ bundleURI + "], [" + line + "]");
						}
					}
				}
				continue;
			}
			if (line.trim().length() == 0) {
				// copy empty line
				writer.write(line);
				writer.newLine();
				continue;
			} else {
				// process one property key.
				final StringBuffer strbufKey = new StringBuffer();
				StringReader readerLine = new StringReader(line);
				boolean isEscapeStarted = false;
				boolean isValueStarted  = false;
				while(true) {
					// to get key of each property entry
					int iRead = readerLine.read();
					// The key characters have already been copied, so a line without '=' is kept
					// as is and never looked up; only '=' ends a key.
					if (iRead < 0) {
						// no '=' separator in this line: skip the line
						writer.newLine();
						continue nextLine;
					} else if (iRead == '\\') {
						// escape character
						iRead = readerLine.read();
						// A trailing backslash ends the key scan and the key read so far is still
						// looked up.
						if (iRead < 0) {
							// wrong case (remained escape codeが存在..)
							// 読み飛ばし...
							System.out.println(fMsg.getMbprp001(bundleURI, line));
							break;
						} else {
							switch(iRead) {
							case 'n':
								strbufKey.append('\n');
								break;
							case 'u':
								strbufKey.append("\\u");
								break;
							default:
								strbufKey.append((char)iRead);
								break;
							}
							writer.write('\\');
						}
					} else if (iRead == '=') {
						// separator (key and value)
						writer.write(iRead);
						break;
					} else {
						strbufKey.append((char)iRead);
					}
					writer.write(iRead);
				}

				// Value characters are never written; the output holds only the key and "=", and
				// the value comes from processPropertiesKey.
				while(true) {
					// to get value of each property entry
					int iRead = readerLine.read();
					if (iRead < 0) {
						if (isEscapeStarted == true) {
							// continue to next line;
							// clear isEscapeStarted...
							final String line2 = reader.readLine();
							if (line2 != null) {
								isEscapeStarted = false;
								readerLine = new StringReader(line2);
								continue;
							}
						}
						break;
					}
					else if (
						isValueStarted == false
						&& iRead == ' '
						) {
						// do nothing for spaces within key and value separator...
						continue;
					}
					isValueStarted = true;
					// Backslashes toggle, so "a=x\" continues on the next line while "a=x\\" does
					// not.
					if (iRead == '\\') {
						if (isEscapeStarted == false) {
							isEscapeStarted = true;
						} else {
							isEscapeStarted = false;
						}
					} else {
						if (isEscapeStarted == true) {
							isEscapeStarted = false;
						} else {
							// value characters are discarded
						}
					}
				}
				readerLine.close();
				readerLine = null;
				// to process one line
				{
					final String strKey = BlancoPropertiesUtil.normalizeKeyString(strbufKey.toString());
					// bail out to empty keys.
					if (strKey.trim().length() == 0) {
						System.out.println(fMsg.getMbprp004(strKey, strbufKey.toString()));
						// ignore this line
						writer.newLine();
						continue;
					}

					// lookup using key.
					String inputValue = (String) props.get(strKey);
					if (inputValue == null) {
						// key not found in the loaded properties: dump them and fail
						System.out.println(fMsg.getMbprp002(bundleURI, strKey, strbufKey.toString()));
						for (Iterator<Map.Entry<Object, Object>> ite = props.entrySet().iterator(); ite.hasNext();) {
							System.out.println("  " + ite.next());
						}
						// Propagates out of parse and ends the whole run.
						throw new IllegalArgumentException(
							fMsg.getMbprp003(bundleURI, strKey));
					}
					// patch replacement. write properties key.
					if(
						this.processPropertiesKey(
							bundleURI,
							props,
							strKey,
							writer
						)) {
					 	isReplaced = true;
					}
				}
				continue;
			}
		}
		// Closing flushes the writer; toByteArray before this would miss buffered text.
		writer.close();
		this.endProperties(
			bundleURI, props, manifest, outStream.toByteArray(), isReplaced
			);
		// True if at least one processPropertiesKey call reported a replacement.
		return isReplaced;
	}

}
