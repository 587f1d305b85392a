/*
 * Downloads, signature-checks and imports trust-status lists (TSLs), and evaluates certificate
 * chains against the imported data. processEUTSL and processNationalTSL both call
 * downloadAndVerifyTSL, which downloads to a temp file, hashes the raw bytes with SHA-1 while
 * DOM-parsing with schema validation, and checks the signature. Both then call unmarshalTSL on the
 * stored copy and parsePointerToNationalTslFromInputTsl to return pointers to further lists. Only
 * the national path clears and re-imports trust-service-provider rows through dbService. evaluate
 * queries the database once per certificate in a sorted chain, then checkEndEntity folds critical
 * service extensions into the first entry's result. processEUTSL empties the download records
 * before writing its own, while processNationalTSL skips any URL the database already reports as
 * processed.
 */
package at.gv.egovernment.moa.sig.tsl.engine;

import at.gv.egovernment.moa.sig.tsl.TslConstants;
import at.gv.egovernment.moa.sig.tsl.api.ITslConfiguration;
import at.gv.egovernment.moa.sig.tsl.database.AbstractDBService;
import at.gv.egovernment.moa.sig.tsl.database.IDBService;
import at.gv.egovernment.moa.sig.tsl.database.connection.SqlConnectionWrapper;
import at.gv.egovernment.moa.sig.tsl.database.dao.DigitalIdContext;
import at.gv.egovernment.moa.sig.tsl.engine.data.BinaryHashCache;
import at.gv.egovernment.moa.sig.tsl.engine.data.DownloadDigestVerify;
import at.gv.egovernment.moa.sig.tsl.engine.data.ITslEvaluationResult;
import at.gv.egovernment.moa.sig.tsl.engine.data.PointerToNationalTsl;
import at.gv.egovernment.moa.sig.tsl.engine.data.TSLEvaluationResult;
import at.gv.egovernment.moa.sig.tsl.engine.verify.TSLVerifier;
import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;
import at.gv.egovernment.moa.sig.tsl.exception.TslEvaluationException;
import at.gv.egovernment.moa.sig.tsl.exception.TslException;
import at.gv.egovernment.moa.sig.tsl.exception.TslInitializationException;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;
import at.gv.egovernment.moa.sig.tsl.gen.AdditionalServiceInformationType;
import at.gv.egovernment.moa.sig.tsl.gen.AnyType;
import at.gv.egovernment.moa.sig.tsl.gen.DigitalIdentityListType;
import at.gv.egovernment.moa.sig.tsl.gen.DigitalIdentityType;
import at.gv.egovernment.moa.sig.tsl.gen.ExtensionType;
import at.gv.egovernment.moa.sig.tsl.gen.ExtensionsListType;
import at.gv.egovernment.moa.sig.tsl.gen.MultiLangNormStringType;
import at.gv.egovernment.moa.sig.tsl.gen.OtherTSLPointerType;
import at.gv.egovernment.moa.sig.tsl.gen.OtherTSLPointersType;
import at.gv.egovernment.moa.sig.tsl.gen.TSLSchemeInformationType;
import at.gv.egovernment.moa.sig.tsl.gen.TSPType;
import at.gv.egovernment.moa.sig.tsl.gen.TrustServiceProviderListType;
import at.gv.egovernment.moa.sig.tsl.gen.TrustStatusListType;
import at.gv.egovernment.moa.sig.tsl.sie.gen.QualificationElementType;
import at.gv.egovernment.moa.sig.tsl.sie.gen.QualificationsType;
import at.gv.egovernment.moa.sig.tsl.sie.gen.QualifierType;
import at.gv.egovernment.moa.sig.tsl.sie.gen.QualifiersType;
import at.gv.egovernment.moa.sig.tsl.utils.DigestCopyTSLInputStream;
import at.gv.egovernment.moa.sig.tsl.utils.FileDownloadUtils;
import at.gv.egovernment.moa.sig.tsl.utils.MiscUtil;
import at.gv.egovernment.moa.sig.tsl.utils.TslCertificateUtils;
import at.gv.egovernment.moa.sig.tsl.utils.TspServiceParserUtils;

import iaik.utils.Util;
import iaik.xml.crypto.utils.DOMUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Apart from the logger, holds only the configuration and database service given at construction.
 * Every processing and evaluation call reads its settings from config and reads or writes all
 * persistent state through dbService.
 */
public class TslEngine {

	private static Logger log = Logger.getLogger(TslEngine.class);

	/**
	 * Supplies the trust-anchor directories, the EU list URL, the network timeouts and the switch
	 * for multi-threaded TSP import.
	 */
	private ITslConfiguration config = null;
	/**
	 * Target of download bookkeeping, TSP import and the per-certificate lookups done by evaluate.
	 */
	private IDBService dbService = null;
	
	/**
	 * Neither argument is checked, so a null one fails only when first used.
	 */
	public TslEngine(ITslConfiguration config, IDBService dbService) {
		this.config = config;
		this.dbService = dbService;
	}
	
