package at.gv.egovernment.moa.sig.tsl.api;

import at.gv.egovernment.moa.sig.tsl.TslConstants;
import at.gv.egovernment.moa.sig.tsl.engine.data.ITslEndEntityResult;
import at.gv.egovernment.moa.sig.tsl.exception.TslException;
import at.gv.egovernment.moa.sig.tsl.exception.TslInitializationException;
import at.gv.egovernment.moa.sig.tsl.exception.TslPKIException;
import at.gv.egovernment.moa.sig.tsl.pki.TslTrustStoreProfile;

import iaik.pki.store.certstore.CertStoreParameters;
import iaik.x509.X509Certificate;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * TSL service: loads the EU TSL and the national TSLs and evaluates certificates against them.
 */
public interface ITslService {

	/**
	 * Initializes the hash cache, the database and the security components.
	 */
	public void initialize(ITslConfiguration config) throws TslInitializationException;

	/**
	 * Downloads and verifies the EU TSL and the national TSLs and imports them into the database.
	 */
	public void updateTSLInformation() throws TslException;

	/**
	 * Evaluates a certificate chain at the current time.
	 * 
	 * @return the end-entity result, or null if the certificate is not on the TSL
	 */
	public ITslEndEntityResult evaluate(List<X509Certificate> certificate, TslConstants.X509Model chainModel) throws TslException;

	/**
	 * Evaluates a certificate chain at the signing time.
	 * 
	 * @return the end-entity result, or null if the certificate is not on the TSL
	 */
	public ITslEndEntityResult evaluate(List<X509Certificate> certificate, Date signingTime, TslConstants.X509Model chainModel) throws TslException;

	/**
	 * @return the parameters of a directory cert store over the TSL certificate hash cache
	 */
	public CertStoreParameters getCertStoreWithTSLCertificates() throws TslException;

	/**
	 * Builds a trust-store profile limited to countries, service status and service types.
	 */
	public TslTrustStoreProfile buildTrustStoreProfile(List<String> countryCodes, List<URI> serviceStatus,
			List<Pattern> serviceType, String trustStoreId) throws TslPKIException;

	/**
	 * The same qualifier URIs are returned by getEvaluatedQualifier() on the result of evaluate.
	 */
	@Deprecated
	public List<URI> evaluateQualifier(List<X509Certificate> certificate, Date signingTime) throws TslException;

	/**
	 * This is the current-time variant of the method above.
	 */
	@Deprecated
	public List<URI> evaluateQualifier(List<X509Certificate> certificate) throws TslException;

	/**
	 * The same URI is returned by getEvaluatedServiceTypeIdentifier() on the result of evaluate.
	 */
	@Deprecated
	public URI evaluateServiceTypeIdentifier(List<X509Certificate> certificate, Date signingTime) throws TslException;

	/**
	 * This is the current-time variant of the method above.
	 */
	@Deprecated
	public URI evaluateServiceTypeIdentifier(List<X509Certificate> certificate) throws TslException;

}
