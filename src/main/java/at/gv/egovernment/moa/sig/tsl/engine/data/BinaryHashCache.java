/*
 * Keeps raw certificate bytes on disk as dir/subjectdn/subjectNameHash/certHash and hands out
 * temporary files under dir/tmp, through one process-wide instance. initialize must run first,
 * since the directory fields stay null until then. Later calls only log a warning. At start-up,
 * existing contents of both subdirectories are removed one folder level deep.
 */
package at.gv.egovernment.moa.sig.tsl.engine.data;

import at.gv.egovernment.moa.sig.tsl.exception.TslInitializationException;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Stores raw certificates in a file-based hash cache and provides
 * temporary processing files
 * 
 *
 */
public final class BinaryHashCache {

	private static Logger log = Logger.getLogger(BinaryHashCache.class);
	
	/**
	 * Created lazily in the synchronized getInstance.
	 */
	private static BinaryHashCache instance = null;
	
	/**
	 * Set only after all three directories exist; if initialization throws, it stays false and the
	 * call can be repeated.
	 */
	private boolean isInitialized = false;

	/**
	 * Shared counter that separates unnamed temporary files created on the same date.
	 */
	private static int sequenceNumber = 0;
	/**
	 * Access goes through getDateTime, which synchronizes on it because SimpleDateFormat is not
	 * thread-safe.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private File dir;
	private File dirSubjectDN;
	private File dirTmp;

	private BinaryHashCache() {
	}

	public static synchronized BinaryHashCache getInstance() {
		if (instance == null)
			instance = new BinaryHashCache();
		return instance;
	}

	public void initialize(String hashCacheDir) throws TslInitializationException {
		if (!this.isInitialized) {
			this.dir = new File(hashCacheDir);

			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					log.error("Can NOT create HashCache directory:" + dir.getPath() + 
							" for TSL Service.");
					throw new TslInitializationException("Can NOT create HashCache directory");
				}
				log.info("Create HashCache directory:" + dir.getPath() + " for TSL Service.");
			}

			this.dirSubjectDN = new File(dir, "subjectdn");
			if (!dirSubjectDN.exists()) {
				if (!dirSubjectDN.mkdirs()) {
					log.error("Can NOT create certificates cache-directory:" + dirSubjectDN.getPath() + 
							" for TSL Service.");
					throw new TslInitializationException("Can NOT create certificates cache-directory");
				}
				log.info("Create certificate cache-directory:" + dirSubjectDN.getPath() + 
						" for TSL Service.");
			} else {
				// Existing cache contents are deleted so each start begins with an empty cache. A
				// per-subject folder is emptied first, as delete leaves a non-empty folder in place.
				// listFiles returns null if the path cannot be listed, which surfaces here as a
				// NullPointerException.
				try {
					log.debug("Clean-up certificate hashcache directory ... ");
					// Return values of delete are ignored, so leftovers never stop start-up.
					for (File f : dirSubjectDN.listFiles()) {
						if (f.isDirectory())
							for (File cert : f.listFiles())
								cert.delete();
						f.delete();
					}
				} catch (NullPointerException e) {
					log.debug("no certificate hashcache files deleted, because directory:" + dirSubjectDN.getPath() + 
							" is empty.");
				}
			}

			this.dirTmp = new File(dir, "tmp");
			if (!dirTmp.exists()) {
				if (!dirTmp.mkdirs()) {
					log.error("Can NOT create temporary processing-directory:" + dirTmp.getPath() + 
							" for TSL Service.");
					throw new TslInitializationException("Can NOT create temporary processing-directory");
				}
				log.info("Create temporary processing-directory:" + dirTmp.getPath() + 
						" for TSL Service.");
			} else {
				// The same start-up clean-up applies to the temporary directory and its per-file
				// folders.
				try {
					log.debug("Clean-up TSL temporary processing directory ... ");
					for (File f : dirTmp.listFiles()) {
						if (f.isDirectory())
							for (File tmp : f.listFiles())
								tmp.delete();
						f.delete();
					}
				} catch (NullPointerException e) {
					log.debug("no temporary TSL files deleted, because directory:" + dirTmp.getPath() + 
							" is empty.");
				}
			}
			this.isInitialized = true;
				
		} else {
			log.warn("TSL Service 'BinarayHashCache' is alreay configurated. Reconfiguration is not allowed!");
		}
		
	}

	public byte[] getCertificateFromCache(String x509SubjectNameHash, byte[] certHash) {
		return null;
	  }

	public void addCertificateToCache(String x509SubjectNameHash, String certHash, byte[] rawX509Cert) throws TslProcessingException {
		// One folder per subject-name hash, created when the first certificate with that hash
		// arrives.
		File dir = new File(this.dirSubjectDN, x509SubjectNameHash);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				log.error("Failed to create: " + dir, null);
				throw new TslProcessingException("Can NOT create new directory in certificate hashcache!");
			}
			log.debug("Created: " + dir);
		}
		File f = new File(dir, certHash);
		// An existing file with the same certificate hash counts as already cached and is not
		// rewritten. A certificate seen in several services or in history is therefore stored
		// once.
		if (f.exists()) {
			return;
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			// Closing the buffered stream flushes it into fos. The finally block closes fos again
			// so it is released if the write throws.
			OutputStream os = new BufferedOutputStream(fos);
			os.write(rawX509Cert);
			os.close();
		} catch (IOException e) {
			log.error("Can not store certificate into certificate hashcache directory", e);
			throw new TslProcessingException("Can not store certificate into certificate hashcache directory", e);
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					// A close failure is also reported as a TslProcessingException.
					throw new TslProcessingException("Certificate hashcache for TSL service has a general error", e);
				}
		}
	}

	public File createTemporaryFile() {
		// The name is "~", the current date as yyyy-MM-dd, "-" and the counter, for example
		// counter 0 then 1 on the same day. Only the path is built; no file is created.
		return new File(this.dirTmp, "~" + getDateTime() + "-" + sequenceNumber++ + ".tmp");
	}

	public File createTemporaryFile(String fileName) throws TslProcessingException {
		try {
			// A named file sits in its own folder of the same name, as tmp/fileName/fileName. The
			// mkdirs result only decides the trace log.
			File dir = new File(this.dirTmp, fileName);

			if ((!dir.isDirectory()) && (dir.mkdirs())) {
				log.trace("Create temporary directory for file:" + fileName);
			}

			File f = new File(dir, fileName);

			if (!f.exists()) {
				// An existing file is returned unchanged with its content kept.
				f.createNewFile();
			}
			return f;
		} catch (IOException e) {
			log.error("Can not create temporary file.", e);
			throw new TslProcessingException("Can not create temporary file", e);
		}
	}

	private static String getDateTime() {
		synchronized (dateFormat) {
			return dateFormat.format(new Date());
		}
	}
}
