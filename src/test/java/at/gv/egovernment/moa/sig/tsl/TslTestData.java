/*
 * Builds the fixtures that the TSL tests feed to the service: EC keys, X.509 certificates, TSL XML
 * put together by string concatenation, and enveloped XML signatures over that XML. The builders
 * nest. certId, skiId and nameId give DigitalId fragments for service or history, services go into
 * tsp, and tsp and pointer fragments go into tsl. sign then turns the finished string into signed
 * bytes. Env ties these together on a folder: its constructor makes one signer per territory and
 * writes it as a trust anchor, write and eu store the signed lists, and service starts a
 * TslServiceImpl from the args map.
 */
package at.gv.egovernment.moa.sig.tsl;

import at.gv.egovernment.moa.sig.tsl.impl.TslServiceImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Test fixtures: EC keys, certificates (BouncyCastle) and schema valid TSL XML (ETSI TS 119 612
 * v2.1.1) built from strings, signed as the TSL profile demands. Values are not XML escaped.
 */
public class TslTestData {

	/**
	 * Service type and status URIs that go verbatim into ServiceTypeIdentifier and ServiceStatus,
	 * so database rows can be compared against these same strings.
	 */
	public static final String CA_QC = "http://uri.etsi.org/TrstSvc/Svctype/CA/QC";
	public static final String GRANTED = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted";
	public static final String WITHDRAWN = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/withdrawn";
	public static final String TSL_MIME = "application/vnd.etsi.tsl+xml";

	/**
	 * Used only for certificate serial numbers.
	 */
	private static final SecureRandom RND = new SecureRandom();
	/**
	 * Shared address block, pasted into both SchemeOperatorAddress and TSPAddress.
	 */
	private static final String ADDR = "<tsl:PostalAddresses><tsl:PostalAddress xml:lang=\"en\"><tsl:StreetAddress>Street 1</tsl:StreetAddress>"
			+ "<tsl:Locality>Vienna</tsl:Locality><tsl:CountryName>AT</tsl:CountryName></tsl:PostalAddress></tsl:PostalAddresses>"
			+ "<tsl:ElectronicAddress><tsl:URI xml:lang=\"en\">mailto:tsl@example.org</tsl:URI></tsl:ElectronicAddress>";

	/** now plus the given number of days */
	public static Date days(int offset) {
		// The long literal makes the multiplication run in long, so large offsets do not overflow
		// int: days(3650) adds 3650 * 86,400,000 = 315,360,000,000 ms, which is far beyond the int
		// range. Negative offsets give past dates.
		return new Date(System.currentTimeMillis() + offset * 86400000L);
	}

	/** EC P-256 key pair */
	public static KeyPair keys() throws Exception {
		// Every key in the fixtures is EC on the named curve secp256r1, so cert and sign take
		// their ECDSA branches unless an RSA key is passed in.
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(new ECGenParameterSpec("secp256r1"));
		return g.generateKeyPair();
	}

