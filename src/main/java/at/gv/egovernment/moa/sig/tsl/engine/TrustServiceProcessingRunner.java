/*
 * Imports every trust service of one trust service provider (TSP) from a national trusted list,
 * run as a Runnable so the caller can give each TSP its own thread. For each service, run first
 * turns the current digital identities into certificate containers. It then matches every history
 * instance against those containers to build history entries. Both lists are then stored in the
 * binary hash cache and, over a fresh auto-commit database connection, in the database. A
 * TslProcessingException raised anywhere ends the remaining services of this provider and is only
 * logged.
 */
package at.gv.egovernment.moa.sig.tsl.engine;

import at.gv.egovernment.moa.sig.tsl.TslConstants;
import at.gv.egovernment.moa.sig.tsl.database.AbstractDBService;
import at.gv.egovernment.moa.sig.tsl.database.IDBService;
import at.gv.egovernment.moa.sig.tsl.database.connection.SqlConnectionWrapper;
import at.gv.egovernment.moa.sig.tsl.engine.data.BinaryHashCache;
import at.gv.egovernment.moa.sig.tsl.engine.data.PointerToNationalTsl;
import at.gv.egovernment.moa.sig.tsl.engine.data.TspProcessingContainter;
import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;
import at.gv.egovernment.moa.sig.tsl.gen.DigitalIdentityType;
import at.gv.egovernment.moa.sig.tsl.gen.ServiceHistoryInstanceType;
import at.gv.egovernment.moa.sig.tsl.gen.TSPServiceInformationType;
import at.gv.egovernment.moa.sig.tsl.gen.TSPServiceType;
import at.gv.egovernment.moa.sig.tsl.gen.TSPServicesListType;
import at.gv.egovernment.moa.sig.tsl.gen.TSPType;
import at.gv.egovernment.moa.sig.tsl.utils.TspServiceParserUtils;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TrustServiceProcessingRunner implements Runnable {

	private static final Logger log = Logger.getLogger(TrustServiceProcessingRunner.class);
	
	private IDBService dbService;
	private TSPType tsp;
	private PointerToNationalTsl pointer;
	/**
	 * Provider name, passed to the parser utilities and the database write and used in log
	 * messages.
	 */
	private String tspName;
	
	public TrustServiceProcessingRunner(IDBService dbService, TSPType tsp, PointerToNationalTsl pointer, String tspName) {
		this.tsp = tsp;
		this.pointer = pointer;
		this.dbService = dbService;
		this.tspName = tspName;
	}
	
	@Override
	public void run() {
		try {
			// A provider without a services list yields no entries and never opens a database
			// connection.
			TSPServicesListType tspServices = tsp.getTSPServices();
			if (tspServices != null) {
				Iterator<TSPServiceType> tspServiceInterator = tspServices.getTSPService().iterator();
								
				while (tspServiceInterator.hasNext()) {
		
					TSPServiceType tspService = tspServiceInterator.next();
			
					// Fresh lists per service, so entries and history matches never leak from one
					// service into the next.
					List<TspProcessingContainter> tspResult = new ArrayList<TspProcessingContainter>();
					List<TspProcessingContainter> tspHistoryResult = new ArrayList<TspProcessingContainter>();
					
					
					TSPServiceInformationType tspServiceInfo = tspService.getServiceInformation();
					// Derived from the service information, the country code and the provider
					// name; used for logging and stored with every entry built below.
					String tsName = TspServiceParserUtils.getTrustServiceName(tspServiceInfo, pointer.getCountryCode(), tspName);
					
					// Only X509Certificate digital IDs produce entries; other ID types are logged
					// and ignored, so a service with only SKI or name IDs has nothing for its
					// history to match.
					if (tspServiceInfo.getServiceDigitalIdentity() != null) {
						for (DigitalIdentityType el : tspServiceInfo.getServiceDigitalIdentity().getDigitalId()) {
							if (el.getX509Certificate() != null) {
		
								TspServiceParserUtils.processTSPX509CertificateEntry(tspResult, el.getX509Certificate(), tspServiceInfo, pointer.getCountryCode(), tspName, tsName);
									
								
							} else {
								log.debug("TrustService:" + tsName + " contains a NOT supported 'DigitalID' type. " +
										"Only " + TslConstants.SERVICEDIGITALIDTYPES.X509Certificate.name() + " is supported.");
							}
						}
					}
					
					
					if (tspService.getServiceHistory() != null) {
						Iterator<ServiceHistoryInstanceType> historyInterator = tspService.getServiceHistory().getServiceHistoryInstance().iterator();
						while (historyInterator.hasNext()) {
							ServiceHistoryInstanceType history = historyInterator.next();
							if (history.getServiceDigitalIdentity() != null) {
								
								//Find only information for certificate 
								X509Certificate historyCert = null;
								String certHash = null;
								
								String certSKI = null;
								String certSubjectName = null;
								
								for (DigitalIdentityType el : history.getServiceDigitalIdentity().getDigitalId()) {
									if (el.getX509Certificate() != null) {
										try {
											historyCert = new X509Certificate(el.getX509Certificate());
											// If parsing fails, certHash stays null and this
											// instance can then only match by SKI or subject name.
											certHash = Util.toString(historyCert.getFingerprint("SHA-1"), "");
										} catch (CertificateException | NoSuchAlgorithmException e) {
											log.warn("NOT valid X509Certificate in TrustService History:" + tsName, e);
										}
									} else if (el.getX509SKI() != null) {
										certSKI = Util.toString(el.getX509SKI(), "");
									} else if (el.getX509SubjectName() != null) {
										try {
											// Normalized to an RFC 2253 string before it is
											// compared with the current entry's subject DN; on a
											// parse error it stays null.
											certSubjectName = new Name(el.getX509SubjectName()).getRFC2253String();										
										} catch (RFC2253NameParserException e) {
											log.warn("Can not normalize SubjectName:" + el.getX509SubjectName() + 
													" Country:" + pointer.getCountryCode() + " TrustServiceProvider:" + tspName);
										}
									}
								}
								
								// Each current certificate is checked against this history
								// instance. A hash match uses the history's own certificate.
								// SKI-only, subject-name-only or SKI-plus-name matches reuse the
								// current entry's certificate. Every history entry ends at the start
								// date of the matched current entry.
								for (TspProcessingContainter el : tspResult) {
									
									// The hash test runs first, so a hash hit never reaches the
									// identifier branches. For example, with SKI and name both
									// given but only the SKI equal, none of the three identifier
									// branches match and the else branch runs.
									if (certHash != null && certHash.equals(el.getCertHash())) {
										
										TspServiceParserUtils.processTSPX509CertificateEntry(tspHistoryResult,
												historyCert, history, el.getStartDate(), pointer.getCountryCode(), tspName, tsName);
										
									} else if ((certSKI != null && certSKI.equals(el.getCertSKI())) &&
											certSubjectName == null) {
										//Check only SKI
										log.debug("Select cert from history only by SKI");
										
										TspServiceParserUtils.processTSPX509CertificateEntry(tspHistoryResult,
												el.getCertificate(), history, el.getStartDate(), pointer.getCountryCode(), tspName, tsName);
										
									} else if ((certSubjectName != null && certSubjectName.equals(el.getCertSubDN())) &&
											certSKI == null) {
										//Only subject name is available
										log.debug("Select cert from history only by SubjectName");
											
										TspServiceParserUtils.processTSPX509CertificateEntry(tspHistoryResult,
													el.getCertificate(), history, el.getStartDate(), pointer.getCountryCode(), tspName, tsName);
										
									} else if ((certSubjectName != null && certSubjectName.equals(el.getCertSubDN())) &&
										(certSKI != null && certSKI.equals(el.getCertSKI()))) {
										//all parameters are given
										log.debug("Select cert from history by SubjectName and SKI");
										
										TspServiceParserUtils.processTSPX509CertificateEntry(tspHistoryResult,
												el.getCertificate(), history, el.getStartDate(), pointer.getCountryCode(), tspName, tsName);
										
									} else {
										// Logged once for each current entry that fails to match,
										// so one history instance can log this several times.
										log.info("History contains certificate identifiers, " +
												"which is not match to a included certificate. History block is skipped");
									}
									
								}
								
							} else {
								log.debug("History information from Trust-Service:" + tsName + " contains no certificate information. " +
										"History is skipped");
							}
						}
					}
				
					// A connection is opened per service, after all matching. A failure ends this
					// provider's remaining services through the outer catch.
					SqlConnectionWrapper dbConnection = null;
					try {
						dbConnection = dbService.connectToDatabase(AbstractDBService.MODE.AUTO_COMMIT_ON);
					} catch (TslDatabaseException e) {
						log.error("Can not connect to SQL database.", e);
						throw new TslProcessingException("Can not connect to SQL database", e);
					}
					// History entries are appended after the current ones, so they are cached and
					// written last.
					tspResult.addAll(tspHistoryResult);
					// A TslProcessingException from the cache or from the write only skips this
					// certificate. A database error aborts the provider; the connection is closed
					// in either case.
					try {
						for (TspProcessingContainter el : tspResult) {
						
							//Write certificates data and relations to database
							try {
								//Put certificates into binary hash cache
								BinaryHashCache.getInstance().addCertificateToCache(el.getCertSubDNHash(), el.getCertHash(), el.getCertificate().getEncoded());
								// Requires a non-null pointer URL; the entry is stored with the
								// country code, the TSL URL string and the provider name.
								dbService.writeTslCertificateInformation(dbConnection, el, pointer.getCountryCode(), pointer.getUrl().toString(), tspName);
							} catch (TslProcessingException e) {
								log.warn("TrustService:" + tsName + " contains a NOT valid X509 certificate." + 
										" Certificate:" + el.getCertificate().getSubjectDN().getName(), e);
							} catch (TslDatabaseException e) {
								log.error("TSL service can not write to database.", e);
								// Rethrown as a processing exception, it passes through the
								// finally block and reaches the outer catch. That stops all
								// further services of this provider.
								throw new TslProcessingException("TSL service can not write to database.", e);
							} catch (CertificateEncodingException e) {
								log.error("Can not process X509Certificate with SubjectName:" + el.getCertSubDN());
							}
						}
					} finally {
						try {
							// A failure here is also rethrown and replaces any exception already
							// propagating from the loop.
							dbConnection.closeConnection();
						} catch (TslDatabaseException e) {
							log.error("Can not connect to SQL database.", e);
							throw new TslProcessingException("Can not disconnect from SQL database", e);
						}
					}
				}
			}
		} catch (TslProcessingException e) {
			// Logged only; run then returns normally, so the calling thread sees no exception.
			log.error("Import Trust Service-Provider:" + tspName + " from " + pointer.getCountryCode() + " FAILED.", e);
		}
	}
}
