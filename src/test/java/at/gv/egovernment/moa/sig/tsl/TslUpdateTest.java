/*
 * Runs the TSL update end to end on folders built by TslTestData.Env, and checks the
 * tslCertificates table directly over JDBC. rows and row render database rows and expected rows in
 * the same space-separated form, so the results can be compared as sorted strings. The tests cover
 * history instances and how they match certificates, repeated updates, multithreaded import,
 * connection cleanup after a failed write, and lists refused for a bad signature or schema.
 */
package at.gv.egovernment.moa.sig.tsl;

import static at.gv.egovernment.moa.sig.tsl.TslTestData.*;
import static org.junit.Assert.*;

import at.gv.egovernment.moa.sig.tsl.exception.TSLSecurityException;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;
import at.gv.egovernment.moa.sig.tsl.impl.TslServiceImpl;
import at.gv.egovernment.moa.sig.tsl.utils.TslCertificateUtils;

import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Update of the TSL information: download and signature check of the EU and national TSLs and the
 * import of their trust services into the database and the hash cache.
 */
public class TslUpdateTest {

	private static final String TSA = "http://uri.etsi.org/TrstSvc/Svctype/TSA/QTST";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static X509Certificate ca(String subject) throws Exception {
		// CAs are valid from 200 days ago, so every start date the tests use lies inside their
		// validity.
		return cert(subject, keys(), null, null, days(-200), days(3650), true, KeyUsage.keyCertSign);
	}

