/*
 * Tests certificate evaluation against a TSL built once for all tests. @BeforeClass writes an AT
 * list with one provider and two CA/QC services. "Qualified CA" is granted and carries four
 * qualification rules and one additional-info entry. "Changed CA" is withdrawn, with a granted
 * history instance. The service, environment and chains are static and shared, and no test
 * modifies them. The tests check the result fields, the status under the chain and shell models,
 * null for a certificate that is not listed, and the failure of a service that was never
 * initialized.
 */
package at.gv.egovernment.moa.sig.tsl;

import static at.gv.egovernment.moa.sig.tsl.TslTestData.*;
import static org.junit.Assert.*;

import at.gv.egovernment.moa.sig.tsl.engine.data.ITslEndEntityResult;
import at.gv.egovernment.moa.sig.tsl.exception.TslException;
import at.gv.egovernment.moa.sig.tsl.impl.TslServiceImpl;

import java.net.URI;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Evaluation of certificate chains against the imported TSL information.
 */
public class TslEvaluationTest {

	/**
	 * Common prefix of the qualifier and additional-info URIs used below.
	 */
	private static final String Q = "http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Env env;
	private static TslServiceImpl service;
	private static List<iaik.x509.X509Certificate> qualified, changed, unlisted;

	/**
	 * Re-encodes each certificate as an iaik certificate, keeping the order given.
	 */
	static List<iaik.x509.X509Certificate> chain(X509Certificate... certs) throws Exception {
		List<iaik.x509.X509Certificate> chain = new ArrayList<iaik.x509.X509Certificate>();
		for (X509Certificate el : certs)
			chain.add(new iaik.x509.X509Certificate(el.getEncoded()));
		return chain;
	}

	/** a CA and an end entity it issued, valid from the given day, as chain [CA, end entity] */
	static X509Certificate[] caAndEndEntity(String name, int endEntityFrom) throws Exception {
		// The CA's key pair creates the CA certificate and, through keys.getPrivate(), signs the
		// end entity; the end entity gets its own new key pair.
		KeyPair keys = keys();
		X509Certificate ca = cert("CN=" + name + ",C=AT", keys, null, null, days(-300), days(3650), true, KeyUsage.keyCertSign);
		return new X509Certificate[] { ca, cert("CN=Signer of " + name + ",C=AT", keys(), ca, keys.getPrivate(),
				days(endEntityFrom), days(365), false, KeyUsage.nonRepudiation, "1.2.3.4") };
	}

	@BeforeClass
	public static void importTsl() throws Exception {
		env = new Env(tmp.getRoot(), "AT");
		// The Changed CA end entity starts at days(-30), earlier than the other two at days(-5).
		X509Certificate[] q = caAndEndEntity("Qualified CA", -5), c = caAndEndEntity("Changed CA", -30), u = caAndEndEntity("Unlisted CA", -5);
		String[] nonRepudiation = { "nonRepudiation" };
		// Changed CA is WITHDRAWN from days(-20), and its history instance is GRANTED from
		// days(-200).
		env.write("AT", tsp("TSP", service(CA_QC, "Qualified CA", GRANTED, days(-100), certId(q[0]),
				qualifications(true, "all", nonRepudiation, null, Q + "QCWithSSCD")
						+ qualifications(true, "atLeastOne", nonRepudiation, new String[] { "9.9.9" }, Q + "QCStatement")
						+ qualifications(true, "none", null, new String[] { "1.2.3.4" }, Q + "QCNoSSCD")
						+ qualifications(true, "all", nonRepudiation, new String[] { "9.9.9" }, Q + "QCForLegalPerson")
						+ additionalInfo(true, Q + "ForeSignatures"), null),
				service(CA_QC, "Changed CA", WITHDRAWN, days(-20), certId(c[0]), null,
						history(CA_QC, "Changed CA", GRANTED, days(-200), certId(c[0])))));
		env.eu("AT");
		service = env.service();
		qualified = chain(q);
		// qualified keeps the [CA, end entity] order of caAndEndEntity, while changed and unlisted
		// put the end entity first.
		changed = chain(c[1], c[0]);
		unlisted = chain(u[1], u[0]);
	}

	@Test
	public void evaluatesQualifiedCaWithMatchingQualifiers() throws Exception {
		ITslEndEntityResult result = service.evaluate(qualified, TslConstants.CHAIN_MODEL);
		assertEquals(GRANTED, result.getTspStatus());
		assertEquals(URI.create(CA_QC), result.getEvaluatedServiceTypeIdentifier());
		assertEquals("AT", result.getTerritory());
		assertEquals(env.base + "at.xml", result.getTslURL());
		assertEquals(Arrays.asList(URI.create(Q + "QCWithSSCD"), URI.create(Q + "QCStatement")), result.getEvaluatedQualifier());
		assertEquals(Arrays.asList(Q + "ForeSignatures"), result.getAdditionalServiceInformation());

		// The narrower calls must agree with the full evaluation.
		assertEquals(result.getEvaluatedQualifier(), service.evaluateQualifier(qualified));
		assertEquals(URI.create(CA_QC), service.evaluateServiceTypeIdentifier(qualified));
		// After evaluation, openHandles must report zero for the database file.
		assertEquals(0, openHandles(env.args.get("db")));
	}

	@Test
	public void checksTheStatusAtTheTimeTheModelGives() throws Exception {
		// The chain model gives GRANTED; the end entity dates from days(-30), before the
		// withdrawal at days(-20). The shell model at the current time gives WITHDRAWN, while at
		// days(-25) it still falls in the granted period.
		assertEquals(GRANTED, service.evaluate(changed, TslConstants.CHAIN_MODEL).getTspStatus());
		assertEquals(WITHDRAWN, service.evaluate(changed, TslConstants.SHELL_MODEL).getTspStatus());
		assertEquals(GRANTED, service.evaluate(changed, days(-25), TslConstants.SHELL_MODEL).getTspStatus());
	}

	@Test
	public void certificateNotOnTslGivesNull() throws Exception {
		// A certificate on no TSL gives null from all three calls rather than an exception.
		assertNull(service.evaluate(unlisted, TslConstants.CHAIN_MODEL));
		assertNull(service.evaluateQualifier(unlisted));
		assertNull(service.evaluateServiceTypeIdentifier(unlisted));
	}

	@Test(expected = TslException.class)
	public void evaluationBeforeInitializeFails() throws Exception {
		// Evaluating without initialize must throw TslException.
		new TslServiceImpl().evaluate(qualified, TslConstants.CHAIN_MODEL);
	}
}
