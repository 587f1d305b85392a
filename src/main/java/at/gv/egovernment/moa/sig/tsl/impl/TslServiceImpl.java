/*
 * Sets up a TSL hash cache, a freshly emptied SQLite database file and JVM-wide XML and
 * name-parsing settings, then uses TslEngine to load the EU TSL and every national TSL reachable
 * through its pointers. It also checks certificate chains against the stored data and builds
 * trust-store and cert-store parameters. The config and dbService fields, set once by initialize,
 * are shared by every later call, and each call builds a new TslEngine over them.
 * updateTSLInformation, both evaluate methods and getCertStoreWithTSLCertificates fail with
 * TslException until initialize has completed.
 */
package at.gv.egovernment.moa.sig.tsl.impl;

import at.gv.egovernment.moa.sig.tsl.TslConstants;
import at.gv.egovernment.moa.sig.tsl.api.ITslConfiguration;
import at.gv.egovernment.moa.sig.tsl.api.ITslService;
import at.gv.egovernment.moa.sig.tsl.database.DatabaseServiceFactory;
import at.gv.egovernment.moa.sig.tsl.database.IDBService;
import at.gv.egovernment.moa.sig.tsl.engine.SecuredSAXParserFactoryImpl;
import at.gv.egovernment.moa.sig.tsl.engine.TslEngine;
import at.gv.egovernment.moa.sig.tsl.engine.data.BinaryHashCache;
import at.gv.egovernment.moa.sig.tsl.engine.data.ITslEndEntityResult;
import at.gv.egovernment.moa.sig.tsl.engine.data.ITslEvaluationResult;
import at.gv.egovernment.moa.sig.tsl.engine.data.PointerToNationalTsl;
import at.gv.egovernment.moa.sig.tsl.engine.data.TSLEvaluationResult;
import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;
import at.gv.egovernment.moa.sig.tsl.exception.TslException;
import at.gv.egovernment.moa.sig.tsl.exception.TslInitializationException;
import at.gv.egovernment.moa.sig.tsl.exception.TslPKIException;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;
import at.gv.egovernment.moa.sig.tsl.pki.TslTrustStoreHandler;
import at.gv.egovernment.moa.sig.tsl.pki.TslTrustStoreProfile;
import at.gv.egovernment.moa.sig.tsl.utils.MiscUtil;

import iaik.asn1.ObjectID;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.truststore.TrustStoreException;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.utils.RFC2253NameParser;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.XSecProvider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Implementation of the {@link ITslService} interface. This class performs the following steps:
 * <br/>
 * 1.) At initialization time:
 * <br/>
 * - initialize the TSL hash-cach 
 * <br/>
 * - initialize the database 
 * <br/>
 * - initialize the security components
 */
public class TslServiceImpl implements ITslService {
	
	private static Logger log = Logger.getLogger(TslServiceImpl.class); 
	
	/**
	 * Set only after every initialization step has succeeded, so a call that throws leaves it
	 * false and initialize can run again.
	 */
	private boolean isInitialized = false;
	
	/**
	 * Null until initialize runs; its service ID and hash-cache path are used by every later call.
	 */
	private ITslConfiguration config = null;
	
	/**
	 * Passed to every TslEngine and to the TslTrustStoreHandler; it is built in initialize.
	 */
	private IDBService dbService = null;
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void initialize(ITslConfiguration config) throws TslInitializationException {

		// A repeated call only logs, and the config passed to it is ignored.
		if( !this.isInitialized ) {
			
			this.config = config;
			
			 //Initialize TSL hash-cach
			BinaryHashCache.getInstance().initialize(config.getPathToTslHashCacheDirectory());
			
			//Initialize TSL database
			File dbFile = new File(config.getPathToSQLiteDatabaseFile());
	        // The file is deleted and recreated on every initialization, so no TSL data is stored
	        // until updateTSLInformation runs.
	        try {
	        	log.debug("Create SQLite databaise file ... ");
				dbFile.delete();
				dbFile.createNewFile();
			} catch (IOException e) {
				throw new TslInitializationException("Could not create database file", e);
			}
	        
			// Initialize the security services
	        System.setProperty("javax.xml.parsers.SAXParserFactory", SecuredSAXParserFactoryImpl.class.getName());
	        log.debug("### SURNAME registered as "+ObjectID.surName+" ###");
			// Lets the RFC 2253 name parser map the SURNAME attribute to its OID.
			RFC2253NameParser.register("SURNAME", ObjectID.surName);
			XSecProvider.addAsProvider(false);
			
			//Initialize database
			try {
				// A null result and a TslDatabaseException both end in TslInitializationException,
				// so the service stays uninitialized.
				dbService = DatabaseServiceFactory.buildDatabaseService(dbFile);
				if(dbService == null) {
					log.error("Can not build database interaction service!");
					throw new TslInitializationException("Can not build database interaction service!");
				}
			} catch (TslDatabaseException e) {
				throw new TslInitializationException("Can not build database interaction service!", e);
			}
			
			
			this.isInitialized = true;
		} else {
			log.info("TSL service with ID:"+this.config.getServiceID()+" is already initialized.");
		}
	}
	
