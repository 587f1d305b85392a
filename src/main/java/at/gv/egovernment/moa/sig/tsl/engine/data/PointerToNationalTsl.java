package at.gv.egovernment.moa.sig.tsl.engine.data;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Points to one national Trusted List: the URL to load it from, the certificates allowed to verify
 * its signature, its type, mime type and territory. The territory and URL are recorded with every
 * imported certificate.
 */
public class PointerToNationalTsl {

  private URL url;
  
  /**
   * Stays null until a certificate is added or a list is set, so readers must handle null as well
   * as an empty list.
   */
  private List<X509Certificate> trustedCerts = null;
  private String tslType = null;
  private String mimeType = null;
  private String countryCode = null;
  
  /**
   * 
   * @return the URL of the Trusted List
   */
  public URL getUrl()
  {
    return url;
  }

  public void setUrl(URL url)
  {
    this.url = url;
  }

  /**
   * 
   * @return a list of certificates which can be used for signature verification of the Trusted List
   */
  public List<X509Certificate> getTrustedCerts()
  {
    return trustedCerts;
  }
  
  /**
   * Add a certificate which can be used for signature verification of the Trusted List
   * 
   * @param trustedCert
   */
  public void addTrustedCert(X509Certificate trustedCert) {
    // The list is created on the first add. After setTrustedCerts, adds go into the list that was
    // passed in.
    if (this.trustedCerts == null) {
      this.trustedCerts = new ArrayList<X509Certificate>();
    }
    this.trustedCerts.add(trustedCert);
  }

  public void setTrustedCerts(List<X509Certificate> trustedCerts)
  {
    // Stores the caller's list itself, not a copy.
    this.trustedCerts = trustedCerts;
  }
  
  public String getTslType()
  {
    return tslType;
  }
  
  public void setTslType(String tslType)
  {
    this.tslType = tslType;
  }

  /**
   *
   * @return the mime-type attribute from the SchemeInformation.PointersToOtherTSL.OtherTSLPointer extension
   */
  public String getMimeType()  {
    return mimeType;
  }

  public void setMimeType(String mimeType)  {
    this.mimeType = mimeType; 
  }

  /**
   * 
   * @return the 'SchemeTerritory' element from a Trusted List Scheme Information
   */
  public String getCountryCode() {
    return countryCode;
  }
  
  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }
  
}
