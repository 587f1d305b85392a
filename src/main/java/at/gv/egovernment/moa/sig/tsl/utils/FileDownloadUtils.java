package at.gv.egovernment.moa.sig.tsl.utils;

import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

/**
 * Copies TSLs from their location (http, https or file URL) into local files.
 */
public class FileDownloadUtils {

	private static Logger log = Logger.getLogger(FileDownloadUtils.class);

	/**
	 * Copies the content of the URL into the target file, replacing it, and returns the target.
	 * Any failure (missing resource, HTTP error, timeout) is a TslProcessingException.
	 */
	public static File processURL(URL url, File target, int connectTimeout, int readTimeout) throws TslProcessingException {
		log.debug("Download " + url + " to " + target);
		try {
			URLConnection con = url.openConnection();
			// Both timeouts are in milliseconds, and 0 means wait without limit.
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);
			// For http and https URLs, an error status raises an IOException here.
			try (InputStream is = con.getInputStream()) {
				// Without REPLACE_EXISTING, the copy fails when the target already exists.
				Files.copy(is, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return target;
		} catch (IOException | RuntimeException e) {
			throw new TslProcessingException("Can not download " + url + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The file's URL string, used as system id when the file is parsed.
	 */
	public static String file2SysId(File f) throws MalformedURLException {
		// For example, a file /tmp/at.xml gives a URL string of the form file:/tmp/at.xml.
		return f.toURI().toURL().toString();
	}
}
