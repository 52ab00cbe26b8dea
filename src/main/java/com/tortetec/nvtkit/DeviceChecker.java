/*
 * Checks the device with a challenge and response over HTTP. checkDevice sends four random bytes
 * as hex and folds the reply into 16 bytes. It encrypts those with AES under a key built from the
 * random bytes, sums the result into two bytes and compares their hex form with the CHK value
 * parsed from the reply. The STATUS constants are its return codes, and accessAllowed is cleared
 * when the reply is judged to contain -256.
 */
package com.tortetec.nvtkit;

import com.tortetec.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DeviceChecker
{
  public static final int STATUS_OK = 0;
  public static final int STATUS_NO_RESPONSE = 1;
  public static final int STATUS_REJECTED = 2;
  public static final int STATUS_CHECKSUM_MISMATCH = 3;
  static boolean enabled = true;
  static boolean accessAllowed = true;
  
  /**
   * Returns the text of a CHK element, or null when the reply has no LIST element or cannot be
   * parsed. With n LIST elements the loop reads CHK items 0 to n-1 and keeps the last one.
   */
  private static String parseChecksum(String requestResult)
  {
    int listLength = 0;
    String checksum = null;
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      try {
        // Refusing any DOCTYPE keeps the parser from resolving entities declared in the reply; a
        // parser that lacks this feature throws and takes the fallback below.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException e) {
        // parser without that feature: at least leave entity references unexpanded
        dbf.setExpandEntityReferences(false);
      }
      DocumentBuilder db = dbf.newDocumentBuilder();
      StringReader reader = new StringReader(requestResult);
      InputSource is = new InputSource(reader);
      Document doc = db.parse(is);
      
      NodeList nodeList = doc.getElementsByTagName("LIST");
      
      listLength = nodeList.getLength();
      
      if (listLength > 0) {
        for (int i = 0; i < nodeList.getLength(); i++) {
          checksum = doc.getElementsByTagName("CHK").item(i).getTextContent();
        }
      }
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } 
    
    return checksum;
  }
  
  /**
   * Writes the high nibble first, in upper case. The & 0xF after the shift drops sign extension,
   * so byte -89 (0xA7) gives digits 10 and 7, that is "A7", and four bytes give eight characters.
   */
  private static String toHex(byte[] bytes) {
    char[] hexDigits = "0123456789ABCDEF".toCharArray();
    String ret = "";
    for (int i = 0; i < bytes.length; i++) {
      int byteHigh = bytes[i] >> 4 & 0xF;
      int byteLow = bytes[i] & 0xF;
      ret = ret + hexDigits[byteHigh] + hexDigits[byteLow];
    }
    return ret;
  }
  
  public static boolean isEnabled() {
    return enabled;
  }
  
  protected static int checkDevice() {
    int rc = STATUS_OK;
    byte[] value = new byte[4];
    SecureRandom rnd = new SecureRandom();
    rnd.nextBytes(value);
    String rndNumStr = toHex(value);

    String requestResult = NotifyChannel.sendRequest("http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3031&str=" + rndNumStr);
    String recvdChecksum; if (requestResult == null) {
      rc = STATUS_NO_RESPONSE;
    }
    else if (Util.isContainExactWord(requestResult, "-256")) {
      accessAllowed = false;
      rc = STATUS_REJECTED;
    } else {
      recvdChecksum = parseChecksum(requestResult);
      byte[] checksumBytes = requestResult.getBytes();
      byte[] checksumArray = new byte[16];
      byte[] checkSum = new byte[2];
      int index = 0;
      String myChecksum = "";
      // fold all but the last 24 bytes of the response into 16 bytes
      for (int i = 0; i < checksumBytes.length - 24; i++) {
        // Adds with byte wrap-around into slot i mod 16, so reply bytes 0 and 16 share slot 0. A
        // reply of 24 bytes or fewer leaves all sixteen slots zero.
        checksumArray[index] = ((byte)(checksumArray[index] + checksumBytes[i]));
        index++;
        if (index >= 16)
          index = 0;
      }
      try {
        // AES key: the 4 random bytes repeated four times
        byte[] keyData = new byte[16];
        for (int i = 0; i < 4; i++) {
          keyData[(i * 4)] = value[0];
          keyData[(i * 4 + 1)] = value[1];
          keyData[(i * 4 + 2)] = value[2];
          keyData[(i * 4 + 3)] = value[3];
        }
        
        SecretKeySpec secretSpec = new SecretKeySpec(keyData, "AES");
        Cipher crypter = Cipher.getInstance("AES");
        // Mode 1 is Cipher.ENCRYPT_MODE. The transformation "AES" takes the provider's default
        // mode and padding, and only the first 16 output bytes are used below.
        crypter.init(1, secretSpec);
        byte[] encryptedBytesRet = crypter.doFinal(checksumArray);

        for (int i = 0; i < 16; i++) {}

        for (int i = 0; i < 8; i++) {
          checkSum[0] = ((byte)(checkSum[0] + encryptedBytesRet[(i * 2)]));
          checkSum[1] = ((byte)(checkSum[1] + encryptedBytesRet[(i * 2 + 1)]));
        }
        
        // %X prints a Byte by its unsigned value, so sums 0x0F and -94 become "0FA2".
        myChecksum = String.format("%02X", new Object[] { Byte.valueOf(checkSum[0]) }) + String.format("%02X", new Object[] { Byte.valueOf(checkSum[1]) });
        
        // A reply without CHK leaves recvdChecksum null, which also counts as a mismatch.
        if (!myChecksum.equals(recvdChecksum)) {
          rc = STATUS_CHECKSUM_MISMATCH;
        }
        return rc;
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (NoSuchPaddingException e) {
        e.printStackTrace();
      } catch (InvalidKeyException e) {
        e.printStackTrace();
      } catch (IllegalBlockSizeException e) {
        e.printStackTrace();
      } catch (BadPaddingException e) {
        e.printStackTrace();
      }
      // Reached only after a cipher exception, since a completed check returns above.
      rc = STATUS_NO_RESPONSE;
    }
    
    return rc;
  }
}