	/**
	 * Certificate with SubjectKeyIdentifier; issuer null means self-signed (issuerKey is then
	 * ignored). keyUsage takes BC KeyUsage bits, 0 for none.
	 */
	public static X509Certificate cert(String subjectDn, KeyPair subject, X509Certificate issuer, PrivateKey issuerKey,
			Date notBefore, Date notAfter, boolean ca, int keyUsage, String... policyOids) throws Exception {
		X500Principal sub = new X500Principal(subjectDn);
		// A self-signed certificate is signed with the subject's own private key, while an issued
		// one is signed with issuerKey and gets its issuer name from the issuer certificate's
		// subject.
		PrivateKey key = issuer == null ? subject.getPrivate() : issuerKey;
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer == null ? sub : issuer.getSubjectX500Principal(),
				new BigInteger(63, RND), notBefore, notAfter, sub, subject.getPublic());
		// The SubjectKeyIdentifier is added to every certificate as a non-critical extension;
		// skiId reads it back and depends on its presence.
		b.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(subject.getPublic()));
		// Marks a CA with a critical BasicConstraints of cA=true and no path length limit.
		if (ca)
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		// The bits are combined from BC KeyUsage constants, such as KeyUsage.keyCertSign. A value
		// of 0 leaves the extension out instead of adding an empty one.
		if (keyUsage != 0)
			b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		// Each OID becomes a PolicyInformation without qualifiers, and an empty varargs list omits
		// CertificatePolicies.
		if (policyOids.length > 0) {
			PolicyInformation[] p = new PolicyInformation[policyOids.length];
			for (int i = 0; i < p.length; i++)
				p[i] = new PolicyInformation(new ASN1ObjectIdentifier(policyOids[i]));
			b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(p));
		}
		// The algorithm follows the signing key, which is the issuer's key for issued
		// certificates. Any key that is not EC is treated as RSA.
		String alg = "EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
		// build signs the TBS structure, and the converter turns BC's certificate holder into a
		// JCA X509Certificate.
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder(alg).build(key)));
	}

	/**
	 * A complete TrustServiceStatusList (Id "tsl-" + territory); territory "EU" gives the list of
	 * the lists type. Empty or null pointersXml / tspsXml leave the optional parts out.
	 */
	public static String tsl(String territory, String pointersXml, String tspsXml) {
		// The children follow the schema's element order, with PointersToOtherTSL sitting between
		// HistoricalInformationPeriod and ListIssueDateTime. The issue time is one day ago and
		// NextUpdate is 180 days ahead, so a list is current whenever it is built. The territory
		// string appears in the Id, the operator and scheme names, the scheme URI and
		// SchemeTerritory.
		return "<tsl:TrustServiceStatusList xmlns:tsl=\"http://uri.etsi.org/02231/v2#\" xmlns:tslx=\"http://uri.etsi.org/02231/v2/additionaltypes#\""
				+ " xmlns:sie=\"http://uri.etsi.org/TrstSvc/SvcInfoExt/eSigDir-1999-93-EC-TrustedList/#\" xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\""
				+ " TSLTag=\"http://uri.etsi.org/19612/TSLTag\" Id=\"tsl-" + territory + "\"><tsl:SchemeInformation>"
				+ "<tsl:TSLVersionIdentifier>5</tsl:TSLVersionIdentifier><tsl:TSLSequenceNumber>1</tsl:TSLSequenceNumber>"
				+ "<tsl:TSLType>" + tslType(territory) + "</tsl:TSLType>" + names("SchemeOperatorName", territory + " operator")
				+ "<tsl:SchemeOperatorAddress>" + ADDR + "</tsl:SchemeOperatorAddress>" + names("SchemeName", territory + ":trusted list")
				+ "<tsl:SchemeInformationURI><tsl:URI xml:lang=\"en\">http://example.org/" + territory + "</tsl:URI></tsl:SchemeInformationURI>"
				+ "<tsl:StatusDeterminationApproach>http://uri.etsi.org/TrstSvc/TrustedList/StatusDetn/EUappropriate</tsl:StatusDeterminationApproach>"
				+ "<tsl:SchemeTerritory>" + territory + "</tsl:SchemeTerritory><tsl:HistoricalInformationPeriod>65535</tsl:HistoricalInformationPeriod>"
				+ (isEmpty(pointersXml) ? "" : "<tsl:PointersToOtherTSL>" + pointersXml + "</tsl:PointersToOtherTSL>")
				+ "<tsl:ListIssueDateTime>" + time(days(-1)) + "</tsl:ListIssueDateTime>"
				+ "<tsl:NextUpdate><tsl:dateTime>" + time(days(180)) + "</tsl:dateTime></tsl:NextUpdate></tsl:SchemeInformation>"
				+ (isEmpty(tspsXml) ? "" : "<tsl:TrustServiceProviderList>" + tspsXml + "</tsl:TrustServiceProviderList>")
				+ "</tsl:TrustServiceStatusList>";
	}

	/** OtherTSLPointer with the signer certificates, the territory and the TSL mime type */
	public static String pointer(String url, String territory, X509Certificate... signers) throws Exception {
		// Each signer becomes its own ServiceDigitalIdentity that holds the full certificate.
		StringBuilder ids = new StringBuilder();
		for (X509Certificate c : signers)
			ids.append("<tsl:ServiceDigitalIdentity>").append(certId(c)).append("</tsl:ServiceDigitalIdentity>");
		// With no signers the ServiceDigitalIdentities element is left out entirely, and Env.eu
		// always calls it this way. The three OtherInformation entries state type, territory and
		// mime type, and the type comes from the same tslType rule that tsl uses for the target
		// list.
		return "<tsl:OtherTSLPointer>" + (signers.length == 0 ? "" : "<tsl:ServiceDigitalIdentities>" + ids + "</tsl:ServiceDigitalIdentities>")
				+ "<tsl:TSLLocation>" + url + "</tsl:TSLLocation><tsl:AdditionalInformation>"
				+ "<tsl:OtherInformation><tsl:TSLType>" + tslType(territory) + "</tsl:TSLType></tsl:OtherInformation>"
				+ "<tsl:OtherInformation><tsl:SchemeTerritory>" + territory + "</tsl:SchemeTerritory></tsl:OtherInformation>"
				+ "<tsl:OtherInformation><tslx:MimeType>" + TSL_MIME + "</tslx:MimeType></tsl:OtherInformation>"
				+ "</tsl:AdditionalInformation></tsl:OtherTSLPointer>";
	}

	/** TrustServiceProvider with an English TSPName */
	public static String tsp(String name, String... servicesXml) {
		// Services are joined in the order given, and none gives an empty TSPServices element.
		return "<tsl:TrustServiceProvider><tsl:TSPInformation>" + names("TSPName", name) + "<tsl:TSPAddress>" + ADDR + "</tsl:TSPAddress>"
				+ "<tsl:TSPInformationURI><tsl:URI xml:lang=\"en\">http://example.org/tsp</tsl:URI></tsl:TSPInformationURI></tsl:TSPInformation>"
				+ "<tsl:TSPServices>" + String.join("", servicesXml) + "</tsl:TSPServices></tsl:TrustServiceProvider>";
	}

	/** TSPService; extensionsXml (Extension elements) and historyXml (history() results) may be null */
	public static String service(String typeUri, String name, String statusUri, Date start, String digitalIdsXml, String extensionsXml, String historyXml) {
		// Only a null historyXml omits ServiceHistory; an empty string still yields an empty
		// ServiceHistory element.
		return "<tsl:TSPService><tsl:ServiceInformation>" + info(typeUri, name, statusUri, start, digitalIdsXml, extensionsXml)
				+ "</tsl:ServiceInformation>" + (historyXml == null ? "" : "<tsl:ServiceHistory>" + historyXml + "</tsl:ServiceHistory>")
				+ "</tsl:TSPService>";
	}

	/** one ServiceHistoryInstance */
	public static String history(String typeUri, String name, String statusUri, Date start, String digitalIdsXml) {
		// Passes null for the extensions, so a history instance never carries
		// ServiceInformationExtensions.
		return "<tsl:ServiceHistoryInstance>" + info(typeUri, name, statusUri, start, digitalIdsXml, null) + "</tsl:ServiceHistoryInstance>";
	}

	public static String certId(X509Certificate c) throws Exception {
		// The basic Base64 encoder writes the DER encoding on one line without breaks.
		return "<tsl:DigitalId><tsl:X509Certificate>" + Base64.getEncoder().encodeToString(c.getEncoded()) + "</tsl:X509Certificate></tsl:DigitalId>";
	}

	/** X509SKI: the key identifier of the certificate's SubjectKeyIdentifier extension */
	public static String skiId(X509Certificate c) {
		// The extension value is an OCTET STRING that wraps the DER-encoded SubjectKeyIdentifier,
		// which is itself an OCTET STRING; unwrapping twice yields the raw key identifier bytes.
		// Certificates from cert() always carry this extension.
		byte[] ski = ASN1OctetString.getInstance(ASN1OctetString.getInstance(c.getExtensionValue(Extension.subjectKeyIdentifier.getId())).getOctets()).getOctets();
		return "<tsl:DigitalId><tsl:X509SKI>" + Base64.getEncoder().encodeToString(ski) + "</tsl:X509SKI></tsl:DigitalId>";
	}

	public static String nameId(String rfc2253) {
		// The name is inserted verbatim, so the caller must pass the exact string the consumer
		// compares against.
		return "<tsl:DigitalId><tsl:X509SubjectName>" + rfc2253 + "</tsl:X509SubjectName></tsl:DigitalId>";
	}

	/**
	 * Extension with one sie:Qualifications/QualificationElement. criteriaAssert: all, atLeastOne
	 * or none. Each key usage bit name (e.g. "nonRepudiation") is asserted true in one KeyUsage,
	 * each policy OID gets its own PolicySet; null or empty leave them out.
	 */
	public static String qualifications(boolean critical, String criteriaAssert, String[] keyUsageBitsTrue, String[] policyOids, String... qualifierUris) {
		// Concatenating the boolean renders Critical as "true" or "false".
		StringBuilder s = new StringBuilder("<tsl:Extension Critical=\"" + critical + "\"><sie:Qualifications><sie:QualificationElement><sie:Qualifiers>");
		// Each qualifier is an empty element with a uri attribute; no qualifiers leave an empty
		// Qualifiers element.
		for (String q : qualifierUris)
			s.append("<sie:Qualifier uri=\"").append(q).append("\"/>");
		s.append("</sie:Qualifiers><sie:CriteriaList assert=\"").append(criteriaAssert).append("\">");
		// All bit names share one KeyUsage element, so with assert "all" every listed bit is
		// required together.
		if (keyUsageBitsTrue != null && keyUsageBitsTrue.length > 0) {
			s.append("<sie:KeyUsage>");
			for (String k : keyUsageBitsTrue)
				s.append("<sie:KeyUsageBit name=\"").append(k).append("\">true</sie:KeyUsageBit>");
			s.append("</sie:KeyUsage>");
		}
		// A null array is skipped; an empty one adds nothing through the loop.
		if (policyOids != null)
			for (String p : policyOids)
				s.append("<sie:PolicySet><sie:PolicyIdentifier><xades:Identifier>").append(p).append("</xades:Identifier></sie:PolicyIdentifier></sie:PolicySet>");
		return s.append("</sie:CriteriaList></sie:QualificationElement></sie:Qualifications></tsl:Extension>").toString();
	}

	/** Extension with an AdditionalServiceInformation URI */
	public static String additionalInfo(boolean critical, String uri) {
		return "<tsl:Extension Critical=\"" + critical + "\"><tsl:AdditionalServiceInformation><tsl:URI xml:lang=\"en\">" + uri
				+ "</tsl:URI></tsl:AdditionalServiceInformation></tsl:Extension>";
	}

	/**
	 * Enveloped signature as last child of the root: Reference URI "" with enveloped-signature and
	 * exclusive c14n, exclusive c14n SignedInfo, SHA-256, KeyInfo/X509Data with the signer.
	 */
	public static byte[] sign(String xml, PrivateKey key, X509Certificate signer) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because both the XML signature API and the tsl prefixes
		// resolve elements by namespace URI.
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		// Order matters: the enveloped transform first drops the Signature element from the
		// digested content, then exclusive canonicalization normalizes the rest.
		List<Transform> tr = List.of(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
				f.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
		KeyInfoFactory kif = f.getKeyInfoFactory();
		// Giving the root as parent makes the Signature its last child.
		DOMSignContext ctx = new DOMSignContext(key, doc.getDocumentElement());
		ctx.setDefaultNamespacePrefix("ds");
		// Reference URI "" covers the whole document. As in cert, a key that is not EC gets the
		// RSA method.
		f.newXMLSignature(f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				f.newSignatureMethod("EC".equals(key.getAlgorithm()) ? SignatureMethod.ECDSA_SHA256 : SignatureMethod.RSA_SHA256, null),
				List.of(f.newReference("", f.newDigestMethod(DigestMethod.SHA256, null), tr, null, null))),
				kif.newKeyInfo(List.of(kif.newX509Data(List.of(signer))))).sign(ctx);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The default identity transformer serializes the signed DOM. Any later change to these
		// bytes breaks the signature, which is how the tests produce a list with a bad signature.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	public static File write(File dir, String name, byte[] data) throws Exception {
		// Files.write with default options creates or truncates, so an existing file is
		// overwritten.
		return Files.write(new File(dir, name).toPath(), data).toFile();
	}

	/** how many file descriptors of this process are open on the file (Linux /proc) */
	public static int openHandles(String file) throws Exception {
		// Path.equals compares paths lexically, so only descriptors whose link target spells
		// exactly this absolute path are counted.
		Path path = Paths.get(file).toAbsolutePath();
		int n = 0;
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds)
				try {
					// Each /proc/self/fd entry is a symbolic link to the opened file, and reading
					// it yields that file's path.
					if (path.equals(Files.readSymbolicLink(fd)))
						n++;
				} catch (IOException e) {
					// a descriptor closed meanwhile
				}
		}
		return n;
	}

	private static String info(String typeUri, String name, String statusUri, Date start, String digitalIdsXml, String extensionsXml) {
		// Shared by service and history so both emit the same element sequence. All of
		// digitalIdsXml goes into a single ServiceDigitalIdentity, so concatenated DigitalId
		// fragments, such as an SKI plus a subject name, describe one identity.
		return "<tsl:ServiceTypeIdentifier>" + typeUri + "</tsl:ServiceTypeIdentifier>" + names("ServiceName", name)
				+ "<tsl:ServiceDigitalIdentity>" + digitalIdsXml + "</tsl:ServiceDigitalIdentity><tsl:ServiceStatus>" + statusUri
				+ "</tsl:ServiceStatus><tsl:StatusStartingTime>" + time(start) + "</tsl:StatusStartingTime>"
				+ (extensionsXml == null ? "" : "<tsl:ServiceInformationExtensions>" + extensionsXml + "</tsl:ServiceInformationExtensions>");
	}

	private static String names(String tag, String name) {
		return "<tsl:" + tag + "><tsl:Name xml:lang=\"en\">" + name + "</tsl:Name></tsl:" + tag + ">";
	}

	private static String tslType(String territory) {
		// Only the exact string "EU" selects the list of lists; any other territory, including
		// "eu", gives the generic type.
		return "http://uri.etsi.org/TrstSvc/TrustedList/TSLType/" + ("EU".equals(territory) ? "EUlistofthelists" : "EUgeneric");
	}

	private static String time(Date d) {
		// ISO_INSTANT writes UTC with a trailing Z, matching the xsd:dateTime fields.
		return DateTimeFormatter.ISO_INSTANT.format(d.toInstant());
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
	/**
	 * Writes a demo into the folder args[0]: the EU TSL, the AT TSL listing a qualified CA, their
	 * trust anchors, and a chain of that CA (ee.cer, ca.cer) for the example.
	 */
	public static void main(String[] args) throws Exception {
		// args[0] must name the output folder; only AT gets a national signer besides EU.
		Env env = new Env(new File(args[0]), "AT");
		KeyPair caKeys = keys();
		// A self-signed CA valid from 100 days ago for about ten years.
		X509Certificate ca = cert("CN=Demo CA,C=AT", caKeys, null, null, days(-100), days(3650), true, KeyUsage.keyCertSign);
		X509Certificate ee = cert("CN=Max,SURNAME=Muster,C=AT", keys(), ca, caKeys.getPrivate(), days(-10), days(365), false, KeyUsage.nonRepudiation);
		// The CA service is granted from the same day the CA becomes valid, with a critical
		// qualification that requires nonRepudiation.
		env.write("AT", tsp("Demo TSP", service(CA_QC, "Demo CA", GRANTED, days(-100), certId(ca),
				qualifications(true, "all", new String[] { "nonRepudiation" }, null, "http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCWithSSCD"), null)));
		// serve() is not called here, so the pointer in eu.xml is a file URL to at.xml in the same
		// folder.
		env.eu("AT");
		// Both certificates are written DER-encoded.
		write(env.dir, "ee.cer", ee.getEncoded());
		write(env.dir, "ca.cer", ca.getEncoded());
	}

	/**
	 * A folder with an EU and national TSL signers, their trust anchors and the signed TSLs, and
	 * the example's arguments over it.
	 */
	public static class Env {
		/** the hash cache is set up once a process, so all services of a test run share it */
		private static final File CACHE = new File("target/test-hashcache");
		/**
		 * Keys, signers and anchor folders are keyed by the territory code as passed, such as "EU"
		 * or "AT".
		 */
		public final File dir;
		public final Map<String, KeyPair> keys = new HashMap<String, KeyPair>();
		public final Map<String, X509Certificate> signers = new HashMap<String, X509Certificate>();
		/**
		 * The configuration given to TslServiceExample.Config; tests may change entries before
		 * calling service().
		 */
		public final Map<String, String> args = new HashMap<String, String>();
		/** base URL of the TSLs: the folder, or a server on 127.0.0.1 after serve() */
		public String base;

		public Env(File dir, String... territories) throws Exception {
			this.dir = dir;
			// The folder must exist before toURI, because File.toURI adds the trailing slash only
			// for an existing directory, and base relies on that slash.
			dir.mkdirs();
			base = dir.toURI().toString();
			// The EU signer is always created, in addition to one signer per listed territory.
			signer("EU", new File(dir, "anchors/eu"));
			for (String t : territories)
				signer(t, new File(dir, "anchors/ms/" + t.toLowerCase()));
			// euTslUrl is the only URL here; the anchors, cache and database entries are plain
			// file paths, and msAnchors ends with a slash.
			args.put("euTslUrl", base + "eu.xml");
			args.put("euAnchors", dir + "/anchors/eu");
			args.put("msAnchors", dir + "/anchors/ms/");
			args.put("hashCache", CACHE.toString());
			args.put("db", dir + "/tsl.sqlite");
		}

		private void signer(String territory, File anchors) throws Exception {
			keys.put(territory, keys());
			// Signers are self-signed end-entity certificates with no key usage, valid from ten
			// days ago.
			signers.put(territory, cert("CN=" + territory + " TSL signer", keys.get(territory), null, null, days(-10), days(3650), false, 0));
			anchors.mkdirs();
			TslTestData.write(anchors, "signer.cer", signers.get(territory).getEncoded());
		}

		/** serves the folder on 127.0.0.1 and points the TSL URLs at that server */
		public HttpServer serve() throws Exception {
			// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", x -> {
				// The request path is resolved under dir.
				File f = new File(dir, x.getRequestURI().getPath());
				// A length of -1 sends a 404 with no body.
				x.sendResponseHeaders(f.isFile() ? 200 : 404, f.isFile() ? f.length() : -1);
				if (f.isFile())
					Files.copy(f.toPath(), x.getResponseBody());
				// Closing the exchange ends the response.
				x.close();
			});
			server.start();
			// Lists written by eu() before this call still point at file URLs, so serve() has to
			// come before eu() for the pointers to use HTTP.
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			args.put("euTslUrl", base + "eu.xml");
			return server;
		}

		/** writes the national TSL of the territory signed by its signer */
		public void write(String territory, String tspsXml) throws Exception {
			// The file name is the lowercase territory plus ".xml", the same name eu() builds into
			// its pointer URLs; a national list carries no pointers.
			TslTestData.write(dir, territory.toLowerCase() + ".xml", sign(tsl(territory, null, tspsXml), keys.get(territory).getPrivate(), signers.get(territory)));
		}

		/** writes the EU TSL with pointers to the TSLs of the territories */
		public void eu(String... territories) throws Exception {
			StringBuilder pointers = new StringBuilder();
			// A pointer is written for every territory given, even one whose list was never
			// written, and no pointer names signer certificates.
			for (String t : territories)
				pointers.append(pointer(base + t.toLowerCase() + ".xml", t));
			TslTestData.write(dir, "eu.xml", sign(tsl("EU", pointers.toString(), null), keys.get("EU").getPrivate(), signers.get("EU")));
		}

		/** a service initialized with the example's configuration, updated from the TSLs */
		public TslServiceImpl service() throws Exception {
			TslServiceImpl service = new TslServiceImpl();
			// The configuration is read from args when this runs, so changes to args made later do
			// not reach this instance.
			service.initialize(new TslServiceExample.Config(args));
			service.updateTSLInformation();
			return service;
		}
	}
}