	/**
	 * Returns null, not an empty list, when the mime type is not the TSL XML type or the URL is
	 * already processed, so callers must null-check. Allowed signers are the files under the
	 * national anchor directory plus the certificates carried by the pointer. For example, country
	 * code AT reads the directory "<anchor path>at/".
	 */
	public List<PointerToNationalTsl> processNationalTSL(PointerToNationalTsl pointer) throws TslProcessingException {
		// The constant is the receiver of equals, so a pointer whose mime type was never set is
		// rejected here instead of throwing.
		if (!"application/vnd.etsi.tsl+xml".equals(pointer.getMimeType())) {
			log.debug("Pointer to other TSL:"+pointer.getUrl().toString()+" has a not parseable MimeType:"+pointer.getMimeType());
			return null;
		}
		
		//check if TSL is already downloaded and processed
		if (dbService.isTslAlreadyProcessed(pointer.getUrl())) {
			log.trace("TSL:"+pointer.getUrl().toString()+" is processed already. Nothing do to any more ;) ");
			return null;
		}
		
		log.info("Start processing of national "+pointer.getCountryCode()+" TSL with URL:"+pointer.getUrl().toString());
		
		try {
			//Load trusted signer certificates from MOA local repository
			List<X509Certificate> expectedNationalTslSignerCerts = loadCertificatesFromResource(config.getPathToTrustAnchorMS()+pointer.getCountryCode().toLowerCase()+"/");

			// Missing parent certificates are only logged, and verification then relies on the
			// locally stored anchors alone.
			if ((pointer.getTrustedCerts()==null) || (pointer.getTrustedCerts().isEmpty())) {
				log.info("No allowed signer certificates on parent TSL for country:"+pointer.getCountryCode()+" and TSL-URL:"+pointer.getUrl().toString());
			} else
				expectedNationalTslSignerCerts.addAll(pointer.getTrustedCerts());
			
			//download national TSL and verify its signature
			DownloadDigestVerify verifiedTsl = downloadAndVerifyTSL(pointer.getUrl(), expectedNationalTslSignerCerts.listIterator());
        	
        	// Failing here happens before unmarshalling and before cleanUpCertificateInformation,
        	// so the data previously imported for this URL stays in the database.
        	if (!verifiedTsl.getVerified()) {
        		log.error("National "+pointer.getCountryCode()+" TSL:"+pointer.getUrl().toString()+" signature can not verified. TSL Update process stops!");
        		throw new TslProcessingException("National TSL signature can not verified. TSL Update process stops!");
        	}

        	//Load the COMPLETE pre-validated TSL and unmarshal it
   	    	TrustStatusListType tsl = unmarshalTSL(verifiedTsl);
   	    	
   	    	//cleanup old data from database
   	    	dbService.cleanUpCertificateInformation(pointer.getUrl().toString());
   	    	
   	    	//parse trust service provider information to database
   	    	parseTrustServiceProviderInformationIntoDatabase(tsl.getTrustServiceProviderList(), pointer);
   	    	
   	    	//parse next pointers to TSL and return it to caller
   	    	List<PointerToNationalTsl> nextTslResults = parsePointerToNationalTslFromInputTsl(tsl.getSchemeInformation());
   	    	
   	    	//update download status information
			dbService.writeTslDownloadInformation(verifiedTsl, pointer.getMimeType(), pointer.getCountryCode());
			
			// Reached only after cleanup, TSP import and pointer parsing all succeeded, so the
			// download record is written last. A failure in between leaves this URL's old
			// certificate rows removed and no new download record.
			return nextTslResults;
			
		} catch (TslProcessingException e) {
			// Processing failures propagate unchanged. Only database failures and other
			// TslException failures get a new wrapper that carries the URL context.
			throw e;
		} catch (TslDatabaseException e) {
			log.error("TSL service can not write to database.", e);
			throw new TslProcessingException("TSL service can not write to database.", e);
		} catch (TslException e) {
			log.error("TSL service has a general error during national TSL processing. (URL:"+pointer.getUrl().toString()+")", e);
			throw new TslProcessingException("TSL service has a general error during national TSL processing. (URL:"+pointer.getUrl().toString()+")", e);
		}
	}
	
	
	/**
	 * Uses the same download, verify and unmarshal path as processNationalTSL, but with the
	 * configured EU URL and anchor directory, and it imports no TSPs; it only harvests pointers.
	 * The returned list is never null, though it may be empty.
	 */
	public List<PointerToNationalTsl> processEUTSL() throws TslProcessingException {
	
		try {
			//Load trusted signer certificates from MOA local repository
			List<X509Certificate> expectedEuTslSignerCerts = loadCertificatesFromResource(config.getPathToTrustAnchorEU());
			
        	DownloadDigestVerify verifiedTsl = downloadAndVerifyTSL(config.getEuTslUrl(), expectedEuTslSignerCerts.listIterator());
        	
        	// Throwing before cleanUpDownloadInformation keeps the previous download records when
        	// the signature check fails.
        	if (!verifiedTsl.getVerified()) {
        		log.error("European TSL signature can not verified. TSL Update process stops!");
        		throw new TslProcessingException("European TSL signature can not verified. TSL Update process stops!");
        	}

        	//Load the COMPLETE pre-validated EU TSL and unmarshal it
   	    	TrustStatusListType euTsl = unmarshalTSL(verifiedTsl);
   	    	
   	    	//parse next pointers to TSL and return it to caller
   	    	List<PointerToNationalTsl> euTslResults = parsePointerToNationalTslFromInputTsl(euTsl.getSchemeInformation());
   	    	
		    //EU TSL was successfully downloaded, so delete download information table
   	    	//so we are sure to have ONLY trusted digest for each TSL processing.
   	    	dbService.cleanUpDownloadInformation();
   	    	
   	    	//write new trusted digest
			dbService.writeTslDownloadInformation(verifiedTsl, "" ,"EU");

			// The EU digest has already been written with an empty mime type and the label "EU",
			// after the download table was emptied.
			return euTslResults;

		} catch (TslProcessingException e) {
			throw e;
		} catch (TslDatabaseException e) {
			log.error("TSL service can not write to database.", e);
			throw new TslProcessingException("TSL service can not write to database.", e);
		} catch (TslException e) {
			log.error("TSL service has a general error during European TSL processing.", e);
			throw new TslProcessingException("TSL service has a general error during European TSL processing.", e);
		}
	}

