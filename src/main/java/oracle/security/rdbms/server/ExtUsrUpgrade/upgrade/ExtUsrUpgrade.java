package oracle.security.rdbms.server.ExtUsrUpgrade.upgrade;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;
import oracle.security.rdbms.server.ExtUsrUpgrade.util.MsgBundle;
import oracle.security.rdbms.server.ExtUsrUpgrade.util.ParseCmdLine;

//// Command-line utility that converts global users into users
//// identified externally.
public class ExtUsrUpgrade
{
  /**
   * Static state is filled once by main before any method of the instance runs.
   */
  private static Connection m_connection = null;
  private static String m_connectString = null;
  private static String m_dbUser = null;
  private static String m_dbUserPasswd = null;
  /**
   * Literal that DBA_USERS.PASSWORD holds for users created as global.
   */
  private static final String global = "GLOBAL";

  // a vector containing all the users.  it can be empty.
  private static Vector m_userList;

  // option 'a' converts all qualifying users, 'o' only lists them,
  // anything else converts the users in m_userList.
  private static char m_opt;


  /**
   * Dispatches on m_opt; per-user SQL failures are printed and skipped, while a failure of the
   * listing query ends the run.
   */
  private void AlterUsers()
    throws java.sql.SQLException
  {
    if (m_opt == 'a')
    {
      // Same query as the 'o' branch: 'a' converts each row, 'o' only prints it.
      PreparedStatement stmt = 
        m_connection.prepareCall("SELECT USERNAME FROM SYS.DBA_USERS " +
                                 "WHERE EXTERNAL_NAME IS NOT NULL " +
                                 "AND PASSWORD = 'GLOBAL'");
      ResultSet rset = stmt.executeQuery();

      while (rset.next())
      {
        // A failure on one user is reported and the loop goes on with the next.
        try 
        { 
          //////
          ////// Get the user-name.
          //////
          String userName = rset.getString(1);

          AlterOneUser(userName);
        }
        catch (SQLException se)
        {
          se.printStackTrace();
        }
      }

      rset.close();
      stmt.close();

    }
    else if (m_opt == 'o')
    {
      PreparedStatement stmt = 
        m_connection.prepareCall("SELECT USERNAME FROM SYS.DBA_USERS " +
                                 "WHERE EXTERNAL_NAME IS NOT NULL " +
                                 "AND PASSWORD = 'GLOBAL'");
      ResultSet rset = stmt.executeQuery();

      while (rset.next())
      {
        System.out.println(rset.getString(1));
      }

      rset.close();
      stmt.close();


    }
    else
    {
      // An empty list does nothing; elements must be Strings or the cast throws.
      for (int i=0; i < m_userList.size(); ++i)
      {
        try
        {
          AlterOneUser((String) m_userList.elementAt(i));
        }
        catch (SQLException se)
        {
          se.printStackTrace();
        }
      }
    }
  }

 
  // 
  // AlterOneUser takes in the oracle user-name and runs through
  // the changes needed.  
  //
  // It alters a global user to be identified externally as its
  // external-name.
  //
  // Successful conversions are printed on stdout, failures on stderr.
  private void AlterOneUser(String oracleUserName) 
    throws java.sql.SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String selectQuery;
    String alterQuery;
    String extName;    
    String passwd;
    String userName;


    //////
    ////// Initialize
    //////
    passwd = extName = userName = null;

    //////
    ////// Get the external--name
    //////
    selectQuery = "SELECT PASSWORD,EXTERNAL_NAME,USERNAME FROM " +
      "SYS.DBA_USERS " +
      "WHERE USERNAME = ?";
    stmt = m_connection.prepareCall(selectQuery);
    stmt.setString(1, oracleUserName);


    rset = stmt.executeQuery();

    // No row means the name matched no user exactly, reported as NO_SUCH_USER.
    if (rset.next())
    {
      passwd = rset.getString(1);
      extName = rset.getString(2);
      userName = rset.getString(3);

      //
      // Only users with an external name and password 'GLOBAL'
      // are converted.
      // Repeats the 'a' query's condition, so users named on the command line are also checked.

      if (extName == null || passwd.compareTo(global) != 0)
      {
        System.err.println(MsgBundle.getMessage("USER") + 
          userName + 
          MsgBundle.getMessage("NOT_CONVERTED"));
      }
      else
      {
        //////
        ////// Upgrade user to identified externally as external-name
        //////

        // Single quotes in the external name are doubled to stay one literal, e.g. a'b becomes
        // 'a''b'; the user name is a quoted identifier, keeping its case.
        alterQuery = "ALTER USER \"" + 
                        userName +
                        "\"" + 
                        " IDENTIFIED EXTERNALLY AS '" + 
                        extName.replace("'", "''") +
                        "'";

        PreparedStatement alterStmt = m_connection.prepareCall(alterQuery);
        try
        {
          alterStmt.execute();
        }
        catch (SQLException se)
        {
          // A failed ALTER still releases its cursors before the caller goes on with the next user.
          alterStmt.close();
          rset.close();
          stmt.close();
          throw se;
        }
        alterStmt.close();

        //////
        ////// Tell user that we are done with his user.
        //////

        System.out.println(MsgBundle.getMessage("USER") + 
          oracleUserName +
          MsgBundle.getMessage("CONVERTED"));

      }
    }
    else
    {
      //////
      ////// No such user.  
      //////
      System.err.println(MsgBundle.getMessage("USER") + 
                         oracleUserName + 
                         MsgBundle.getMessage("NO_SUCH_USER"));
    }
    
    //////
    ////// fin clean up
    //////    
    rset.close();
    stmt.close();
  }

  


  private void GetConnection()
    throws java.sql.SQLException
  {
    String url;

    // The driver is registered before DriverManager looks up the thin URL.
    DriverManager.registerDriver(new OracleDriver());
    // E.g. "host:1521:sid" gives "jdbc:oracle:thin:@host:1521:sid".
    url = "jdbc:oracle:thin:@" + m_connectString;
    m_connection = DriverManager.getConnection(url, m_dbUser, m_dbUserPasswd);
  }


  public static void main(String args[])
  {

    ExtUsrUpgrade       extUsrUpgrade       = new ExtUsrUpgrade();
    ParseCmdLine        parseCmdLine        = new ParseCmdLine();

    parseCmdLine.ParseCmdLineOptions(args);

    //////
    ////// Initialize
    //////
 
    // get connection string
    m_connectString = parseCmdLine.GetConnectString();

    // get db user
    m_dbUser = parseCmdLine.GetDbUser();

    // get password
    m_dbUserPasswd = parseCmdLine.GetDbUserPasswd();

    // get the list of users to convert. it can be empty.
    m_userList = parseCmdLine.GetUserList();

    // get the option
    m_opt = parseCmdLine.GetOption();

    ////////////////////////////////////////
    // now get a connection and run the
    // algorithm.
    ////////////////////////////////////////
    try
    {
      extUsrUpgrade.GetConnection();
    }
    catch (java.sql.SQLException e)
    {
      e.printStackTrace();
      // Without a connection no user is touched; the process exits with status -1.
      System.exit(-1);
    }



    // Convert or list the users according to the option.
    try
    {
      extUsrUpgrade.AlterUsers();
    }
    catch (java.sql.SQLException e)
    {
      e.printStackTrace();
      System.exit(-1);
    }
   

  }
}
