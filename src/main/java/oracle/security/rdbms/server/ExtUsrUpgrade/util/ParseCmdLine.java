package oracle.security.rdbms.server.ExtUsrUpgrade.util;

import java.util.Vector;

//// Parses the command line of the utility:
////   -connectstring <host:port:sid> -dbuser <login> -dbuserpasswd <password>
////   [-a | -o | <user> ...]
public class ParseCmdLine
{
  private String m_connectString = null;
  private String m_dbUser = null;
  private String m_dbUserPasswd = null;

  // the users named on the command line, in the order given.  it can be empty.
  private Vector m_userList = new Vector();

  // 'a' or 'o' when given; otherwise the users in m_userList are converted.
  private char m_opt = ' ';

  public ParseCmdLine()
  {
  }

  /**
   * A missing login flag, or a flag without its value, prints the usage and exits with -1.
   */
  public void ParseCmdLineOptions(String[] args)
  {
    for (int i = 0; i < args.length; ++i)
    {
      if (args[i].equals("-a") || args[i].equals("-o"))
      {
        m_opt = args[i].charAt(1);
      }
      else if (args[i].equals("-connectstring"))
      {
        m_connectString = FlagValue(args, ++i);
      }
      else if (args[i].equals("-dbuser"))
      {
        m_dbUser = FlagValue(args, ++i);
      }
      else if (args[i].equals("-dbuserpasswd"))
      {
        m_dbUserPasswd = FlagValue(args, ++i);
      }
      else
      {
        m_userList.addElement(args[i]);
      }
    }

    if (m_connectString == null || m_dbUser == null || m_dbUserPasswd == null)
    {
      Usage();
    }
  }

  // the word after a flag is its value; a flag that is the last word has none.
  private String FlagValue(String[] args, int i)
  {
    if (i == args.length)
    {
      Usage();
    }
    return args[i];
  }

  private void Usage()
  {
    System.err.println(MsgBundle.getMessage("USAGE"));
    System.exit(-1);
  }

  public String GetConnectString()
  {
    return m_connectString;
  }

  public String GetDbUser()
  {
    return m_dbUser;
  }

  public String GetDbUserPasswd()
  {
    return m_dbUserPasswd;
  }

  public Vector GetUserList()
  {
    return m_userList;
  }

  public char GetOption()
  {
    return m_opt;
  }
}
