package blanco.properties.message;

import java.text.MessageFormat;

/**
 * properties 処理で利用するメッセージを組み立てるクラス。
 *
 */
public class BlancoPropertiesMessage {
	/**
	 * MBPRI001: 指定されたファイルが jar ファイルではない。
	 *
	 * @param argFile ファイル名。
	 * @return メッセージ。
	 */
	public String getMbpri001(final String argFile) {
		// MessageFormat treats a single quote as an escape and braces as placeholders, so an
		// apostrophe added to any of these patterns must be doubled.
		return MessageFormat.format(
			"[MBPRI001] 指定されたファイル [{0}] は jar ファイルではありません。",
			argFile);
	}

	/**
	 * MBPRP001: キーが行末のエスケープ文字で終わっている。
	 *
	 * @param argBundleURI Properties ファイルのURI。
	 * @param argLine 読み込んだ行。
	 * @return メッセージ。
	 */
	public String getMbprp001(final String argBundleURI, final String argLine) {
		return MessageFormat.format(
			"[MBPRP001] [{0}] の行 [{1}] は、キーが行末のエスケープ文字で終わっています。",
			argBundleURI, argLine);
	}

	/**
	 * MBPRP002: キーが読み込まれた Properties に存在しない。
	 *
	 * @param argBundleURI Properties ファイルのURI。
	 * @param argKey キー。
	 * @param argRawKey 行から読み込んだままのキー。
	 * @return メッセージ。
	 */
	public String getMbprp002(final String argBundleURI, final String argKey,
			final String argRawKey) {
		return MessageFormat.format(
			"[MBPRP002] [{0}] のキー [{1}] (行の記述: [{2}]) は読み込まれた Properties に存在しません。読み込まれた Properties を以下に示します。",
			argBundleURI, argKey, argRawKey);
	}

	/**
	 * MBPRP003: キーが存在しないために送出する例外のメッセージ。
	 *
	 * @param argBundleURI Properties ファイルのURI。
	 * @param argKey キー。
	 * @return メッセージ。
	 */
	public String getMbprp003(final String argBundleURI, final String argKey) {
		// The tests find this message by its "MBPRP003" code in the exception text, and find the
		// skipped-key message by "MBPRP004" in standard output, so the bracketed codes must stay.
		return MessageFormat.format(
			"[MBPRP003] [{0}] のキー [{1}] が Properties に存在しないため、処理を中断します。",
			argBundleURI, argKey);
	}

	/**
	 * MBPRP004: キーが空のため、その行を読み飛ばす。
	 *
	 * @param argKey キー。
	 * @param argRawKey 行から読み込んだままのキー。
	 * @return メッセージ。
	 */
	public String getMbprp004(final String argKey, final String argRawKey) {
		return MessageFormat.format(
			"[MBPRP004] キー [{0}] (行の記述: [{1}]) が空のため、この行を読み飛ばします。",
			argKey, argRawKey);
	}
}