	/**
	 * Sorts the chain with Util.arrangeCertificateChain and queries each certificate by
	 * fingerprint on its own read-only connection. The LinkedHashMap keeps that sorted order, and
	 * checkEndEntity treats its first entry as the end entity, so the arranged order decides which
	 * certificate that is. Under CHAIN_MODEL, checkAt is reassigned: the first certificate is
	 * checked at the given checkAt and each next one at the notBefore of the one before it.
	 */
	public LinkedHashMap<iaik.x509.X509Certificate, ITslEvaluationResult> evaluate(TslConstants.X509Model chainModel, List<iaik.x509.X509Certificate> certificate, Date checkAt, Date now) throws TslEvaluationException {
		LinkedHashMap<iaik.x509.X509Certificate, ITslEvaluationResult> cert2result = new LinkedHashMap<iaik.x509.X509Certificate, ITslEvaluationResult>();
		
		
		List<iaik.x509.X509Certificate> sortCerts = Arrays.asList(Util.arrangeCertificateChain( certificate.toArray( new iaik.x509.X509Certificate[certificate.size()] ),
				false));
		
     
		// TslEvaluationException thrown by checkEndEntity is not caught here and reaches the
		// caller unchanged; only processing, database and SQL failures are rewrapped.
		try {
			//evaluate all given certificates (this means in a given chain)
			//this will produce a Map that has as key the certificate to evaluate with attached
			//evaluation result or status
			for (Iterator<iaik.x509.X509Certificate> iter = sortCerts.iterator(); iter.hasNext();) {

				iaik.x509.X509Certificate certForEvaluation = iter.next();
				String certFingerPrint = TslCertificateUtils.getFingerPrint(certForEvaluation);

				// The finally block closes the connection even when the query or row mapping
				// throws, so no connection outlives its iteration.
				SqlConnectionWrapper connection = dbService.connectToDatabase(AbstractDBService.MODE.READ_ONLY);
				// Closing the connection also closes its statement and result set.
				try {
					PreparedStatement prep = connection.prepareStatement(DigitalIdContext.EVALUATE_CERT);
					prep.setString(1, certFingerPrint);
					// setDate binds SQL DATE values, so the validity comparisons in EVALUATE_CERT
					// see only the day, not the time of day.
					prep.setDate(2, new java.sql.Date(checkAt.getTime()));
					prep.setDate(3, new java.sql.Date(now.getTime()));

					ResultSet dbResult = prep.executeQuery();

					// Created and stored even when the query returns no rows, so every certificate
					// in the chain gets a map entry with a non-null result.
					TSLEvaluationResult result = new TSLEvaluationResult(certForEvaluation, certFingerPrint, checkAt, now);

					while (dbResult.next()) {

						// The row is an inner-class instance bound to this result, and later
						// end-entity results are created from the row the same way.
						TSLEvaluationResult.TSLResultRow row = result.new TSLResultRow();

						row.setCertHash(dbResult.getString(DigitalIdContext.COLS.hash.name()));
						row.setCertNotAfter(dbResult.getDate(DigitalIdContext.COLS.notAfter.name()));
						row.setCertNotBefore(dbResult.getDate(DigitalIdContext.COLS.notBefore.name()));
						row.setCertSKI(dbResult.getString(DigitalIdContext.COLS.ski.name()));
						row.setCertSubjectName(dbResult.getString(DigitalIdContext.COLS.subDN.name()));
						row.setCertSubjectNameHash(dbResult.getString(DigitalIdContext.COLS.subDNnormHash.name()));

						row.setTerritory(dbResult.getString(DigitalIdContext.COLS.territory.name()));
						row.setTslURL(dbResult.getString(DigitalIdContext.COLS.tslURL.name()));
						row.setTspEndDate(dbResult.getDate(DigitalIdContext.COLS.endDate.name()));
						row.setTspStartDate(dbResult.getDate(DigitalIdContext.COLS.startDate.name()));
						// Service extensions are stored as bytes and decoded back into an
						// ExtensionsListType here; checkEndEntity inspects exactly this object.
						row.setTspExtensions(TspServiceParserUtils.decodeServiceExtentsions(dbResult.getBytes(DigitalIdContext.COLS.sExt.name())));
						row.setTspStatus(dbResult.getString(DigitalIdContext.COLS.status.name()));
						row.setTspStatusType(dbResult.getString(DigitalIdContext.COLS.sType.name()));
						result.addTslResult(row);
					}

					dbResult.close();
					cert2result.put(certForEvaluation, result);
				} finally {
					connection.closeConnection();
				}
				
				//for the chain model the next certificate is checked at the notBefore date of this one
				if (chainModel == TslConstants.CHAIN_MODEL)
					checkAt = certForEvaluation.getNotBefore();
			}
			// Runs only after every certificate has its entry, because it reads the rows of all
			// entries while writing only the first entry's value.
			checkEndEntity(cert2result);
			
			return cert2result;

		} catch (TslProcessingException e) {
			log.warn("Certificate evaluation against TSL FAILED by reason of: "+e.getMessage(), e);
			throw new TslEvaluationException("Certificate evaluation against TSL FAILED by reason of: "+e.getMessage(), e);
		} catch (TslDatabaseException | SQLException e) {
			log.error("Certificate evaluation against TSL FAILED by reason of a Database interaction problem", e);
			throw new TslEvaluationException("Certificate evaluation against TSL FAILED by reason of a Database interaction problem", e);
		}	
	}
	
