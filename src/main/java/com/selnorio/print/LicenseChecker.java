/*
 * Runs a one-time license check for the print package: checkSecurity reads the license key,
 * license resource path and product name from the message resource and passes them to
 * LicenseVerifier.checkLicense. verifyLicense builds a Signature and a public key from algorithm
 * and provider names held in the message resource, lets LicenseParser split the license stream
 * into signed text and trailing signature bytes, verifies the signature, and only then checks the
 * expiry date and product name. Its result codes 1 (valid), 3 (expired) and 4 (unreadable,
 * unsigned or wrong product) become error dialogs and an AtSecurityException in checkLicense.
 * Every failure leaves checkSecurity as a RuntimeException carrying the cause's message.
 */
package com.selnorio.print;

import com.selnorio.exceptions.AtDataModifiedException;
import com.selnorio.exceptions.AtSecurityException;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class LicenseChecker {

  /**
   * Set only after checkLicense returns normally, so a failed check is run again on the next call;
   * the synchronized method guards both the read and the write.
   */
  private static boolean licenseChecked = false;

 /**
  * The first call that passes makes every later call return at once; the key is only written to
  * the debug log inside checkLicense.
  */
 public synchronized static void checkSecurity(){
    if(!licenseChecked){
      String key = AtCommonResource.MESSAGE_RESOURCE.getText(
                        "SMARTJPRINT_LICENSE_KEY");
      String license_file = AtCommonResource.MESSAGE_RESOURCE.getText(
                                "SMARTJPRINT_LICENSE_FILE");
      String productName = AtCommonResource.MESSAGE_RESOURCE.getText(
                               "SMARTJPRINT_PRODUCT_NAME");
      AtDebug.debug("AtSmartJPrintSecurityUtil.checkSecurity()...Sending product name:"+productName);
      try{
        LicenseVerifier la = new LicenseVerifier();
        la.checkLicense(key, productName, license_file);
      }catch(Exception e){
        // Only the message is passed on, not the exception itself, so callers see an unchecked
        // exception without the original cause.
        throw new RuntimeException(e.getMessage());
      }
      // Reached only when checkLicense throws nothing.
      licenseChecked = true;
    }
  }

  /**
   * Expects the license as text lines followed by a marker (the LICENSE_SIGNATURE text plus '='),
   * with raw signature bytes after the marker.
   */
  private static class LicenseParser{

    protected Hashtable fields;
    protected InputStream inputStream;

    private byte[] signatureBytes = null;
    private String     licenseText     = null;


    public LicenseParser(InputStream inputStream)
      throws Exception{

      this.inputStream = inputStream;
      // Parsing runs in the constructor and consumes and closes the stream, so each parser reads
      // one license exactly once.
      this.fields      = parseFields();
    }

    protected Hashtable parseFields()
      throws Exception{

      Hashtable fieldsTbl = new Hashtable();

      try{

        InputStream inputStream = this.inputStream;

        String sign_t = AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_SIGNATURE");
        String sign = sign_t+"=";
        ByteArrayOutputStream txtBuf = new ByteArrayOutputStream(0);
        ByteArrayOutputStream signBuf = new ByteArrayOutputStream(0);

        int b = -1;
        int length = -1;
        boolean break_flg = false;

        // Each byte is appended and the whole buffer is decoded again, so the text is cut the
        // moment the marker first appears. With marker "SIG" and input "A=1\nSIG=xyz", licenseText
        // is "A=1\nSIG=" and the signature bytes are "xyz".
        while((b = inputStream.read()) != -1) {
          if (!break_flg) {
            txtBuf.write(b);
            String txt = txtBuf.toString("UTF-8");

            if (txt.indexOf(sign)!= -1){
              break_flg = true;
              licenseText = txt;
            }
          } else {
            signBuf.write(b);
          }
        }

        inputStream.close();
        txtBuf.close();
        signBuf.close();

        // If the marker never appears, licenseText stays null, the tokenizer below fails, and the
        // failure is reported as AtDataModifiedException.
        signatureBytes = signBuf.toByteArray();


        // Takes the first five non-empty lines in a fixed order; "\r\n" as delimiters merges line
        // endings and skips blank lines. Fewer than five lines throws and is reported as modified
        // data.
        StringTokenizer st = new StringTokenizer(licenseText, "\r\n");

        String nameLine        = st.nextToken();
        String userNameLine    = st.nextToken();
        String organizationLine = st.nextToken();
        String productLine     = st.nextToken();
        String expiryDateLine  = st.nextToken();

        // Only the text before the first '=' and the text up to the next '=' are kept, so a value
        // containing '=' is cut there, and a line with nothing after '=' throws.
        st = new StringTokenizer(nameLine, "=");
        String name_field = st.nextToken();
        String name       = st.nextToken();

        st       = new StringTokenizer(userNameLine, "=");
        String userName_field  = st.nextToken();
        String userName        = st.nextToken();

        st             = new StringTokenizer(organizationLine, "=");
        String org_field   = st.nextToken();
        String organiztion = st.nextToken();

        st           = new StringTokenizer(productLine, "=");
        String product_field = st.nextToken();
        String product       = st.nextToken();

        st                  = new StringTokenizer(expiryDateLine, "=");
        String expiry_field = st.nextToken();
        String expireDate   = st.nextToken();

        // Keys are the names written in the file, so getField finds a value only when the caller's
        // resource name matches them; a repeated name keeps the later value.
        fieldsTbl.put(name_field, name);
        fieldsTbl.put(userName_field, userName);
        fieldsTbl.put(org_field, organiztion);
        fieldsTbl.put(product_field, product);
        fieldsTbl.put(expiry_field, expireDate);

        return fieldsTbl;
      }catch(Exception e){
        // Every failure here, including a read error, is reported as modified license data.
        throw new AtDataModifiedException(e);
      }
    }

    public String getField(String fieldName){
      // Returns null for any name that is not one of the five parsed keys.
      return (String)fields.get(fieldName);
    }

    public String getLicenseText(){
       return licenseText;
    }

    public byte[] getSignatureBytes(){
      return signatureBytes;
    }
  }

  /**
   * Keeps the expiry date from the latest verifyLicense call so checkLicense can show it in the
   * expired message.
   */
  private static class LicenseVerifier{

    private String expiryDate = null;

    public LicenseVerifier(){

    }

    /**
     * Setup failures (algorithm, provider, key) throw AtSecurityException, while license content
     * problems return 4. The signature is checked before the date and product, so both are read
     * from text whose signature has already verified.
     */
    public int verifyLicense(InputStream is, String productName)
    throws AtSecurityException {

      Signature lic_sign = null;
      try{
        lic_sign = createSignature();
      }catch(Exception e){
        AtDebug.debug(e);
        throw new AtSecurityException(e.getMessage());
      }

      PublicKey vPublicKey = null;
      try{
        vPublicKey = loadPublicKey();
      }catch(Exception e){
        AtDebug.debug(e);
        throw new AtSecurityException(e.getMessage());
      }

      try{
        lic_sign.initVerify(vPublicKey);
      }catch(InvalidKeyException ie){
        AtDebug.debug(ie);
        throw new AtSecurityException(ie.getMessage());
      }
      AtDebug.debug("signature.intiVerify()...done");


      LicenseParser parser = null;
      try{
        parser = new LicenseParser(is);
      }catch(Exception e3){
        AtDebug.debug(e3);
        // A parse failure returns 4, so checkLicense shows the corrupted-license dialog.
        return 4;
      }
      AtDebug.debug("new AtPrintLicenseParser()...done");

      byte[] signatureBytes = null;
      String licenseData    = null;

      try{
        licenseData = parser.getLicenseText();
        signatureBytes = parser.getSignatureBytes();


        String date       = parser.getField(AtCommonResource.MESSAGE_RESOURCE.getText("EXPIRY_DATE"));
        StringTokenizer st                  = new StringTokenizer(date, " ");
        // Keeps only the part before the first space, so "12/31/2030 23:59" is stored as
        // "12/31/2030". A missing field makes the tokenizer throw, which returns 4.
        expiryDate   = st.nextToken();


      }catch(Exception e1){
        AtDebug.debug(e1);
        return 4;
      }
      AtDebug.debug("got signature from parser?...done");
      AtDebug.debug("AtPrintSecurityUtil.verifyLicense():licenseData:\n["+licenseData+"]\n");
      AtDebug.debug("AtPrintSecurityUtil.verifyLicense():sign=\n["+new String(signatureBytes)+"]\n");

      // The verified bytes include the trailing marker and '=', so the signature must cover the
      // text through that '='.
      byte[] licenseDataBytes = licenseData.getBytes();

      try{
        lic_sign.update(licenseDataBytes);
      }catch(Exception e2){
        AtDebug.debug(e2);
        throw new AtSecurityException(e2.getMessage());
      }

      try{
        boolean verifies = lic_sign.verify(signatureBytes);
        AtDebug.debug("AtPrintSecurityUtil.verifyLicense()..verfies: "+verifies);
        if(!verifies){
          return 4;
        }
      }catch(Exception e4){
        AtDebug.debug(e4);
        throw new AtSecurityException(e4.getMessage());
      }

      try{
        String date                         = parser.getField(AtCommonResource.MESSAGE_RESOURCE.getText("EXPIRY_DATE"));
        StringTokenizer st                  = new StringTokenizer(date, " ");
        String expiryDateFromLicenseFile        = st.nextToken();
        StringTokenizer tk = new StringTokenizer(expiryDateFromLicenseFile, "/");

        // The date is month/day/year with a 1-based month, while Calendar months start at 0. For
        // example, "03/15/2030" gives month=2, day=15, year=2030.
        int month = Integer.parseInt(tk.nextToken()) - 1;
        int day = Integer.parseInt(tk.nextToken());
        int year = Integer.parseInt(tk.nextToken());

        AtDebug.debug("license file date pased: month="+month+", day="+day+", year="+year);

        // The calendar starts at the current moment and only year, month and day are replaced, so
        // dt2 keeps the current time of day. On the expiry day itself dt2 equals currDate,
        // before() is false and the license still passes; from the next day it returns 3.
        Calendar cal = Calendar.getInstance();
        Date currDate = cal.getTime();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);

        Date dt2 = cal.getTime();

        AtDebug.debug("Validating Expiry Date from license file: "+date+", vs constructed: "+dt2+" ,currDate: "+currDate);

        if(dt2.before(currDate)){
           return 3;
        }
      }catch(Exception e9){
        AtDebug.debug(e9);
        return 4;
      }

      String prodName = parser.getField(AtCommonResource.MESSAGE_RESOURCE.getText("PRODUCT_NAME"));

      // The product name must match exactly, case included.
      if(!prodName.equals(productName)){
        return 4;
      }

      AtDebug.debug(AtCommonResource.MESSAGE_RESOURCE.getText("PRODUCT_NAME")+"="+
                    parser.getField(AtCommonResource.MESSAGE_RESOURCE.getText("PRODUCT_NAME")));
      return 1;
    }

    /**
     * Null until verifyLicense has reached its date step.
     */
    private String getExpiryDate(){
      return expiryDate;
    }

    /**
     * Throws NoSuchProviderException when the named provider is not installed.
     */
    private Signature createSignature()
        throws NoSuchAlgorithmException, NoSuchProviderException{

      Signature erg = null;

      erg = Signature.getInstance(AtCommonResource.MESSAGE_RESOURCE.getText("ALGORITHM"),
                                  AtCommonResource.MESSAGE_RESOURCE.getText("PROVIDER"));
      return erg;
    }


    /**
     * The key resource path is the package prefix followed by the file name, resolved relative to
     * this class. The bytes are read as an X.509-encoded public key.
     */
    private PublicKey loadPublicKey() throws Exception{

      String pkPkg  = AtCommonResource.MESSAGE_RESOURCE.getText("PUBLIC_KEY_PACKAGE");
      String pkFile = AtCommonResource.MESSAGE_RESOURCE.getText("PUBLIC_KEY");
      pkFile = pkPkg+pkFile;
      AtDebug.debug("pubKeyFile=" + pkFile);

      InputStream f = this.getClass().getResourceAsStream(pkFile);

      byte[] data = new byte[f.available()];
      f.read(data);
      f.close();
      AtDebug.debug("getAtPublicKey(): Got encoded key.");

      X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(data);

      String algorithm               = AtCommonResource.MESSAGE_RESOURCE.getText("KEY_PAIR_ALGORITHM");
      String provider = AtCommonResource.MESSAGE_RESOURCE.getText("KEY_PAIR_PROVIDER");

      KeyFactory keyFactory = KeyFactory.getInstance(algorithm, provider);
      PublicKey pk = keyFactory.generatePublic(x509KeySpec);
      AtDebug.debug("getAtPublicKey(): reconstructed PublicKey object using the encoded public key.");

      return pk;
    }


    /**
     * Looks up the license as a resource relative to this class. If it is missing, the method
     * shows a dialog and throws. Otherwise it verifies the license and turns codes 3 and 4 into a
     * dialog followed by AtSecurityException.
     */
    public void checkLicense(String key, String productName, String license_file)
    throws Exception{

      try{
        String check_license = System.getProperty("check_license");
        if(check_license != null && check_license.equals("false")){
          AtDebug.debug("Not checking the license.");
          return;
        }
      }catch(Exception e){
        AtDebug.debug("got exception when checking the cmd line -Dcheck_license=true/false");
      }

      InputStream licenseStream = getClass().getResourceAsStream(license_file);
      AtDebug.debug("AtPrintSecurityUtil.checkSecurity()...key="+key+", license_file="+license_file+", licenseStream isNull? "+licenseStream);


      if(license_file == null || licenseStream == null){
        JOptionPane.showMessageDialog(
            null,
            AtCommonResource.MESSAGE_RESOURCE.getText("NO_LICENSE")+"\n"+
            AtCommonResource.MESSAGE_RESOURCE.getText("RECEIVE_INCASE")+"\n"+
            decorateMessage(productName),
            AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE"),
            JOptionPane.ERROR_MESSAGE);
        throw new AtSecurityException(AtCommonResource.MESSAGE_RESOURCE.getText(
            "NO_LICENSE_ERROR"));
      }

      int retCode = verifyLicense(licenseStream, productName);

      AtDebug.debug("verify ret code: "+retCode);

      String msg;

      // Code 1, and any other code, falls through to default and returns normally.
      switch(retCode){
      case 3:
        // getExpiryDate() is passed as argument {0} to the expired-message template.
        msg = MessageFormat.format(AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_EXPIRED_MSG"), getExpiryDate());
        JOptionPane.showMessageDialog(null, msg + "\n" + decorateMessage(productName),
            AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE"),
            JOptionPane.ERROR_MESSAGE);
        throw new AtSecurityException(AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_EXPIRED_ERROR"));

      case 4:
        JOptionPane.showMessageDialog(null,
            AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_CORRUPTED")+ "\n" +
            decorateMessage(productName),
            AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE"),
            JOptionPane.ERROR_MESSAGE);

        throw new AtSecurityException(AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_CORRUPTED_ERROR"));

      default:
      }

    }

    /**
     * Appended to every error dialog so the message names the product being checked.
     */
    private String decorateMessage(String productName){
      return AtCommonResource.MESSAGE_RESOURCE.getText("PRODUCT_NAME_TEXT") +" " +productName;
    }

  }

}
