package oracle.security.rdbms.server.ExtUsrUpgrade.util;

import java.util.ResourceBundle;

//// Reads the messages of the utility from the resource bundle
//// class mesg/ExtUsrUpgradeMsgString.
public class MsgBundle
{
  private static final String m_bundleName =
    "oracle.security.rdbms.server.ExtUsrUpgrade.mesg.ExtUsrUpgradeMsgString";

  /**
   * Returns the text for key; the values keep their spaces.
   */
  public static String getMessage(String key)
  {
    return ResourceBundle.getBundle(m_bundleName).getString(key);
  }
}
