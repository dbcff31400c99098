package blanco.properties.manifest.valueobject;

/**
 * PluginManifest換用のStructured Value Object クラス。
 *
 */
public class BlancoPropertiesManifest {
	/* manifest parts */

	/**
	 * Manifest-Version。
	 * 例. "2.0"。通常不要
	 */
	private String	fManifestVersion = "1.0";

	/**
	 * Bundle-Name。
	 */
	private String	fBundleName;

	/**
	 * Bundle-SymbolicName。
	 */
	private String	fBundleSymbolicName;

	/**
	 * Bundle-Version。
	 */
	private String	fBundleVersion;

	/**
	 * Bundle-Vendor。
	 */
	private String	fBundleVendor;

	/**
	 * Bundle-Localization。
	 */
	private String	fBundleLocalization;

	/**
	 * Fragment-Host
	 */
	private String	fFragmentHost;

	/**
	 * Manifest-Version.
	 *
	 * @param argManifestVersion Manifest-Version をセットする。
	 */
	public void setManifestVersion(final String argManifestVersion) {
		this.fManifestVersion = argManifestVersion;
	}

	/**
	 * Manifest-Version を取得する。
	 *
	 * @return Manifest-Version
	 */
	public String getManifestVersion() {
		return this.fManifestVersion;
	}

	/**
	 * Bundle-Name.
	 *
	 * @param argBundleName Bundle-Name をセットする。
	 */
	public void setBundleName(final String argBundleName) {
		this.fBundleName = argBundleName;
	}

	/**
	 * Bundle-Name を取得する。
	 *
	 * @return Bundle-Name
	 */
	public String getBundleName() {
		return this.fBundleName;
	}

	/**
	 * Bundle-SymbolicName.
	 *
	 * @param argBundleSymbolicName Bundle-SymbolicName をセットする。
	 */
	public void setBundleSymbolicName(final String argBundleSymbolicName) {
		this.fBundleSymbolicName = argBundleSymbolicName;
	}

	/**
	 * Bundle-SymbolicName を取得する。
	 *
	 * @return Bundle-SymbolicName
	 */
	public String getBundleSymbolicName() {
		return this.fBundleSymbolicName;
	}

	/**
	 * Bundle-Version.
	 *
	 * @param argBundleVersion Bundle-Version をセットする。
	 */
	public void setBundleVersion(final String argBundleVersion) {
		this.fBundleVersion = argBundleVersion;
	}

	/**
	 * Bundle-Version を取得する。
	 *
	 * @return Bundle-Version
	 */
	public String getBundleVersion() {
		return this.fBundleVersion;
	}

	/**
	 * Bundle-Vendor.
	 *
	 * @param argBundleVendor Bundle-Vendor をセットする。
	 */
	public void setBundleVendor(final String argBundleVendor) {
		this.fBundleVendor = argBundleVendor;
	}

	/**
	 * Bundle-Vendor を取得する。
	 *
	 * @return Bundle-Vendor
	 */
	public String getBundleVendor() {
		return this.fBundleVendor;
	}

	/**
	 * Bundle-Localization.
	 *
	 * @param argBundleLocalization Bundle-Localization をセットする。
	 */
	public void setBundleLocalization(final String argBundleLocalization) {
		this.fBundleLocalization = argBundleLocalization;
	}

	/**
	 * Bundle-Localization を取得する。
	 *
	 * @return Bundle-Localization
	 */
	public String getBundleLocalization() {
		return this.fBundleLocalization;
	}

	/**
	 * Fragment-Host
	 *
	 * @param argFragmentHost Fragment-Host をセットする。
	 */
	public void setFragmentHost(final String argFragmentHost) {
		this.fFragmentHost = argFragmentHost;
	}

	/**
	 * Fragment-Host を取得する。
	 *
	 * @return Fragment-Host
	 */
	public String getFragmentHost() {
		return this.fFragmentHost;
	}

	/**
	 * Lists every header in a fixed order; headers that were never set appear as "null", e.g.
	 * "Bundle-Vendor=null".
	 */
	@Override
	public String toString() {
		// Each append concatenates the label with the field value before adding it, so a null
		// field becomes the text "null" rather than failing.
		StringBuffer buf = new StringBuffer();
		buf.append("blanco.properties.manifest.valueobject.BlancoPropertiesManifest[");
		buf.append("Manifest-Version=" + fManifestVersion);
		buf.append(",Bundle-Name=" + fBundleName);
		buf.append(",Bundle-SymbolicName=" + fBundleSymbolicName);
		buf.append(",Bundle-Version=" + fBundleVersion);
		buf.append(",Bundle-Vendor=" + fBundleVendor);
		buf.append(",Bundle-Localization=" + fBundleLocalization);

		buf.append(",Fragment-Host=" + fFragmentHost);
		buf.append("]");
		return buf.toString();
	}
}
