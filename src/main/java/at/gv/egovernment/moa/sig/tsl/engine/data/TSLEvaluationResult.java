/*
 * Collects the TSL rows found for one certificate and turns each row into an end-entity result.
 * TSLResultRow is an inner class, so each row reads the certificate, fingerprint and times of the
 * result that created it. TSLEndEntityResult is an inner class of a row and reads that row's
 * fields and the outer fields at call time, not as copies. A row is built with result.new
 * TSLResultRow(), filled through its setters and added with addTslResult; an end-entity result
 * comes from row.new TSLEndEntityResult().
 */
package at.gv.egovernment.moa.sig.tsl.engine.data;

import at.gv.egovernment.moa.sig.tsl.gen.ExtensionsListType;
import at.gv.egovernment.moa.sig.tsl.sie.gen.QualifierType;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Evaluation result of one certificate: the TSL rows found for it.
 */
public class TSLEvaluationResult implements ITslEvaluationResult {

	private X509Certificate cert;
	private String fingerprint;
	private Date checkAt;
	private Date now;
	/**
	 * Starts empty, and whether it is empty decides whether getCheckAt reports a time.
	 */
	private List<TSLResultRow> tslResults = new ArrayList<TSLResultRow>();

	public TSLEvaluationResult(X509Certificate cert, String fingerprint, Date checkAt, Date now) {
		this.cert = cert;
		this.fingerprint = fingerprint;
		this.checkAt = checkAt;
		this.now = now;
	}

	@Override
	public X509Certificate getCert() {
		return cert;
	}

	@Override
	public String getFingerprint() {
		return fingerprint;
	}

	@Override
	public Date getCheckAt() {
		// With no rows the check time is reported as null; the end-entity result's getCheckAt
		// returns the stored time without this test.
		return tslResults.isEmpty() ? null : checkAt;
	}

	@Override
	public Date getNow() {
		return now;
	}

	@Override
	public List<TSLResultRow> getTslResults() {
		// Returns the live list, so changes made by the caller show up in this result and in every
		// end-entity result of its rows.
		return tslResults;
	}

	/**
	 * There is no check for duplicates or null, and rows stay in the order they are added.
	 */
	public void addTslResult(TSLResultRow row) {
		tslResults.add(row);
	}

	/**
	 * One TSL database row of the evaluated certificate: the certificate of a trust service with
	 * the status period that holds at the evaluation time.
	 */
	public class TSLResultRow {

		private String certHash;
		private Date certNotAfter;
		private Date certNotBefore;
		private String certSKI;
		private String certSubjectName;
		private String certSubjectNameHash;
		private String territory;
		private String tslURL;
		private Date tspEndDate;
		private Date tspStartDate;
		private ExtensionsListType tspExtensions;
		private String tspStatus;
		private String tspStatusType;

		public String getCertHash() {
			return certHash;
		}

		public void setCertHash(String certHash) {
			this.certHash = certHash;
		}

		public Date getCertNotAfter() {
			return certNotAfter;
		}

		public void setCertNotAfter(Date certNotAfter) {
			this.certNotAfter = certNotAfter;
		}

		public Date getCertNotBefore() {
			return certNotBefore;
		}

		public void setCertNotBefore(Date certNotBefore) {
			this.certNotBefore = certNotBefore;
		}

		public String getCertSKI() {
			return certSKI;
		}

		public void setCertSKI(String certSKI) {
			this.certSKI = certSKI;
		}

		public String getCertSubjectName() {
			return certSubjectName;
		}

		public void setCertSubjectName(String certSubjectName) {
			this.certSubjectName = certSubjectName;
		}

		public String getCertSubjectNameHash() {
			return certSubjectNameHash;
		}

		public void setCertSubjectNameHash(String certSubjectNameHash) {
			this.certSubjectNameHash = certSubjectNameHash;
		}

		public String getTerritory() {
			return territory;
		}

		public void setTerritory(String territory) {
			this.territory = territory;
		}

		public String getTslURL() {
			return tslURL;
		}

		public void setTslURL(String tslURL) {
			this.tslURL = tslURL;
		}

		public Date getTspEndDate() {
			return tspEndDate;
		}

		public void setTspEndDate(Date tspEndDate) {
			this.tspEndDate = tspEndDate;
		}