	/**
	 * Walks the TSL rows of every certificate but writes only to the first map entry. A row with
	 * no extensions, or a non-critical extension, sets a fresh plain end-entity result and
	 * replaces any earlier one. A matching critical Qualifications extension creates or extends a
	 * qualified result. AdditionalServiceInformation URIs are appended. Later rows and later
	 * certificates can overwrite earlier outcomes, so the final value depends on iteration order.
	 */
	private void checkEndEntity(LinkedHashMap<iaik.x509.X509Certificate, ITslEvaluationResult> cert2result) throws TslEvaluationException {
		Map.Entry<iaik.x509.X509Certificate, ITslEvaluationResult> endEntityEntry = null;
		for (Map.Entry<iaik.x509.X509Certificate, ITslEvaluationResult> entry : cert2result.entrySet()) {

			// Captured on the first iteration only; with an empty map the loop body never runs and
			// nothing changes.
			if (endEntityEntry == null)
				endEntityEntry = entry;

			ITslEvaluationResult evalResult = entry.getValue();
			// evaluate always stores a non-null result, so the fatal branch can only come from a
			// map filled elsewhere.
			if (evalResult != null) {
				List<TSLEvaluationResult.TSLResultRow> tlsRows = evalResult.getTslResults();
				
				for (Iterator<TSLEvaluationResult.TSLResultRow> tlsRowInterator = tlsRows.iterator(); tlsRowInterator.hasNext();) {
					
					TSLEvaluationResult.TSLResultRow row = tlsRowInterator.next();
					
					ExtensionsListType tspExtension = row.getTspExtensions();
					
					//TSP has NO extensions
					if (tspExtension == null) {
						//the complete TSP is trustworthy
						endEntityEntry.setValue(row.new TSLEndEntityResult());
						// Moves on to the next row, where a later row, of this or another
						// certificate, may still replace this result.
						continue;
					}
					
					List<ExtensionType> sieExtensionList = tspExtension.getExtension();
					
					for (ExtensionType ext : sieExtensionList) {
						
						//ignore not critical extensions
						if (!ext.isCritical()) {
							log.info("Ignore not-critical extensions on TSL");
							endEntityEntry.setValue(row.new TSLEndEntityResult());
							// Continues with the next extension of the same row, so a following
							// critical extension can still add qualifiers to the fresh result just
							// set.
							continue;
						}
						
						List<Object> extContent = ext.getContent();
						for (Object obj : extContent) {
							// Whitespace-only strings, as produced by mixed-content formatting,
							// are tolerated. Any other text aborts the whole evaluation with an
							// exception.
							if (obj instanceof java.lang.String) {
								//we have found a String in the extension
								if (((String) obj).trim().length()!=0) {
									log.warn("Unexpected String in Trust-Service extentsion: "+obj);
									throw new TslEvaluationException("Unexpected String in Trust-Service extentsion: "+obj);
								}
							} else if (obj instanceof JAXBElement) {
								//extension JAXBElement found, so determine type
								JAXBElement<?> jbe = (JAXBElement) obj;
								
								//got JAXB object value
								Object jbev = jbe.getValue();
								
								if (jbev instanceof QualificationsType) {
									QualificationsType qualifications = (QualificationsType) jbev;
									List<QualificationElementType> qualificationElements = qualifications.getQualificationElement();
									for (QualificationElementType qualificationElement : qualificationElements) {
										QualifiersType qualifiers = qualificationElement.getQualifiers();
										// The criteria list is matched against the end-entity
										// entry, not against the certificate this row belongs to.
										if (TslCertificateUtils.matchCriteriaList(endEntityEntry, qualificationElement.getCriteriaList())) {
											List<QualifierType> qualifierList = qualifiers.getQualifier();
											
											ITslEvaluationResult currentResult = endEntityEntry.getValue();
											// A value that is still the raw per-certificate
											// result, or null, is replaced. An existing end-entity
											// result is extended instead, so several matching
											// criteria lists yield the union of their qualifiers.
											if (currentResult == null || !(currentResult instanceof TSLEvaluationResult.TSLResultRow.TSLEndEntityResult)) 
												endEntityEntry.setValue(row.new TSLEndEntityResult(qualifierList));
											else {
												TSLEvaluationResult.TSLResultRow.TSLEndEntityResult updateResult = (TSLEvaluationResult.TSLResultRow.TSLEndEntityResult) currentResult;
												// Logs only when qualifiers were already present,
												// meaning an earlier criteria list had matched.
												if (updateResult.getQualifierList()!=null && !updateResult.getQualifierList().isEmpty())
													log.info("More than one criteria list matches in critical TSP extentsion. Result includes set union of qualifiers!");
												updateResult.addQualifiers(qualifierList);
											}
										} else {
											log.info("Certificate extensions does NOT match with Trust-Service extensions.");
										}
									}
								} else if (jbev instanceof AdditionalServiceInformationType) {
									TSLEvaluationResult.TSLResultRow.TSLEndEntityResult tslResultEndEntity = null;
									log.debug("Trust-Service extentsion includes a 'AdditionalInformationType' --> use it as it is");
									
									ITslEvaluationResult currentResult = endEntityEntry.getValue();
									// Reuses an existing end-entity result so that URIs from
									// several extensions accumulate on one object.
									if (currentResult == null || !(currentResult instanceof TSLEvaluationResult.TSLResultRow.TSLEndEntityResult)) {
										tslResultEndEntity = row.new TSLEndEntityResult();
										endEntityEntry.setValue(tslResultEndEntity);
									} else {
										tslResultEndEntity = (TSLEvaluationResult.TSLResultRow.TSLEndEntityResult) currentResult;
									}
									
									AdditionalServiceInformationType addServiceInfoType = (AdditionalServiceInformationType) jbev; 
									// A missing URI element is skipped silently, and an empty
									// value only logs a warning. Only a non-empty value is added.
									if (addServiceInfoType.getURI()!=null)
										if (MiscUtil.isNotEmpty(addServiceInfoType.getURI().getValue()))
											tslResultEndEntity.addAdditionalServiceInformation(addServiceInfoType.getURI().getValue());
										else 
											log.warn("Suspect EMPTY 'AdditionalServiceInformationType' on TSL:"+tslResultEndEntity.getTslURL());
								}
							}
						}
					}
				}
			} else
				log.fatal("Something goes WRONG, because 'TSLEvaluationResult' should never be NULL.");
		}
	}
	
