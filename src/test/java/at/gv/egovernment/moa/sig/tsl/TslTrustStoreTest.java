/*
 * Checks that trust stores built from the imported TSL data admit only the certificates that match
 * a profile's territories, service statuses and service-type patterns. Null filters accept
 * everything, while an unknown status URI or an empty store id is refused as soon as the profile
 * is built.
 */
package at.gv.egovernment.moa.sig.tsl;

import static at.gv.egovernment.moa.sig.tsl.TslTestData.*;
import static org.junit.Assert.*;

import at.gv.egovernment.moa.sig.tsl.exception.TslPKIException;
import at.gv.egovernment.moa.sig.tsl.impl.TslServiceImpl;

import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreFactory;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trust stores over the TSL database, limited to countries, status and service types.
 */
public class TslTrustStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trustStoreTrustsOnlyCertificatesOfTheProfile() throws Exception {
		Env env = new Env(tmp.getRoot(), "AT", "DE");
		// Each certificate misses the first profile in exactly one way: the withdrawn CA by
		// status, the TSA by service type and the DE CA by territory.
		X509Certificate at = TslUpdateTest.ca("CN=AT CA"), withdrawn = TslUpdateTest.ca("CN=AT old CA"),
				tsa = TslUpdateTest.ca("CN=AT TSA"), de = TslUpdateTest.ca("CN=DE CA");
		env.write("AT", tsp("AT TSP", service(CA_QC, "CA", GRANTED, days(-10), certId(at), null, null),
				service(CA_QC, "old CA", WITHDRAWN, days(-10), certId(withdrawn), null, null),
				service("http://uri.etsi.org/TrstSvc/Svctype/TSA/QTST", "TSA", GRANTED, days(-10), certId(tsa), null, null)));
		env.write("DE", tsp("DE TSP", service(CA_QC, "CA", GRANTED, days(-10), certId(de), null, null)));
		env.eu("AT", "DE");
		TslServiceImpl service = env.service();

		TrustStore atQualified = TrustStoreFactory.getInstance(service.buildTrustStoreProfile(Arrays.asList("AT"),
				Arrays.asList(URI.create(GRANTED)), Arrays.asList(Pattern.compile(".*/CA/QC")), "at-qc"), new TransactionIdImpl("t"));
		assertEquals(Arrays.asList(true, false, false, false), trusted(atQualified, at, withdrawn, tsa, de));

		TrustStore all = TrustStoreFactory.getInstance(service.buildTrustStoreProfile(null, null, null, "all"), new TransactionIdImpl("t"));
		// With all three filters null, every certificate is trusted regardless of territory,
		// status or type.
		assertEquals(Arrays.asList(true, true, true, true), trusted(all, at, withdrawn, tsa, de));

		try {
			service.buildTrustStoreProfile(null, Arrays.asList(URI.create("http://example.org/unknown")), null, "bad");
			fail("unknown status accepted");
		} catch (TslPKIException e) {
		}
		try {
			service.buildTrustStoreProfile(null, null, null, "");
			fail("empty trust store id accepted");
		} catch (TslPKIException e) {
		}
	}

	private static List<Boolean> trusted(TrustStore store, X509Certificate... certs) throws Exception {
		// Results keep the order of the certificates passed in, so they can be compared with a
		// list of expected booleans.
		Boolean[] result = new Boolean[certs.length];
		for (int i = 0; i < certs.length; i++)
			result[i] = store.isTrusted(certs[i], new TransactionIdImpl("t"));
		return Arrays.asList(result);
	}
}
