/*
 * Answers trust questions for TSL-based trust-store profiles by asking the TSL database about each
 * certificate. getTrustStore returns a trust store only for a TslTrustStoreProfile. That store
 * holds just the profile and runs a fresh query on each check, so it always reads the database's
 * current content. Each check opens a read-only connection, queries by the certificate's
 * fingerprint and today's date, and trusts on the first row that passes the profile's country,
 * status and service-type filters. The connection is closed on every path, and database or TSL
 * failures reach the caller as TrustStoreException.
 */
package at.gv.egovernment.moa.sig.tsl.pki;

import at.gv.egovernment.moa.sig.tsl.database.AbstractDBService;
import at.gv.egovernment.moa.sig.tsl.database.IDBService;
import at.gv.egovernment.moa.sig.tsl.database.connection.SqlConnectionWrapper;
import at.gv.egovernment.moa.sig.tsl.database.dao.DigitalIdContext;
import at.gv.egovernment.moa.sig.tsl.exception.TslException;
import at.gv.egovernment.moa.sig.tsl.utils.TslCertificateUtils;

import iaik.logging.TransactionId;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreException;
import iaik.pki.store.truststore.TrustStoreHandler;
import iaik.pki.store.truststore.TrustStoreProfile;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Builds trust stores for {@link TslTrustStoreProfile}s over the TSL database.
 */
public class TslTrustStoreHandler implements TrustStoreHandler {

	private static Logger log = Logger.getLogger(TslTrustStoreHandler.class);

	private IDBService dbService;

	public TslTrustStoreHandler(IDBService dbService) {
		this.dbService = dbService;
	}

	/**
	 * @return a trust store for a {@link TslTrustStoreProfile}, or null for other profiles
	 */
	@Override
	public TrustStore getTrustStore(TrustStoreProfile profile, TransactionId tid) {
		if (!(profile instanceof TslTrustStoreProfile))
			return null;
		TslTrustStoreProfile tslProfile = (TslTrustStoreProfile) profile;
		// The lambda is the whole trust store: it captures the profile and ignores the transaction
		// id it is given.
		return (cert, transactionId) -> isTrusted(tslProfile, cert);
	}

	/**
	 * A certificate is trusted if it is on an imported TSL with a territory among the profile's
	 * countries, a current status among its status URIs and a service type that one of its
	 * patterns matches.
	 */
	private boolean isTrusted(TslTrustStoreProfile profile, X509Certificate cert) throws TrustStoreException {
		try {
			SqlConnectionWrapper connection = dbService.connectToDatabase(AbstractDBService.MODE.READ_ONLY);
			try {
				PreparedStatement prep = connection.prepareStatement(DigitalIdContext.EVALUATE_CERT);
				// The same current date fills both date parameters of EVALUATE_CERT.
				Date now = new Date(System.currentTimeMillis());
				// The fingerprint is the SHA-1 hex key that TspServiceParserUtils also stores as
				// the certificate hash, so lookups and stored rows agree.
				prep.setString(1, TslCertificateUtils.getFingerPrint(cert));
				prep.setDate(2, now);
				prep.setDate(3, now);
				ResultSet dbResult = prep.executeQuery();
				while (dbResult.next()) {
					String territory = dbResult.getString(DigitalIdContext.COLS.territory.name());
					String status = dbResult.getString(DigitalIdContext.COLS.status.name());
					String serviceType = dbResult.getString(DigitalIdContext.COLS.sType.name());
					// Null or empty countries allow any territory, but only a null status list
					// allows any status; an empty status list rejects every row. For example, with
					// countries [AT], a row with territory DE is skipped and the loop moves on to
					// the next row.
					if ((profile.getCountryCodes() == null || profile.getCountryCodes().isEmpty() 
							|| profile.getCountryCodes().contains(territory))
							&& (profile.getServiceStatus() == null || profile.getServiceStatus().contains(URI.create(status)))
							&& matchesServiceType(profile, serviceType)) {
						log.debug("Certificate:" + cert.getSubjectX500Principal() + " is trusted by TrustStore:" + profile.getId());
						return true;
					}
				}
				return false;
			} finally {
				// Runs after both returns and after any exception, so no connection stays open.
				connection.closeConnection();
			}
		} catch (TslException | SQLException e) {
			throw new TrustStoreException("TSL TrustStore:" + profile.getId() + " can not read TSL database", e);
		}
	}

	/**
	 * Needs a whole-string match, so the pattern "a.*" accepts "abc" but not "xabc"; an empty
	 * pattern list matches nothing, so such a profile trusts no certificate.
	 */
	private boolean matchesServiceType(TslTrustStoreProfile profile, String serviceType) {
		for (Pattern el : profile.getServiceTypePatterns()) {
			if (el.matcher(serviceType).matches())
				return true;
		}
		return false;
	}

}
