/*
 * Supplies message fragments, keyed by name, that are joined around a user name to report
 * conversion results, plus the usage line.
 */
package oracle.security.rdbms.server.ExtUsrUpgrade.mesg;

import java.util.ListResourceBundle;

public class ExtUsrUpgradeMsgString extends ListResourceBundle 
{
  /**
   * Each pair is key then text; the edge spaces matter, as "User " plus a name plus " was
   * converted." forms one message.
   */
  static final Object[][] m_contents = 
    {
      {"USER",  "User "},
      {"CONVERTED",  " was converted."},
      {"NOT_CONVERTED",  " was not converted."},
      {"NO_SUCH_USER",  " does not exist."},
      {"NOT_QUALIFIED",  " does not qualify for conversion."},
      {"USAGE",  "Usage: ExtUsrUpgrade -connectstring <host:port:sid> -dbuser <login> " +
                 "-dbuserpasswd <password> [-a | -o | <user> ...]"},
    };

  @Override
  public Object[][] getContents()
  {
    return m_contents;
  }
}
