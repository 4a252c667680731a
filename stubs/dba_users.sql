-- Stand-in for the database's data dictionary: the users that the utility reads and converts.
CREATE SCHEMA SYS;
CREATE TABLE SYS.DBA_USERS (
  USERNAME VARCHAR(128) PRIMARY KEY,
  PASSWORD VARCHAR(128),
  EXTERNAL_NAME VARCHAR(4000)
);
INSERT INTO SYS.DBA_USERS VALUES
  ('SCOTT', 'GLOBAL', 'CN=scott,O=example'),
  ('OBRIEN', 'GLOBAL', 'CN=o''brien,O=example'),
  ('MixedCase', 'GLOBAL', 'CN=mixed,O=example'),
  ('HR', 'S:6A1B2C3D4E5F', 'CN=hr,O=example'),
  ('NOEXT', 'GLOBAL', NULL);
