/*
 * Describes the full detail of an imported client certificate as an API record, with string fields
 * for version, serial number, signature and key algorithm, and maps for issuer, validity and
 * subject.
 */
package com.zallador.is.admin.rec.certificate;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

import java.util.Date;
import java.util.Map;

@ApiRec(description = "Detailed information for a client certificate imported into Integration Server.")
public class CertificateDetail implements Structure, Validatable {

    @ApiField(description = "Version of the certificate.")
    public String version;

    @ApiField(description = "Serial number of the certificate.")
    public String serialNum;

    @ApiField(description = "Signature used in the certificate.")
    public String signature;

    @ApiField(description = "Public-key algorithm used in the certificate.")
    public String subjectPublicKeyAlgorithm;

    @ApiField(description = "Issuer information of the certificate.")
    public Map<String, String> issuer;

    /**
     * Holds Date values rather than strings, unlike the issuer and subject maps, so its entries
     * keep their time type.
     */
    @ApiField(description = "Validity details for the certificate.")
    public Map<String, Date> validity;

    @ApiField(description = "Subject information of the certificate.")
    public Map<String, String> subject;


}
