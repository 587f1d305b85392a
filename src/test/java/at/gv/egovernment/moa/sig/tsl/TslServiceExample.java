/*
 * Shows a full caller run from the command line. Config maps the parsed arguments onto the
 * configuration getters. main must call initialize before updateTSLInformation and evaluate. It
 * reads the chain files, evaluates the chain at the signing time under the chosen model and prints
 * the result or that the certificate is not listed. It then prints the certificate store's id and
 * directory. Last, it builds a trust-store profile from the filter arguments and asks the
 * resulting trust store about the chain's last certificate.
 */
package at.gv.egovernment.moa.sig.tsl;

import at.gv.egovernment.moa.sig.tsl.api.ITslConfiguration;
import at.gv.egovernment.moa.sig.tsl.engine.data.ITslEndEntityResult;
import at.gv.egovernment.moa.sig.tsl.impl.TslServiceImpl;
import at.gv.egovernment.moa.sig.tsl.pki.TslTrustStoreProfile;

import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Example of a caller of the TSL service. Arguments are key=value pairs: euTslUrl, euAnchors,
 * msAnchors, hashCache, db, connectTimeout, readTimeout, multiThreaded, chain (certificate files,
 * comma separated, end entity first), signingTime (ISO instant), model (CHAIN or SHELL), and for
 * the trust store countries, status (URIs) and types (patterns), each comma separated.
 */
public class TslServiceExample {

	/**
	 * The configuration the caller hands in, read from the arguments.
	 */
	public static class Config implements ITslConfiguration {

		private final Map<String, String> args;

		public Config(Map<String, String> args) {
			this.args = args;
		}

		public String getServiceID() {
			// Fixed service id for this example.
			return "example";
		}

		public URL getEuTslUrl() {
			try {
				// A missing or malformed euTslUrl surfaces as IllegalArgumentException.
				return new URL(args.get("euTslUrl"));
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}

		public String getPathToTrustAnchorEU() {
			return args.get("euAnchors");
		}

		public String getPathToTrustAnchorMS() {
			return args.get("msAnchors");
		}

		public String getPathToTslHashCacheDirectory() {
			return args.get("hashCache");
		}

		public String getPathToSQLiteDatabaseFile() {
			return args.get("db");
		}

		public int getNetworkConnectionTimeout() {
			// Defaults to 10000 when absent; a non-numeric value throws NumberFormatException.
			return Integer.parseInt(args.getOrDefault("connectTimeout", "10000"));
		}

		public int getNetworkReadTimeout() {
			return Integer.parseInt(args.getOrDefault("readTimeout", "10000"));
		}

		public boolean isMultiThreadedImportEnabled() {
			// A missing value gives false, and only "true" in any case gives true.
			return Boolean.parseBoolean(args.get("multiThreaded"));
		}
	}

	public static void main(String[] argv) throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		// Splits at the first '=', so "a=b=c" gives key "a" and value "b=c"; an argument without
		// '=' throws, since indexOf returns -1.
		for (String el : argv)
			args.put(el.substring(0, el.indexOf('=')), el.substring(el.indexOf('=') + 1));

		TslServiceImpl service = new TslServiceImpl();
		service.initialize(new Config(args));
		// Runs after initialize, which the service requires before any evaluation, so the
		// evaluation sees the imported lists.
		service.updateTSLInformation();

		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		// chain is required; the file order becomes the chain order, end entity first.
		for (String file : args.get("chain").split(","))
			try (InputStream in = new FileInputStream(file)) {
				chain.add(new X509Certificate(in));
			}
		// Expects an ISO-8601 instant ending in Z; without the argument it uses the current time.
		Date signingTime = args.containsKey("signingTime") ? Date.from(Instant.parse(args.get("signingTime"))) : new Date();
		// "SHELL" becomes SHELL_MODEL; a value with no matching constant throws
		// IllegalArgumentException.
		ITslEndEntityResult result = service.evaluate(chain, signingTime,
				TslConstants.X509Model.valueOf(args.getOrDefault("model", "CHAIN") + "_MODEL"));
		// A null result means no TSL entry was found for the chain.
		if (result == null)
			System.out.println("The certificate is NOT on the TSL");
		else
			System.out.println("status: " + result.getTspStatus() + "\nservice type: " + result.getEvaluatedServiceTypeIdentifier()
					+ "\nqualifiers: " + result.getEvaluatedQualifier() + "\nterritory: " + result.getTerritory()
					+ "\nTSL: " + result.getTslURL());

		DefaultDirectoryCertStoreParameters certStore = (DefaultDirectoryCertStoreParameters) service.getCertStoreWithTSLCertificates();
		System.out.println("cert store: " + certStore.getId() + " in " + certStore.getRootDirectory());

		// An empty status list is passed as null so that every status is allowed. An empty country
		// list already allows every country. With no types, no pattern matches, and the trust
		// store trusts nothing.
		List<URI> status = new ArrayList<URI>();
		for (String el : list(args.get("status")))
			status.add(URI.create(el));
		List<Pattern> types = new ArrayList<Pattern>();
		for (String el : list(args.get("types")))
			types.add(Pattern.compile(el));
		TslTrustStoreProfile profile = service.buildTrustStoreProfile(list(args.get("countries")),
				status.isEmpty() ? null : status, types, "example-truststore");
		// The last certificate is checked, which in an end-entity-first chain is the topmost one.
		boolean trusted = TrustStoreFactory.getInstance(profile, new TransactionIdImpl("example"))
				.isTrusted(chain.get(chain.size() - 1), new TransactionIdImpl("example"));
		System.out.println("trust store " + profile.getId() + " trusts " + chain.get(chain.size() - 1).getSubjectX500Principal() + ": " + trusted);
	}

	/**
	 * A null value gives an empty list; "a,b" gives [a, b], and split drops trailing empty
	 * strings.
	 */
	private static List<String> list(String value) {
		List<String> result = new ArrayList<String>();
		if (value != null)
			for (String el : value.split(","))
				result.add(el);
		return result;
	}

}