	/** the rows of the certificate table, each "hash territory tspName serviceName status type start end" */
	static List<String> rows(Env env, String where, String... params) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + env.args.get("db"));
				PreparedStatement prep = c.prepareStatement("SELECT hash, territory, tspName, serviceName, status, sType, "
						+ "startDate, endDate, subDNnormHash FROM tslCertificates " + where)) {
			// Parameters bind in order to the ? placeholders of the WHERE clause.
			for (int i = 0; i < params.length; i++)
				prep.setString(i + 1, params[i]);
			ResultSet rs = prep.executeQuery();
			while (rs.next())
				rows.add(where.isEmpty() ? rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4)
						+ " " + rs.getString(5) + " " + rs.getString(6) + " " + rs.getLong(7) + " " + rs.getObject(8) : rs.getString(9));
		}
		// Sorting makes the comparison independent of insertion order.
		Collections.sort(rows);
		return rows;
	}

	static String row(X509Certificate cert, String territory, String tsp, String service, String status, String type,
			Date start, Date end) throws Exception {
		return TslCertificateUtils.getFingerPrint(cert) + " " + territory + " " + tsp + " " + service + " " + status + " "
				+ type + " " + start.getTime() + " " + (end == null ? null : end.getTime());
	}

	@Test
	public void importsProvidersWithServicesAndHistoryIntoDatabaseAndHashCache() throws Exception {
		Env env = new Env(tmp.getRoot(), "AT");
		// Serving before eu() makes the EU pointers use HTTP URLs.
		env.serve();
		X509Certificate ca = ca("CN=Qualified CA,C=AT"), tsa = ca("CN=Timestamping,C=AT");
		Date start = days(-50), histStart = days(-100), tsaStart = days(-30);
		env.write("AT", tsp("TSP one", service(CA_QC, "CA one", GRANTED, start, certId(ca),
				qualifications(true, "all", new String[] { "nonRepudiation" }, null, "http://example.org/q"),
				history(CA_QC, "CA one", WITHDRAWN, histStart, certId(ca))))
				+ tsp("TSP two", service(TSA, "TSA two", GRANTED, tsaStart, certId(tsa), null, null)));
		env.eu("AT");
		TslServiceImpl service = env.service();

		// The history instance becomes its own row, ending where the current service status starts
		// (histStart to start); current statuses have no end.
		assertEquals(Arrays.asList(row(ca, "AT", "TSP one", "CA one", WITHDRAWN, CA_QC, histStart, start),
				row(ca, "AT", "TSP one", "CA one", GRANTED, CA_QC, start, null),
				row(tsa, "AT", "TSP two", "TSA two", GRANTED, TSA, tsaStart, null)).stream().sorted().toList(), rows(env, ""));

		DefaultDirectoryCertStoreParameters certStore = (DefaultDirectoryCertStoreParameters) service.getCertStoreWithTSLCertificates();
		assertEquals("TSL-example", certStore.getId());
		// a second service, on a database of its own, keeps the hash cache that the first one filled
		Map<String, String> second = new HashMap<String, String>(env.args);
		// The second service uses its own database but the same hash cache path, and it is only
		// initialized, never updated.
		second.put("db", tmp.getRoot() + "/second.sqlite");
		new TslServiceImpl().initialize(new TslServiceExample.Config(second));
		for (X509Certificate cert : Arrays.asList(ca, tsa)) {
			String hash = TslCertificateUtils.getFingerPrint(cert);
			// The cached file lives at subjectdn/<subDNnormHash>/<hash>, with the folder name read
			// from the first database.
			File cached = new File(certStore.getRootDirectory(), "subjectdn/" + rows(env, "WHERE hash = ?", hash).get(0) + "/" + hash);
			assertArrayEquals(cert.getEncoded(), Files.readAllBytes(cached.toPath()));
		}
	}

	@Test
	public void storesHistoryInstanceOnlyWhenItNamesTheCertificate() throws Exception {
		Env env = new Env(tmp.getRoot(), "AT");
		String subject = "CN=History CA,SURNAME=Muster,C=AT";
		X509Certificate ca = ca(subject), other = ca("CN=Other CA,C=AT");
		// Instances at -20 (certificate), -30 (SKI), -40 (name) and -50 (SKI plus name) name the
		// CA. The one at -60 has another key and the one at -70 has a matching SKI but another
		// name, so only -50 through -20 plus the current -10 are expected.
		String history = history(CA_QC, "CA", GRANTED, days(-20), certId(ca))
				+ history(CA_QC, "CA", GRANTED, days(-30), skiId(ca))
				+ history(CA_QC, "CA", GRANTED, days(-40), nameId(subject))
				+ history(CA_QC, "CA", GRANTED, days(-50), skiId(ca) + nameId(subject))
				+ history(CA_QC, "CA", GRANTED, days(-60), skiId(other))
				+ history(CA_QC, "CA", GRANTED, days(-70), skiId(ca) + nameId("CN=Other CA,C=AT"));
		env.write("AT", tsp("TSP", service(CA_QC, "CA", WITHDRAWN, days(-10), certId(ca), null, history)));
		env.eu("AT");
		env.service();

		Set<Long> days = new TreeSet<Long>();
		for (String row : rows(env, ""))
			days.add(Math.round((Long.parseLong(row.split(" ")[6]) - System.currentTimeMillis()) / 86400000.0));
		assertEquals(new TreeSet<Long>(Arrays.asList(-50L, -40L, -30L, -20L, -10L)), days);
	}

	@Test
	public void repeatedUpdateKeepsNoDuplicatesAndDropsListsNoLongerReached() throws Exception {
		Env env = new Env(tmp.getRoot(), "AT", "DE");
		X509Certificate at = ca("CN=AT CA,C=AT"), de = ca("CN=DE CA,C=DE");
		env.write("AT", tsp("AT TSP", service(CA_QC, "AT CA", GRANTED, days(-10), certId(at), null, null)));
		env.write("DE", tsp("DE TSP", service(CA_QC, "DE CA", GRANTED, days(-10), certId(de), null, null)));
		env.eu("AT", "DE");
		TslServiceImpl service = env.service();
		List<String> rows = rows(env, "");
		assertEquals(2, rows.size());

		// A second update over unchanged lists must leave exactly the same rows.
		service.updateTSLInformation();
		assertEquals(rows, rows(env, ""));

		// Rewriting the EU list without DE makes the next update drop the DE rows.
		env.eu("AT");
		service.updateTSLInformation();
		assertEquals(Arrays.asList(TslCertificateUtils.getFingerPrint(at)), Arrays.asList(rows(env, "").get(0).split(" ")[0]));
		assertEquals(1, rows(env, "").size());
	}

	@Test
	public void multiThreadedImportStoresTheSameRows() throws Exception {
		Env env = new Env(tmp.getRoot(), "AT");
		StringBuilder tsps = new StringBuilder();
		// Four TSPs with two services each give 8 rows.
		for (int i = 0; i < 4; i++)
			tsps.append(tsp("TSP " + i, service(CA_QC, "CA " + i, GRANTED, days(-10), certId(ca("CN=CA " + i)), null, null),
					service(TSA, "TSA " + i, GRANTED, days(-20), certId(ca("CN=TSA " + i)), null, null)));
		env.write("AT", tsps.toString());
		env.eu("AT");
		env.service();
		List<String> singleThreaded = rows(env, "");
		assertEquals(8, singleThreaded.size());

		env.args.put("multiThreaded", "true");
		// A fresh database keeps the multithreaded rows apart from the single-threaded ones.
		env.args.put("db", tmp.getRoot() + "/multi.sqlite");
		env.service();
		assertEquals(singleThreaded, rows(env, ""));
	}

	@Test
	public void closesTheImportConnectionWhenTheDatabaseRejectsAWrite() throws Exception {
		Env env = new Env(tmp.getRoot(), "AT");
		env.write("AT", tsp("TSP", service(CA_QC, "CA", GRANTED, days(-10), certId(ca("CN=CA,C=AT")), null, null)));
		env.eu("AT");
		TslServiceImpl service = new TslServiceImpl();
		service.initialize(new TslServiceExample.Config(env.args));
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + env.args.get("db"))) {
			// The trigger aborts every insert; its connection is closed before the update so it is
			// not counted below.
			c.createStatement().execute("CREATE TRIGGER reject BEFORE INSERT ON tslCertificates BEGIN SELECT RAISE(ABORT, 'rejected'); END");
		}
		// Despite every insert failing, the update call must return without throwing.
		service.updateTSLInformation();
		assertEquals(0, openHandles(env.args.get("db")));
	}

	@Test
	public void refusesTslsWithBadSignatureOrSchema() throws Exception {
		Env env = new Env(tmp.getRoot(), "AT", "DE");
		X509Certificate at = ca("CN=AT CA,C=AT");
		env.write("AT", tsp("AT TSP", service(CA_QC, "AT CA", GRANTED, days(-10), certId(at), null, null)));
		// The DE list is signed with the AT signer, and XX points at a file that does not exist;
		// neither stops the AT import.
		String de = tsl("DE", null, tsp("DE TSP", service(CA_QC, "DE CA", GRANTED, days(-10), certId(ca("CN=DE CA,C=DE")), null, null)));
		write(env.dir, "de.xml", sign(de, env.keys.get("AT").getPrivate(), env.signers.get("AT")));
		env.eu("AT", "DE", "XX");
		TslServiceImpl service = env.service();
		assertEquals(Arrays.asList(TslCertificateUtils.getFingerPrint(at)), Arrays.asList(rows(env, "").get(0).split(" ")[0]));
		assertEquals(1, rows(env, "").size());

		String eu = tsl("EU", pointer(env.base + "at.xml", "AT"), null);
		String signed = new String(sign(eu, env.keys.get("EU").getPrivate(), env.signers.get("EU")), StandardCharsets.UTF_8);
		// The four EU lists are signed with the wrong key, changed after signing, unsigned, and
		// validly signed but with a non-numeric sequence number.
		for (String bad : Arrays.asList(new String(sign(eu, env.keys.get("AT").getPrivate(), env.signers.get("AT")), StandardCharsets.UTF_8),
				signed.replace("EU operator", "XU operator"), eu,
				new String(sign(eu.replace("<tsl:TSLSequenceNumber>1", "<tsl:TSLSequenceNumber>x"), env.keys.get("EU").getPrivate(),
						env.signers.get("EU")), StandardCharsets.UTF_8))) {
			write(env.dir, "eu.xml", bad.getBytes(StandardCharsets.UTF_8));
			try {
				service.updateTSLInformation();
				fail("EU TSL accepted: " + bad);
			} catch (TslProcessingException e) {
				// This is a reference comparison, and it holds only for the unsigned list, which
				// is the same eu object.
				if (bad == eu) {
					Throwable cause = e;
					while (!(cause instanceof TSLSecurityException))
						cause = cause.getCause();
					assertEquals(TSLSecurityException.Type.NO_TSL_SIGNATURE, ((TSLSecurityException) cause).getType());
				}
			}
		}
	}
}
