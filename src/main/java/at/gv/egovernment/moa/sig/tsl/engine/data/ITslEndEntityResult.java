package at.gv.egovernment.moa.sig.tsl.engine.data;

import at.gv.egovernment.moa.sig.tsl.gen.ExtensionsListType;
import at.gv.egovernment.moa.sig.tsl.sie.gen.QualifierType;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * Interface to access all evaluted data for an end-entity public key
 * 
 */
public interface ITslEndEntityResult extends ITslEvaluationResult {

  /**
   *
   * @return the evaluated qualifier list
   */
  public List<URI> getEvaluatedQualifier();

  /**
   *
   * @return the evaluated service type identifier
   */
  public URI getEvaluatedServiceTypeIdentifier();

  /**
   *
   * @return the URL of the Trusted List
   */
  public String getTslURL();

  /**
   *
   * @return the qualifier list
   */
  public List<QualifierType> getQualifierList();

  /**
   * The country code of the correspond Trusted-List
   *
   * @return the territory from Trusted List
   */
  public String getTerritory();

  /**
   * 
   * @return the 'StatusStartingTime' element of the ServiceInformation
   */
  public Date getTspStartDate();

  /**
   * 
   * @return the 'ServiceCurrentStatusEndDate' extension
   */
  public Date getTspEndDate();
  
  /**
   * 
   * @return the 'ServiceCurrentStatus' from the ServiceInformation
   */
  public String getTspStatus() ;

  /**
   * 
   * @return the 'ServiceCurrentStatusType' extension
   */
  public String getTspStatusType();


  /**
   *
   * @return all other service extensions inside the ServiceInformation
   */
  public ExtensionsListType getTspExtensions();

  /**
   * @return the SHA-1 hash of the X509 Certificate of the service.
   */
  public String getCertHash();
  
  /**
   * 
   * @return the SKI of the corresponding X509 Certificate to the service
   */
  public String getCertSKI();

  /**
   * 
   * @return the subjectName of the corresponding X509 Certificate to the service 
   */
  public String getCertSubjectName();



  /**
   * 
   * @return the subjectName hash of the corresponding X509 Certificate to the service 
   */
  public String getCertSubjectNameHash();

  /**
   *
   * @return the notBefore date from the X509 Certificate
   */
  public Date getCertNotBefore();

  /**
   *
   * @return the notAfter date from the X509 Certificate
   */
  public Date getCertNotAfter();

  /**
   *
   * @return the list of additional service information extensions
   */
  public List<String> getAdditionalServiceInformation();

}
