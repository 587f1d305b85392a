/*
 * Mutable holder for one download digest verification record: its id, download location, raw hash
 * bytes, verification flag and imported TSL file. Every field starts null and the getters return
 * the stored references as they are.
 */
package at.gv.egovernment.moa.sig.tsl.engine.data;

import java.io.File;
import java.net.URL;

/**
 * Wrap data from a download digest verification record
 * 
 */
public class DownloadDigestVerify {

	private Number dldId = null;
	private URL dldLoc = null;
	private byte[] rawHash_;
	/**
	 * Boolean, so null marks "not yet decided" apart from true or false.
	 */
	private Boolean verified = null;

	private File importedTsl;

	public Number getDldId() {
		return dldId;
	}

	public URL getDldLoc() {
		return dldLoc;
	}

	public byte[] getRawHash_() {
		return rawHash_;
	}

	public Boolean getVerified() {
		return verified;
	}

	public File getImportedTsl() {
		return importedTsl;
	}

	public void setDldId(Number dldId) {
		this.dldId = dldId;
	}

	public void setDldLoc(URL dldLoc) {
		this.dldLoc = dldLoc;
	}

	public void setRawHash_(byte[] rawHash_) {
		this.rawHash_ = rawHash_;
	}

	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

	public void setImportedTsl(File importedTsl) {
		this.importedTsl = importedTsl;
	}

}
