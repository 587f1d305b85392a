package at.gv.egovernment.moa.sig.tsl.pki;

import iaik.pki.store.truststore.TrustStoreProfile;

import java.net.URI;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Trust-store profile over the TSL: the countries, service status URIs and service-type patterns a
 * trusted certificate must have on the TSL.
 */
public class TslTrustStoreProfile implements TrustStoreProfile {

	/**
	 * The lists are kept as passed in, not copied, so later changes by the caller affect later
	 * checks.
	 */
	private List<String> countryCodes;
	private List<URI> serviceStatus;
	private List<Pattern> serviceTypePatterns;
	private String trustStoreId;

	public TslTrustStoreProfile(List<String> countryCodes, List<URI> serviceStatus, List<Pattern> serviceTypePatterns,
			String trustStoreId) {
		this.countryCodes = countryCodes;
		this.serviceStatus = serviceStatus;
		this.serviceTypePatterns = serviceTypePatterns;
		this.trustStoreId = trustStoreId;
	}

	@Override
	public String getId() {
		return trustStoreId;
	}

	/**
	 * @return the allowed countries; all countries when null or empty
	 */
	public List<String> getCountryCodes() {
		return countryCodes;
	}

	/**
	 * @return the allowed service status URIs; all when null
	 */
	public List<URI> getServiceStatus() {
		return serviceStatus;
	}

	/**
	 * @return the patterns of the allowed service type URIs
	 */
	public List<Pattern> getServiceTypePatterns() {
		// An empty list lets no service type match, so the store trusts no certificate.
		return serviceTypePatterns;
	}

}