		public Date getTspStartDate() {
			return tspStartDate;
		}

		public void setTspStartDate(Date tspStartDate) {
			this.tspStartDate = tspStartDate;
		}

		public ExtensionsListType getTspExtensions() {
			return tspExtensions;
		}

		public void setTspExtensions(ExtensionsListType tspExtensions) {
			this.tspExtensions = tspExtensions;
		}

		public String getTspStatus() {
			return tspStatus;
		}

		public void setTspStatus(String tspStatus) {
			this.tspStatus = tspStatus;
		}

		/**
		 * @return the service type identifier of the trust service
		 */
		public String getTspStatusType() {
			return tspStatusType;
		}

		public void setTspStatusType(String tspStatusType) {
			this.tspStatusType = tspStatusType;
		}

		/**
		 * End-entity result built from this row, with the qualifiers and additional service
		 * information of the matching service extensions.
		 */
		public class TSLEndEntityResult implements ITslEndEntityResult {

			/**
			 * Both lists start empty and are returned live by their getters.
			 */
			private List<QualifierType> qualifierList = new ArrayList<QualifierType>();
			private List<String> additionalServiceInformation = new ArrayList<String>();

			public TSLEndEntityResult() {
			}

			public TSLEndEntityResult(List<QualifierType> qualifierList) {
				// A null list makes addAll throw a NullPointerException, so pass an empty list
				// when there are no qualifiers.
				addQualifiers(qualifierList);
			}

			public void addQualifiers(List<QualifierType> qualifiers) {
				qualifierList.addAll(qualifiers);
			}

			public void addAdditionalServiceInformation(String uri) {
				// Entries are appended as given, without any duplicate check.
				additionalServiceInformation.add(uri);
			}

			@Override
			public List<QualifierType> getQualifierList() {
				return qualifierList;
			}

			@Override
			public List<URI> getEvaluatedQualifier() {
				// Builds a new list on each call, in qualifier order; URI.create throws
				// IllegalArgumentException for a qualifier whose URI is not valid.
				List<URI> uris = new ArrayList<URI>();
				for (QualifierType el : qualifierList)
					uris.add(URI.create(el.getUri()));
				return uris;
			}

			@Override
			public URI getEvaluatedServiceTypeIdentifier() {
				// Built from the row's tspStatusType when called; an invalid value throws
				// IllegalArgumentException and a null value throws NullPointerException.
				return URI.create(tspStatusType);
			}

			@Override
			public List<String> getAdditionalServiceInformation() {
				return additionalServiceInformation;
			}

			@Override
			public String getTslURL() {
				// Each getter from here on forwards to a field of the enclosing row or result, so
				// a setter called on the row after this object exists changes what it returns.
				return tslURL;
			}

			@Override
			public String getTerritory() {
				return territory;
			}

			@Override
			public Date getTspStartDate() {
				return tspStartDate;
			}

			@Override
			public Date getTspEndDate() {
				return tspEndDate;
			}

			@Override
			public String getTspStatus() {
				return tspStatus;
			}

			@Override
			public String getTspStatusType() {
				return tspStatusType;
			}

			@Override
			public ExtensionsListType getTspExtensions() {
				return tspExtensions;
			}

			@Override
			public String getCertHash() {
				return certHash;
			}

			@Override
			public String getCertSKI() {
				return certSKI;
			}

			@Override
			public String getCertSubjectName() {
				return certSubjectName;
			}

			@Override
			public String getCertSubjectNameHash() {
				return certSubjectNameHash;
			}

			@Override
			public Date getCertNotBefore() {
				return certNotBefore;
			}

			@Override
			public Date getCertNotAfter() {
				return certNotAfter;
			}

			@Override
			public X509Certificate getCert() {
				return cert;
			}

			@Override
			public String getFingerprint() {
				return fingerprint;
			}

			@Override
			public Date getCheckAt() {
				// Unlike the outer getCheckAt, this returns the stored time without looking at the
				// row list.
				return checkAt;
			}

			@Override
			public Date getNow() {
				return now;
			}

			@Override
			public List<TSLResultRow> getTslResults() {
				// Returns the same live list as the outer result's getTslResults.
				return tslResults;
			}
		}
	}

}
