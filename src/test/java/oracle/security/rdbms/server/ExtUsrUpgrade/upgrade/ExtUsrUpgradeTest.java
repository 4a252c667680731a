/*
 * Each test starts an H2 TCP server in a fresh temporary folder, loads the dictionary script into
 * it, and drives ExtUsrUpgrade.main with swapped stdout and stderr. Results are checked both in
 * the printed lines and in SYS.DBA_USERS rows read back over a second connection. The exit-code
 * cases run in a child JVM, because System.exit would end the test runner itself.
 */
package oracle.security.rdbms.server.ExtUsrUpgrade.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs the program as its users do, against H2's TCP server loaded with stubs/dba_users.sql.
public class ExtUsrUpgradeTest
{
  @Rule
  public TemporaryFolder m_baseDir = new TemporaryFolder();

  private Server m_server;
  private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
  private final ByteArrayOutputStream m_err = new ByteArrayOutputStream();
  private final PrintStream m_stdout = System.out;
  private final PrintStream m_stderr = System.err;

  @Before
  public void startServer() throws Exception
  {
    // Port 0 lets the system pick a free port, which getPort then reports. -ifNotExists lets the
    // first remote connection create orcl under the temporary folder, so every test starts from
    // the script's rows alone.
    m_server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists",
                                      "-baseDir", m_baseDir.getRoot().getPath()).start();
    try (Connection conn = connect(); FileReader script = new FileReader("stubs/dba_users.sql"))
    {
      RunScript.execute(conn, script);
    }
  }

  @After
  public void stopServer()
  {
    // run replaces both streams, so they are put back before the server stops, even after a failed
    // assertion.
    System.setOut(m_stdout);
    System.setErr(m_stderr);
    m_server.stop();
  }

  private Connection connect() throws Exception
  {
    return DriverManager.getConnection("jdbc:h2:tcp://localhost:" + m_server.getPort() + "/orcl",
                                       "sys", "manager");
  }

  private String[] args(String password, String rest)
  {
    // Splitting on single spaces means neither the password nor the users can hold a space; "HR
    // NOBODY MixedCase" becomes three separate user words.
    return ("-connectstring localhost:" + m_server.getPort() + ":orcl -dbuser sys -dbuserpasswd " +
            password + " " + rest).split(" ");
  }

  // Returns what main printed on stdout; stderr is left in m_err.
  private String run(String rest)
  {
    // Clearing both buffers first makes each call see only its own output; removing \r keeps the
    // expected \n strings valid on any platform's line separator.
    m_out.reset();
    m_err.reset();
    System.setOut(new PrintStream(m_out, true));
    System.setErr(new PrintStream(m_err, true));
    ExtUsrUpgrade.main(args("manager", rest));
    return m_out.toString().replace("\r", "");
  }

  private String row(String user) throws Exception
  {
    try (Connection conn = connect();
         PreparedStatement stmt = conn.prepareStatement(
           "SELECT PASSWORD, EXTERNAL_NAME FROM SYS.DBA_USERS WHERE USERNAME = ?"))
    {
      stmt.setString(1, user);
      ResultSet rset = stmt.executeQuery();
      rset.next();
      // There is no check on next(), so the named user must exist; the result looks like "EXTERNAL
      // CN=mixed,O=example".
      return rset.getString(1) + " " + rset.getString(2);
    }
  }

  @Test
  public void listsQualifyingUsers()
  {
    // HR is absent from this list and keeps its password value after conversion, so the option
    // leaves it out.
    assertEquals("SCOTT\nOBRIEN\nMixedCase\n", run("-o"));
  }

  @Test
  public void convertsAllQualifyingUsers() throws Exception
  {
    assertEquals("User SCOTT was converted.\nUser OBRIEN was converted.\n" +
                 "User MixedCase was converted.\n", run("-a"));
    // The quote in o'brien survives the ALTER USER statement, and the final -o prints nothing
    // because no user qualifies any more.
    assertEquals("EXTERNAL CN=o'brien,O=example", row("OBRIEN"));
    assertEquals("EXTERNAL CN=mixed,O=example", row("MixedCase"));
    assertEquals("S:6A1B2C3D4E5F CN=hr,O=example", row("HR"));
    assertEquals("", run("-o"));
  }

  @Test
  public void convertsNamedUsers() throws Exception
  {
    // Only the named users are handled: SCOTT, left unnamed, stays GLOBAL, while the two failures
    // go to stderr in the order given.
    assertEquals("User MixedCase was converted.\n", run("HR NOBODY MixedCase"));
    assertEquals("User HR was not converted.\nUser NOBODY does not exist.\n",
                 m_err.toString().replace("\r", ""));
    assertEquals("EXTERNAL CN=mixed,O=example", row("MixedCase"));
    assertEquals("GLOBAL CN=scott,O=example", row("SCOTT"));
  }

  @Test
  public void failedLoginOrMissingFlagExitsMinusOne() throws Exception
  {
    // A wrong password fails the login, and the second case lacks -connectstring and
    // -dbuserpasswd. System.exit(-1) shows up as status 255, the low byte of -1.
    String[][] cases = { args("wrong", "-o"), { "-dbuser", "sys", "-o" } };
    String[] expected = { "Wrong user name or password", "Usage: " };
    for (int i = 0; i < cases.length; ++i)
    {
      List<String> command = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        ExtUsrUpgrade.class.getName()));
      command.addAll(Arrays.asList(cases[i]));
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes());
      assertEquals(output, 255, process.waitFor());
      assertTrue(output, output.contains(expected[i]));
    }
  }
}
