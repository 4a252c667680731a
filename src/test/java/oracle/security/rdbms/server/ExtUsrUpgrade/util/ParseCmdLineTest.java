/*
 * Checks that flags may come in any order, with user names placed around them.
 */
package oracle.security.rdbms.server.ExtUsrUpgrade.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ParseCmdLineTest
{
  private ParseCmdLine parse(String args)
  {
    ParseCmdLine parseCmdLine = new ParseCmdLine();
    parseCmdLine.ParseCmdLineOptions(args.split(" "));
    return parseCmdLine;
  }

  @Test
  public void flagsOptionsAndUsers()
  {
    ParseCmdLine users = parse("BOB -dbuser sys -connectstring h:1521:orcl -dbuserpasswd pw ALICE");
    assertEquals("h:1521:orcl", users.GetConnectString());
    assertEquals("sys", users.GetDbUser());
    assertEquals("pw", users.GetDbUserPasswd());
    // Users keep their command-line order, and the Vector compares equal to a List with the same
    // elements.
    assertEquals(Arrays.asList("BOB", "ALICE"), users.GetUserList());
    assertEquals(' ', users.GetOption());

    for (String opt : new String[] { "-a", "-o" })
    {
      ParseCmdLine parsed = parse("-connectstring h:1521:orcl -dbuser sys -dbuserpasswd pw " + opt);
      // With -a or -o, the option holds the flag's letter and no user is collected.
      assertEquals(opt.charAt(1), parsed.GetOption());
      assertEquals(0, parsed.GetUserList().size());
    }
  }
}
