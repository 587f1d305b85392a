package at.gv.egovernment.moa.sig.tsl.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DigitalIdentityListType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DigitalIdentityListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://uri.etsi.org/02231/v2#}DigitalId" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DigitalIdentityListType", propOrder = {
    "digitalId"
})
public class DigitalIdentityListType {

    // The schema sets minOccurs to 0, so a list with no DigitalId elements is valid. With field
    // access, JAXB then leaves this field null instead of raising an error.
    @XmlElement(name = "DigitalId")
    protected List<DigitalIdentityType> digitalId;

    /**
     * Gets the value of the digitalId property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the digitalId property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDigitalId().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link DigitalIdentityType }
     * 
     * 
     */
    public List<DigitalIdentityType> getDigitalId() {
        // The list is created on first access, so callers never get null. JAXB writes the field
        // directly, so an absent element keeps it null until this getter runs.
        if (digitalId == null) {
            digitalId = new ArrayList<DigitalIdentityType>();
        }
        return this.digitalId;
    }

}
