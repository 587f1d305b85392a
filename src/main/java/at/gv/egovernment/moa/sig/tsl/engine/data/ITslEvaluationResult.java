package at.gv.egovernment.moa.sig.tsl.engine.data;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

/**
 * Interface to access all evaluated data from a verification record 
 * 
 */
public interface ITslEvaluationResult {

  /**
   * Returns X509 Certifcate from evaluation
   * 
   * @return the evaluated certificate from tls
   */
  public X509Certificate getCert();

  public String getFingerprint();

  /**
   *
   * @return Null is returned, if no end-entity entry was found. Otherwise the
   * current timestamp is returned from the point of the
   * verification point.
   */
  public Date getCheckAt();

  /**
   * Kept apart from getCheckAt, which is null when no end-entity entry was found.
   */
  public Date getNow();
  
  /**
   * 
   * @return the TSL verification results for the given public key
   */
  public List<TSLEvaluationResult.TSLResultRow> getTslResults();

}
