/*
 * Reads the main bundle headers of a plugin's manifest into a BlancoPropertiesManifest, either
 * from inside a jar or from META-INF/MANIFEST.MF under an expanded directory. Both entry points
 * close what they open in finally blocks and hand the parsed Manifest to toBlancoManifest. A
 * missing manifest therefore yields an object with every field unset rather than an exception.
 */
package blanco.properties.manifest;

import blanco.properties.manifest.valueobject.BlancoPropertiesManifest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * プラグインの MANIFEST.MF を読み込むクラス。
 *
 */
public class BlancoPropertiesManifestReader {
	/**
	 * プラグイン jar ファイルのマニフェストを読み込む。
	 *
	 * @param argJarFile プラグイン jar ファイル。
	 * @return マニフェスト。マニフェストが無い場合は初期状態のもの。
	 */
	public BlancoPropertiesManifest readPluginJar(final File argJarFile)
			throws IOException {
		final JarFile jarFile = new JarFile(argJarFile);
		try {
			// getManifest returns null for a jar without a manifest; toBlancoManifest turns that
			// into an empty result.
			return toBlancoManifest(jarFile.getManifest());
		} finally {
			jarFile.close();
		}
	}

	/**
	 * 展開済みプラグインディレクトリの META-INF/MANIFEST.MF を読み込む。
	 *
	 * @param argPluginDir 展開済みプラグインディレクトリ。
	 * @return マニフェスト。マニフェストが無い場合は初期状態のもの。
	 */
	public BlancoPropertiesManifest readPluginDirectory(final File argPluginDir)
			throws IOException {
		final File fileManifest = new File(argPluginDir, JarFile.MANIFEST_NAME);
		// A missing manifest, or a directory at that path, is not an error here.
		if (fileManifest.isFile() == false) {
			return new BlancoPropertiesManifest();
		}
		final InputStream inStream = new BufferedInputStream(
			new FileInputStream(fileManifest));
		try {
			return toBlancoManifest(new Manifest(inStream));
		} finally {
			inStream.close();
		}
	}

	/**
	 * マニフェストのメイン属性を BlancoPropertiesManifest にコピーする。
	 */
	private BlancoPropertiesManifest toBlancoManifest(final Manifest argManifest) {
		final BlancoPropertiesManifest manifest = new BlancoPropertiesManifest();
		if (argManifest == null) {
			return manifest;
		}
		// Only the main section is read; absent headers come back as null from getValue and leave
		// those fields null.
		final Attributes attrs = argManifest.getMainAttributes();
		manifest.setManifestVersion(attrs.getValue("Manifest-Version"));
		manifest.setBundleName(attrs.getValue("Bundle-Name"));
		manifest.setBundleSymbolicName(attrs.getValue("Bundle-SymbolicName"));
		manifest.setBundleVersion(attrs.getValue("Bundle-Version"));
		manifest.setBundleVendor(attrs.getValue("Bundle-Vendor"));
		manifest.setBundleLocalization(attrs.getValue("Bundle-Localization"));
		manifest.setFragmentHost(attrs.getValue("Fragment-Host"));
		return manifest;
	}
}