	/**
	 * {@inheritDoc} 
	 * @throws TslException if TSL database update failed
	 */
	@Override
	public void updateTSLInformation() throws TslException {
		checkIfInitialized();

		log.debug("Starting update process for TSL service with ID:"+ config.getServiceID()+ " ...");
		//1.) process EU TSL
		TslEngine engine = new TslEngine(config, dbService);
		// The EU TSL is processed first; the pointers it returns seed the first round of national
		// TSL processing.
		List<PointerToNationalTsl> pointersToOtherTSLs = engine.processEUTSL();
		
		//1.1) Process linked National TSL
		boolean requireNextIteration = true;
		// Processing runs breadth-first. Each round processes the current pointers and collects
		// the pointers they return, keyed by URL string. For example, if the EU TSL points to AT
		// and DE and AT points to X, the second round processes only X.
		Iterator<PointerToNationalTsl> interator = pointersToOtherTSLs.iterator();
		requireNextIteration = interator.hasNext();
		while(requireNextIteration) {
			Map<String, PointerToNationalTsl> nextRoundProccesing = new HashMap<>();
			while(interator.hasNext()) {
				PointerToNationalTsl pointer = interator.next();
				// A failing national TSL is logged and skipped, so one bad list does not stop the
				// others or the later cleanup.
				try {

					List<PointerToNationalTsl> pointerToNextTSLs = engine.processNationalTSL(pointer);
					if(pointerToNextTSLs!=null && !pointerToNextTSLs.isEmpty()) {
						for(PointerToNationalTsl el: pointerToNextTSLs) {
							// URLs are deduplicated only within one round, and the first pointer
							// seen for a URL is kept.
							if(!nextRoundProccesing.containsKey(el.getUrl().toString())){
								nextRoundProccesing.put(el.getUrl().toString(), el);
							}
						}
					}
				} catch (TslProcessingException e) {
					/* Log error message AND CONTINUE */
					log.warn("National TSL from "+pointer.getCountryCode()+" can NOT be USED. Reason:" + e.getMessage());
				}
				
			}
			// Looping stops after the first round that yields no new pointers.
			if(!nextRoundProccesing.isEmpty()) {
				interator = nextRoundProccesing.values().iterator();
			} else {
				requireNextIteration = false;
			}
		}
		
		//Clean up database from "old" certificats
		dbService.cleanUPCertificatesWhichNotOnTSLAnyMore();
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public ITslEndEntityResult evaluate(List<X509Certificate> certificate, TslConstants.X509Model chainModel) throws TslException {
		
		// The current time is used as the signing time.
		return this.evaluate(certificate, new Date(), chainModel);
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public ITslEndEntityResult evaluate(List<X509Certificate> certificate,
			Date signingTime, TslConstants.X509Model chainModel) throws TslException {
		checkIfInitialized();
		
		log.debug("Starting certificate evaluation by using TSL information ... ");
		// The engine receives both the signing time and the current time as the evaluation time.
		TslEngine engine = new TslEngine(config, dbService);
		
		//evaluate TSL information
		LinkedHashMap<X509Certificate, ITslEvaluationResult> tslResult = 
				engine.evaluate(chainModel, certificate, signingTime, new Date());
		
		//get the result of the end-entity evaluation
		Map.Entry<X509Certificate, ITslEvaluationResult> firstEntityResult = tslResult.entrySet().iterator().next();
		ITslEvaluationResult firstEntityEvaluationResult = firstEntityResult.getValue();
		
		// A null value means no TSL data matched the end-entity certificate.
		if(firstEntityEvaluationResult == null) {
			log.info("Certificate: "+firstEntityResult.getKey().getSubjectDN()+" is NOT on the TSL");
			return null;
		}
		// Only a TSLEndEntityResult counts as listed; a plain TSLEvaluationResult is reported as
		// not on the TSL with a null return.
		if(firstEntityEvaluationResult instanceof TSLEvaluationResult.TSLResultRow.TSLEndEntityResult) {
			log.info("Certificate: "+firstEntityResult.getKey().getSubjectDN()+" is on the TSL");
			return (ITslEndEntityResult) firstEntityEvaluationResult;
		} else if(firstEntityEvaluationResult instanceof TSLEvaluationResult) {
			log.info("Certificate: "+firstEntityResult.getKey().getSubjectDN()+" is NOT on the TSL");
			return null;
		} else {
			// Any other result type is treated as an error, not as "not listed".
			log.fatal("TSL evaluation results as an unsupported class type '" + firstEntityEvaluationResult.getClass().getName()+"'");
			throw new TslException("TSL evaluation results as an unsupported class type");
		}			
	}
	
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public CertStoreParameters getCertStoreWithTSLCertificates() throws TslException {
		checkIfInitialized();

		// The store name is "TSL-" plus the service ID, so service ID "A" gives "TSL-A", and it
		// reads from the hash-cache directory.
		DefaultDirectoryCertStoreParameters csParams  = 
				new DefaultDirectoryCertStoreParameters("TSL-"+config.getServiceID(), 
						config.getPathToTslHashCacheDirectory(), false, true);

		log.debug("Build CertStore from TSL certificate hashcache directory");
		return csParams;	
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TslTrustStoreProfile buildTrustStoreProfile(final List<String> countryCodes,
			final List<URI> serviceStatus, 
			List<Pattern> serviceType, 
			final String trustStoreId) throws TslPKIException {
	
		// Each status URI must be a key of SERVICE_STATUS_URI_TO_SHORT; the first unknown one
		// aborts the build. A null list skips the check.
		if (serviceStatus != null) {
			for (URI el : serviceStatus) {
				if (!TslConstants.SERVICE_STATUS_URI_TO_SHORT.containsKey(el)) {
					log.warn("TSP Status: "+el+" is unkown.");
					throw new TslPKIException("TSP Status: "+el+" is unkown.");				
				}
			}
		}
		if(serviceStatus == null) {
			log.info("TSP status is empty or null --> Allow all TSP status for TrustStore with Id:"+trustStoreId);
		}
		// Null or empty country codes are passed on unchanged, as are null status lists.
		if((countryCodes == null) || countryCodes.isEmpty()) {
			log.info("CountryCodes are empty or null --> Allow all TSP countries for TrustStore with Id:"+trustStoreId);
		}
		if((serviceType == null) || serviceType.isEmpty()) {
			log.info("TSP service-type is null --> Allow all TSP service-types for TrustStore with Id:"+trustStoreId);
			// An absent or empty service-type list is replaced by one pattern that matches every
			// type.
			serviceType = Arrays.asList(Pattern.compile(".*"));
		}
		// Checked after the status list, so an unknown status is reported before a missing ID.
		if(MiscUtil.isEmpty(trustStoreId)) {
			throw new TslPKIException("TrustStoreId is empty or null");				
		}

        // Setup the TrustStore base on given trust anchors
		final TslTrustStoreProfile trustStoreProfile = new TslTrustStoreProfile(
				countryCodes, serviceStatus, serviceType, trustStoreId);

		// Register TslTrustStoreHandler
        try {
			// The returned trust store is discarded. The handler backed by dbService is registered
			// only when the factory cannot yet build a store for this profile.
			TrustStoreFactory.getInstance(trustStoreProfile, new TransactionIdImpl("TSL-TrustStore initialization"));
		} catch (TrustStoreException e) {
			/* TrustStore NOT built --> init the TslTrustStoreHandler */
			log.debug("Register TSL TrustStore handler ...");
			TrustStoreFactory.addTrustStoreHandler(new TslTrustStoreHandler(dbService));
		}
        return trustStoreProfile;
	}
	
	
	@Override
	@Deprecated
	public List<URI> evaluateQualifier(List<X509Certificate> certificate, Date signingTime) throws TslException {
		// Uses TslConstants.CHAIN_MODEL and returns null when the end-entity certificate is not on
		// the TSL.
		ITslEndEntityResult result = this.evaluate(certificate, signingTime, TslConstants.CHAIN_MODEL);
		
		log.debug("Starting certificate 'Qualifier' evaluation by using TSL information ... ");
		
		if(result!= null) {
			return result.getEvaluatedQualifier();
		}
		return null;
	}

	@Override
	@Deprecated
	public List<URI> evaluateQualifier(List<X509Certificate> asList) throws TslException {
		// Uses the current time as the signing time.
		return this.evaluateQualifier(asList, new Date());
	}

	@Override
	@Deprecated
	public URI evaluateServiceTypeIdentifier(List<X509Certificate> certificate, Date signingTime) throws TslException {
		// Uses TslConstants.CHAIN_MODEL and returns null when the end-entity certificate is not on
		// the TSL.
		ITslEndEntityResult result = this.evaluate(certificate, signingTime, TslConstants.CHAIN_MODEL);

		log.debug("Starting certificate 'ServiceType' evaluation by using TSL information ... ");
		
		if(result!= null) {
			return result.getEvaluatedServiceTypeIdentifier();
		}
		return null;
	}

	@Override
	@Deprecated
	public URI evaluateServiceTypeIdentifier(List<X509Certificate> certificate) throws TslException {
		// Uses the current time as the signing time.
		return this.evaluateServiceTypeIdentifier(certificate, new Date());
	}

	/**
	 * Shared guard for the methods that need config and dbService to be set by initialize.
	 */
	private void checkIfInitialized() throws TslException {
		if(!this.isInitialized) {
			log.error("TSL service is not initialized!");
			throw new TslException("TSL service is not initialized!");
		}
	}
	
}