	/**
	 * Imports each TSP in list order through a TrustServiceProcessingRunner. In multi-threaded
	 * mode every thread is started before any is awaited. The first failed task, in start order,
	 * throws, and any later tasks are not waited for.
	 */
	private void parseTrustServiceProviderInformationIntoDatabase(TrustServiceProviderListType trustServiceProviderList, PointerToNationalTsl pointer) throws TslProcessingException {
		// A null list, or one without providers, means there is nothing to import, and the already
		// emptied data stays empty.
		if ((trustServiceProviderList == null) || (trustServiceProviderList.getTrustServiceProvider() == null))
			return;

		List<FutureTask<Void>> imports = new ArrayList<FutureTask<Void>>();
		for (Iterator<TSPType> tspIterator = trustServiceProviderList.getTrustServiceProvider().iterator(); tspIterator.hasNext();) {
			TSPType tsp = tspIterator.next();
			String tspName = null;
			
			try {
				//prefer the English TSPName
				List<MultiLangNormStringType> tspNameList = tsp.getTSPInformation().getTSPName().getName();
				for (MultiLangNormStringType el : tspNameList) {
					// There is no break, so with several English entries the last one wins. A name
					// already chosen before an exception is kept.
					if (el.getLang().toLowerCase().equals("en"))
						tspName = el.getValue();
				}
				
				//otherwise take the first one
				if (tspName == null)
					if (!tspNameList.isEmpty())
						tspName = tspNameList.get(0).getValue();
				
			} catch (NullPointerException e) {
				log.info("Trust Service-Provider contains no TSPName Element");
			} finally {
				// Guarantees a non-null name, because it is used both in the thread name and by
				// the runner.
				if (tspName == null) 
					tspName = "noTSPNameFound";
			}

			//import the TSP into database,
			//multi-threaded only if "multiThreadedImportEnabled", otherwise single threaded
			TrustServiceProcessingRunner runner = new TrustServiceProcessingRunner(dbService, tsp, pointer, tspName);
			// In multi-threaded mode each TSP gets its own thread, named after country and TSP for
			// logging, and all of them are awaited below. Otherwise the runner runs on the calling
			// thread, in list order.
			if (config.isMultiThreadedImportEnabled()) {
				// Wrapping the Runnable with a null result lets get() return normally on success
				// or rethrow the runner's exception inside ExecutionException.
				FutureTask<Void> task = new FutureTask<Void>(runner, null);
				Thread t = new Thread(task);
				// For example, country AT with provider X yields the thread name "Country:AT
				// TSP:X", which shows up in log output.
				t.setName("Country:"+pointer.getCountryCode()+" TSP:"+tspName);
				t.start();
				imports.add(task);
			} else {
				runner.run();
			}

		}
		
		//the TSL is imported when every import thread has finished
		for (FutureTask<Void> task : imports) {
			try {
				// Blocks until this task finishes. In single-threaded mode the list is empty and
				// this loop does nothing.
				task.get();
			} catch (InterruptedException | ExecutionException e) {
				log.error("Import of national "+pointer.getCountryCode()+" TSL:"+pointer.getUrl().toString()+" FAILED.", e);
				throw new TslProcessingException("Import of national TSL FAILED.", e);
			}
		}
	}
	
