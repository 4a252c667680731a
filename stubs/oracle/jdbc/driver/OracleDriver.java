// Stand-in for the database's JDBC driver, which can't be had here. It hands the work on
// to H2: jdbc:oracle:thin:@host:port:sid connects to H2's TCP server at
// jdbc:h2:tcp://host:port/sid, which plays the database server with the data dictionary
// of stubs/dba_users.sql. Only ALTER USER ... IDENTIFIED EXTERNALLY AS is carried out here.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver extends org.h2.Driver
{
  private static final String m_prefix = "jdbc:oracle:thin:@";

  private static final Pattern m_alterUser = Pattern.compile(
    "ALTER USER \"(.*)\" IDENTIFIED EXTERNALLY AS '(.*)'", Pattern.DOTALL);

  @Override
  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(m_prefix);
  }

  @Override
  public Connection connect(String url, Properties info)
    throws SQLException
  {
    if (!acceptsURL(url))
    {
      return null;
    }
    String[] hostPortSid = url.substring(m_prefix.length()).split(":", -1);
    if (hostPortSid.length != 3)
    {
      throw new SQLException("Connect string is not host:port:sid: " + url);
    }
    Connection h2 = super.connect("jdbc:h2:tcp://" + hostPortSid[0] + ":" + hostPortSid[1] +
                                  "/" + hostPortSid[2], info);

    return (Connection) Proxy.newProxyInstance(
      Connection.class.getClassLoader(), new Class[] { Connection.class },
      (proxy, method, args) ->
      {
        Matcher alter;
        if (method.getName().equals("prepareCall") && args.length == 1 &&
            (alter = m_alterUser.matcher((String) args[0])).matches())
        {
          // The user becomes identified externally as the external name.
          CallableStatement stmt = h2.prepareCall(
            "UPDATE SYS.DBA_USERS SET PASSWORD = 'EXTERNAL', EXTERNAL_NAME = ? " +
            "WHERE USERNAME = ?");
          stmt.setString(1, alter.group(2).replace("''", "'"));
          stmt.setString(2, alter.group(1));
          return stmt;
        }
        try
        {
          return method.invoke(h2, args);
        }
        catch (InvocationTargetException e)
        {
          throw e.getCause();
        }
      });
  }
}
