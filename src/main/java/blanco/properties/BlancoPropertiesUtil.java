/*
 * Static helpers for the properties parser: they build a bundle URI from a manifest and a path,
 * drain a stream into a byte array, list locale strings, and turn a key collected from a raw line
 * into the form java.util.Properties stores.
 */
package blanco.properties;

import blanco.properties.manifest.valueobject.BlancoPropertiesManifest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * properties 処理のユーティリティクラス。
 *
 */
public class BlancoPropertiesUtil {
	/**
	 * Properties ファイルのURIを取得する。
	 *
	 * Bundle-SymbolicName の ';' より前の部分とパスを '/' でつなぐ。Bundle-SymbolicName が無い場合はパスのみ。
	 *
	 * @param argManifest マニフェスト。
	 * @param argPath プラグイン内のパス。
	 * @return Properties ファイルのURI。
	 */
	public static String getBabelURI(final BlancoPropertiesManifest argManifest,
			final String argPath) {
		String symbolicName = argManifest.getBundleSymbolicName();
		// With no Bundle-SymbolicName the path alone is the URI, e.g. "p/q.properties".
		if (symbolicName == null) {
			return argPath;
		}
		// Directives after ';' are dropped and the rest is trimmed: "org.example.ui;
		// singleton:=true" with "plugin.properties" gives "org.example.ui/plugin.properties".
		final int indexSemicolon = symbolicName.indexOf(';');
		if (indexSemicolon >= 0) {
			symbolicName = symbolicName.substring(0, indexSemicolon);
		}
		return symbolicName.trim() + "/" + argPath;
	}

	/**
	 * ストリームの終わりまでのバイトを読み込む。ストリームは close しない。
	 *
	 * @param argInStream 入力ストリーム。
	 * @return 読み込んだバイト列。
	 */
	public static byte[] readBytes(final InputStream argInStream)
			throws IOException {
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		while (true) {
			final int length = argInStream.read(buf);
			// read returns -1 at end of stream; closing the stream stays with the caller.
			if (length < 0) {
				break;
			}
			outStream.write(buf, 0, length);
		}
		return outStream.toByteArray();
	}

	/**
	 * 利用可能なロケールの文字列一覧を取得する。
	 *
	 * @return "fr", "pt_BR" などのロケール文字列の配列。
	 */
	public static String[] getAvailableLocaleStrings() {
		final Locale[] locales = Locale.getAvailableLocales();
		final String[] result = new String[locales.length];
		for (int index = 0; index < locales.length; index++) {
			result[index] = locales[index].toString();
		}
		return result;
	}

	/**
	 * 行から集めたキーを、Properties が読み込むキーと同じ形にする。
	 *
	 * 前後の空白を取り除き、\\uXXXX をその文字に置き換える。
	 *
	 * @param argRawKey 行から集めたキー。
	 * @return 正規化されたキー。
	 */
	public static String normalizeKeyString(final String argRawKey) {
		final String key = argRawKey.trim();
		final StringBuffer strbufKey = new StringBuffer();
		int index = 0;
		while (index < key.length()) {
			if (key.startsWith("\\u", index)) {
				strbufKey.append((char) Integer.parseInt(
					key.substring(index + 2, index + 6), 16));
				index += 6;
			} else {
				strbufKey.append(key.charAt(index));
				index++;
			}
		}
		return strbufKey.toString();
	}
}