	/**
	 * Builds one pointer per entry that has a non-empty, well-formed location. Entries without a
	 * URL or with a malformed URL are dropped. Unparseable certificates and unsupported additional
	 * information are only logged. Country code and mime type come only from AnyType content with
	 * a matching element name and namespace. A pointer lacking MimeType keeps a null mime type,
	 * and processNationalTSL later returns null for it.
	 */
	private List<PointerToNationalTsl> parsePointerToNationalTslFromInputTsl(TSLSchemeInformationType schemeInformation) {
		List<PointerToNationalTsl> resultList = new ArrayList<PointerToNationalTsl>();
		OtherTSLPointersType pointerToOtherTSL = schemeInformation.getPointersToOtherTSL();
		
		//a first check of given data
		if ((pointerToOtherTSL != null) && (pointerToOtherTSL.getOtherTSLPointer() != null)) {
			for (OtherTSLPointerType pointerToTsl : pointerToOtherTSL.getOtherTSLPointer()) {
				PointerToNationalTsl result = new PointerToNationalTsl();
				try {
					if (MiscUtil.isNotEmpty(pointerToTsl.getTSLLocation())) {
						log.debug("Parse PointerToOtherTSL with URL:"+pointerToTsl.getTSLLocation());
						//check if found URL is a valid URL
						result.setUrl(new URL(pointerToTsl.getTSLLocation()));
					} else {
						log.warn("Found 'OtherTSLPointer' element that contains NO pointer URL");
						//ignore this pointer because it's faulty
						continue;
					}
					
					if ((pointerToTsl.getServiceDigitalIdentities()!=null) && (pointerToTsl.getServiceDigitalIdentities().getServiceDigitalIdentity() != null)) { 
					
						for (DigitalIdentityListType cert : pointerToTsl.getServiceDigitalIdentities().getServiceDigitalIdentity()) {
							if (cert.getDigitalId() != null) { 
								for (DigitalIdentityType el : cert.getDigitalId()) {
									
									if (el.getX509Certificate() != null) {
										try {
											// Parsing the certificate bytes happens per
											// certificate, so one bad certificate drops only
											// itself, not the pointer.
											iaik.x509.X509Certificate x509Cert =  new iaik.x509.X509Certificate(el.getX509Certificate());
											//this is the total list of valid signer
											result.addTrustedCert(x509Cert);
										} catch (CertificateException e) {
											log.error("Pointer to other TSL:"+result.getUrl()+" contains a non parsable certificate.", e);
										}
									} else {
										log.warn("Pointer to other TSL:"+result.getUrl()+" contains no certificate information.");
									}
								}
							}
						}
					} else {
						log.warn("Pointer to other TSL:"+result.getUrl()+" contains NO trusted certificates for validation");
					}
					if ((pointerToTsl.getAdditionalInformation() != null) && (pointerToTsl.getAdditionalInformation().getTextualInformationOrOtherInformation() != null)) {
					
						//loop through values to find SchemeTerritory and MimeType
						for (Object el : pointerToTsl.getAdditionalInformation().getTextualInformationOrOtherInformation()) {
							
							// Non-AnyType entries, such as textual information, are skipped, so
							// they can set neither country nor mime type.
							if (!(el instanceof AnyType)) {
								log.warn("Pointer to other TSL:"+result.getUrl()+". Additional information of Type:"+el.getClass().getName()+" is not supported");
								continue;
							}
							AnyType otherInfo = (AnyType) el;
							if (otherInfo.getContent()!=null)
								for (Object contentObj : otherInfo.getContent()) {
									if (contentObj instanceof JAXBElement<?>) {
										JAXBElement<?> contentJaxB = ((JAXBElement<?>) contentObj);
										// Matching checks both the local name and the namespace,
										// so a same-named element from another namespace is only
										// traced.
										if ("SchemeTerritory".equals(contentJaxB.getName().getLocalPart()) && "http://uri.etsi.org/02231/v2#".equals(contentJaxB.getName().getNamespaceURI())) {
											result.setCountryCode((String) contentJaxB.getValue());
										} else if ("MimeType".equals(contentJaxB.getName().getLocalPart()) && "http://uri.etsi.org/02231/v2/additionaltypes#".equals(contentJaxB.getName().getNamespaceURI())) {
											result.setMimeType((String) contentJaxB.getValue());
										}
										else
											log.trace("Additional information contains a not recognised JAXBElement with name:"+contentJaxB.getName().getLocalPart());
									
									} else 
										log.trace("Additional information is not of Type JAXBElement<?>");
									
								}
						}
					}
					// Added even without certificates, country or mime type. The later processing
					// of the pointer decides whether it is usable.
					resultList.add(result);
						
				} catch (MalformedURLException e) {
					log.warn("Found 'OtherTSLPointer' element that contains a NOT valid URL", e);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Parses again the file recorded as the imported TSL during download, not the raw download. It
	 * uses a namespace-aware, schema-validating SAX parser and, through
	 * createTSLUnmarshaller(true), a validating unmarshaller. A document that fails either check
	 * becomes a TslProcessingException.
	 */
	private TrustStatusListType unmarshalTSL(DownloadDigestVerify verifiedTsl) throws TslProcessingException {
		try {
			FileInputStream fis = new FileInputStream(verifiedTsl.getImportedTsl());
			InputSource inputSource = new InputSource(new BufferedInputStream(fis));
			
			// The system id gives the parser a base location for any relative references in the
			// document.
			inputSource.setSystemId(FileDownloadUtils.file2SysId(verifiedTsl.getImportedTsl()));
			
			SAXParserFactory parserFactory =SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parserFactory.setSchema(TslConstants.schema);
			parserFactory.setValidating(true);
			//do not resolve external entities of the downloaded TSL
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser parser = parserFactory.newSAXParser();
			
			XMLReader reader = parser.getXMLReader();
			SAXSource saxSource  = new SAXSource(inputSource);
			// An XMLFilterImpl with the parser's reader as parent forwards all events unchanged to
			// the unmarshaller.
			saxSource.setXMLReader(new XMLFilterImpl(reader));
			Unmarshaller tslUnmarshaller = createTSLUnmarshaller(true);
			@SuppressWarnings("unchecked")
			JAXBElement<TrustStatusListType> tslE = (JAXBElement<TrustStatusListType>) tslUnmarshaller.unmarshal(saxSource);
			return tslE.getValue();
			
		} catch (FileNotFoundException | MalformedURLException e) {
			log.error("Supsect state! Can not find already downloaded file.", e);
			throw new TslProcessingException("Supsect state! Can not find already downloaded file.", e);
		} catch (ParserConfigurationException | TslInitializationException e) {
			log.error("TSL service found an internal configuration error.", e);
			throw new TslProcessingException("TSL service found an internal configuration error.", e);
		} catch (SAXException e) {
			log.error("TSL:"+verifiedTsl.getDldLoc()+" has an error during XML parsing", e);
			throw new TslProcessingException("TSL:"+verifiedTsl.getDldLoc()+" has an error during XML parsing", e);
		} catch (JAXBException e) {
			log.error("TSL:"+verifiedTsl.getDldLoc()+" has an error during XML unmarshal", e);
			throw new TslProcessingException("TSL:"+verifiedTsl.getDldLoc()+" has an error during XML unmarshal", e);
		}
	}
	
	/**
	 * Downloads into a cache temp file named after the URL. DigestCopyTSLInputStream computes a
	 * SHA-1 over the raw bytes while writing tmpFile, and the same stream feeds a
	 * schema-validating DOM parse. The signature outcome is stored in the result, not thrown, so
	 * callers must check getVerified.
	 */
	private DownloadDigestVerify downloadAndVerifyTSL(URL url, ListIterator<X509Certificate> expectedSignerCerts) throws TslException {
		log.debug("Starting download process for TSL:"+url);
		
		DownloadDigestVerify ddv = new DownloadDigestVerify();
		ddv.setDldLoc(url);

		try {
			//SHA-1 digest for REAL (no canonicalized) inputstream
			BinaryHashCache cache = BinaryHashCache.getInstance();
			File tmpFile = cache.createTemporaryFile();

			// URLEncoder percent-encodes characters such as ':' and '/', so the whole URL fits
			// into a single file-name segment.
			String fileName = url2filename(url);

			File tmpDlTslFile = cache.createTemporaryFile(fileName);

			//open TSL and compute SHA-1 digest
			File tslFile = FileDownloadUtils.processURL(url, tmpDlTslFile, config.getNetworkConnectionTimeout(), config.getNetworkReadTimeout());

			DigestCopyTSLInputStream dlTsl = new DigestCopyTSLInputStream(new FileInputStream(tslFile), createDigest(), tmpFile);

			Document tslDoc = null;
			try {
				//DOM Parsing of the TSL with schema validation
				tslDoc = DOMUtils.parse(dlTsl, tslFile.toURI().toString(), null, null, null, null, null,
						"http://www.w3.org/2001/XMLSchema", StringUtils.join(TslConstants.schemaSysId, " "),
						new MyLSResourceResolver(), null);

			} catch (ParserConfigurationException | SAXException | IOException | RuntimeException e) {
				throw new TslProcessingException("Error DOM parsing TSL.", e);
			} finally {
				try {
					dlTsl.close();
					// The digest is taken only after close, so it covers every byte the parser
					// consumed. The finally block records it even when parsing failed.
					ddv.setRawHash_(dlTsl.digest());
					ddv.setImportedTsl(dlTsl.getImportedTSL());
				} catch (IOException e) {
					throw new TslProcessingException("Could not close TSL InputStream.", e);
				}
				
			}

			log.debug( "TSL download complete. Start verification process ..." );
			
			// The iterator supplies the candidate signer certificates, in list order, to
			// TSLVerifier.
			ddv.setVerified(TSLVerifier.verifyTSL(tslDoc, expectedSignerCerts));
			                                                                                                     
			return ddv; 
		
		} catch (TslProcessingException | FileNotFoundException e) {
			// FileNotFoundException comes from opening the downloaded file and is reported like
			// any download failure.
			log.error("TSL from URL:"+url.toString()+" can not loaded or is not valid.", e);
			throw new TslProcessingException("TSL from URL:"+url.toString()+" can not loaded or is not valid.", e); 
		} catch (TslInitializationException e) {
			log.error("TSL service has an initialization error.", e);
			throw e;
		}
	}

	/**
	 * Every Java platform must provide SHA-1, so a failure here means a broken runtime and is
	 * reported as an initialization error.
	 */
	private MessageDigest createDigest() throws TslInitializationException {
		try {
			//transport digest of the downloaded TSL
			return MessageDigest.getInstance( "SHA-1" );
		} catch ( NoSuchAlgorithmException e ) {
			throw new TslInitializationException(e);
		}
	}
	
	private String url2filename(URL url) {
		return URLEncoder.encode(url.toString()).replace('\\', '_').replace('/', '~');
	}
	
	/**
	 * Reads every entry of one directory, without recursion. A missing path, or one that is not a
	 * directory, gives an empty list. Unreadable entries, including subdirectories, and files that
	 * are not certificates are logged and skipped, so the result can be empty without any
	 * exception.
	 */
	private List<X509Certificate> loadCertificatesFromResource(String path) {
		
		ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();
		File[] files = (new File(path)).listFiles();
		if (files == null)
			return certs;
		
		for (File file : files) {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				if (is != null) {
					// Each file must hold exactly one certificate that the iaik parser accepts.
					iaik.x509.X509Certificate cert = new iaik.x509.X509Certificate(is);
					if (cert != null) {
						certs.add(cert);
						
					}
				}	
			} catch ( IOException  ex) {
				log.error("File: "+file.getAbsolutePath()+" is not loadable.");	
			} catch (CertificateException e) {
				log.error("File: "+file.getAbsolutePath()+" is not a valid certificate.");	
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						log.error("Can not close FileInputStream!", e);
					}
			}
		}
		return certs;
	}
	
	/**
	 * opens a new tsl-unmarshaller instance
	 * @param validating set to true, to enable validation at unmarshal level as well
	 * @return the unmarshaller instance
	 * @throws TslInitializationException In case of any unmarshalling settings cannot be applied
	 */
	private static Unmarshaller createTSLUnmarshaller(boolean validating) throws TslInitializationException {
		// Delegates with a null listener, so no unmarshalling events are reported.
		return createTSLUnmarshaller(validating, null);
	}
	
	/**
	 * opens a new tsl-unmarshaller instance
	 * @param validating set to true, to enable validation at unmarshal level as well
	 * @param listener either a listener use to be notified on unmarshalling events or null, to attach no listener
	 * @return the unmarshaller instance
	 * @throws TslInitializationException In case of any unmarshalling settings cannot be applied
	 */
	private static Unmarshaller createTSLUnmarshaller(boolean validating, Unmarshaller.Listener listener) throws TslInitializationException {
		try {
			// Takes a new Unmarshaller from the shared context on every call, because JAXB
			// unmarshallers are not thread-safe and imports may run on several threads.
			Unmarshaller u = TslConstants.JAXBCONTEXT.createUnmarshaller();
			if (validating) 
				u.setSchema(TslConstants.schema);
			if (listener != null)
				u.setListener(listener);
			return u;
		} catch (JAXBException e) {
			throw new TslInitializationException("Error creating a TSL Unmarshaller.", e);
		}
	}
}
