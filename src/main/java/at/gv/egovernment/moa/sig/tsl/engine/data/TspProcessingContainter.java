package at.gv.egovernment.moa.sig.tsl.engine.data;

import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Holds one certificate of one trust-service period, as it is written to the database and to
 * the certificate hash cache.
 */
public class TspProcessingContainter {

	/**
	 * This is a plain mutable holder, and no value is checked when it is set.
	 */
	private X509Certificate certificate;
	private String certHash;
	private String certSKI;
	private String certSubDN;
	private String certSubDNHash;
	private String serviceName;
	private String serviceType;
	private String status;
	/**
	 * startDate must be set. A NULL startDate never satisfies startDate <= checkAt in
	 * DigitalIdContext.EVALUATE_CERT.
	 */
	private Date startDate;
	/**
	 * null is stored as SQL NULL, which DigitalIdContext.EVALUATE_CERT treats as an open end.
	 */
	private Date endDate;
	/**
	 * The array is kept as given and stored in the sExt BLOB column.
	 */
	private byte[] extensions;

	/**
	 * This must be set before the container is written, because writeTslCertificateInformation
	 * reads its notBefore and notAfter.
	 */
	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * @return the hex SHA-1 fingerprint of the certificate
	 */
	public String getCertHash() {
		return certHash;
	}

	public void setCertHash(String certHash) {
		this.certHash = certHash;
	}

	/**
	 * @return the hex subject key identifier, or null if the certificate has none
	 */
	public String getCertSKI() {
		return certSKI;
	}

	public void setCertSKI(String certSKI) {
		this.certSKI = certSKI;
	}

	/**
	 * @return the subject DN in RFC 2253 form
	 */
	public String getCertSubDN() {
		return certSubDN;
	}

	public void setCertSubDN(String certSubDN) {
		this.certSubDN = certSubDN;
	}

	/**
	 * @return the hex SHA-1 hash of the RFC 2253 subject DN, the folder name in the hash cache
	 */
	public String getCertSubDNHash() {
		return certSubDNHash;
	}

	public void setCertSubDNHash(String certSubDNHash) {
		this.certSubDNHash = certSubDNHash;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * @return the 'ServiceTypeIdentifier' URI
	 */
	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * @return the service status URI of this period
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the 'StatusStartingTime' of this period
	 */
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the end of this period, or null for the current status
	 */
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return the encoded 'ServiceInformationExtensions', or null if the service has none
	 */
	public byte[] getExtensions() {
		return extensions;
	}

	public void setExtensions(byte[] extensions) {
		this.extensions = extensions;
	}

}
