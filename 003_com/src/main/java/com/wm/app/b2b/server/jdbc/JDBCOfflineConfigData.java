/*
 * Holds JDBC pool settings used to configure the server's database connection offline, loaded from
 * a Properties set or filled in through setters. The Properties constructor reads the db.* keys
 * and decodes the password when flagged. It also splits db.funcAlias into names, each of which
 * must have an XML file under the server's config/jdbc/function directory. validateConfig and
 * isValidDbType check the values, and mapping db.type to a driver alias also stores that alias,
 * which getDriverClassName turns into a driver class. The function, pool and driver config objects
 * are only held for callers through setters and getters.
 */
package com.wm.app.b2b.server.jdbc;

import com.wm.app.b2b.server.resources.JDBCOfflineConfigBundle;
import com.wm.jdbc.IJDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;
import com.wm.jdbc.IJDBCFunctionConfig;
import com.wm.util.Base64;
import com.wm.util.Strings;
import com.wm.util.i18n.MessageFormatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class JDBCOfflineConfigData {
    /**
     * Validation messages come from the JDBCOfflineConfigBundle resource bundle, loaded once when
     * the class is initialized.
     */
    private static ResourceBundle _bundle = ResourceBundle.getBundle(JDBCOfflineConfigBundle.class.getName());
    private IJDBCFunctionConfig fc = null;
    private IJDBCConnPoolConfig pc = null;
    private IJDBCDriverConfig dc = null;
    private String alias;
    private String dbURL;
    private String username;
    private String pwd;
    private String dbtype;
    /**
     * Set as a side effect of validDriverAlias, or by setDriverClassName or setDriverAlias;
     * getDriverClassName() depends on it.
     */
    private String driverAlias;
    private String funcAliases;	// comma-separated list of functional aliases 
    /**
     * Holds the names from funcAliases that passed the file check, and only the Properties
     * constructor fills it.
     */
    private String[] funcAliasesToUpdate; 
    private File serverDir;
    
    /**
     * Sets only serverDir and leaves every other value null, so callers fill them through setters.
     */
    public JDBCOfflineConfigData(File serverDir) throws IOException {
        this.serverDir = serverDir;
    }
    public JDBCOfflineConfigData(File serverDir, Properties prop) throws IOException {
        alias = prop.getProperty("db.alias", "");
        // A blank db.alias falls back to JDBC_POOL_ALIAS, so a config built here never fails
        // validateConfig on the alias.
        if (Strings.isEmpty(alias)) {
            alias = "JDBC_POOL_ALIAS";
        }
        dbURL = prop.getProperty("db.url", "");
        username = prop.getProperty("db.username", "");
        pwd = prop.getProperty("db.password", "");
        // Only the exact string true decodes the password from Base64 as UTF-8; any other value
        // keeps it as given.
        if ("true".equals(prop.getProperty("db.encoded"))) {
            pwd = Base64.decodeUTF8(pwd);
        }
        dbtype = prop.getProperty("db.type","");
        funcAliases = prop.getProperty("db.funcAlias","");
        // serverDir must be assigned before getFuncAliases runs, because validFuncAlias resolves
        // each file against it.
        this.serverDir = serverDir;
        // Throws IOException on the first listed alias with no function XML, so construction fails
        // instead of keeping a partial list.
        funcAliasesToUpdate = getFuncAliases(funcAliases);
    }
    
    /**
     * Alias, URL and password are checked for every config, and existing=false also requires
     * db.type and db.funcAlias. The first missing value throws IOException with a bundle message
     * naming its key. Username is never checked and may be empty.
     */
    public void validateConfig(boolean existing) throws IOException {
        if (alias == null || alias.length() == 0) {
            String msg = MessageFormatter.format(_bundle
                    .getString(JDBCOfflineConfigBundle.MISSING_POOL_CFG_PARM),
                    new Object[] { "db.alias" });
            throw new IOException(msg);
        } if (dbURL == null || dbURL.length() == 0) {
            String msg = MessageFormatter.format(_bundle
                    .getString(JDBCOfflineConfigBundle.MISSING_POOL_CFG_PARM),
                    new Object[] { "db.url" });
            throw new IOException(msg);
        } if (pwd == null || pwd.length() == 0) {
            String msg = MessageFormatter.format(_bundle
                    .getString(JDBCOfflineConfigBundle.MISSING_POOL_CFG_PARM),
                    new Object[] { "db.password" });
            throw new IOException(msg);
        }
        // A new configuration also needs a database type and functional aliases.
        if (!existing) {
            if (dbtype == null || dbtype.length() == 0) {
                String msg = MessageFormatter.format(_bundle
                        .getString(JDBCOfflineConfigBundle.MISSING_POOL_CFG_PARM),
                        new Object[] { "db.type" });
                throw new IOException(msg);
            } else if (!validDriverAlias(dbtype)) {
                String msg = MessageFormatter.format(_bundle
                        .getString(JDBCOfflineConfigBundle.INVALID_DBTYPE),
                        new Object[] { dbtype });
                throw new IOException(msg);
            }
            if (funcAliases == null || funcAliases.length() == 0) {
                String msg = MessageFormatter.format(_bundle
                        .getString(JDBCOfflineConfigBundle.MISSING_POOL_CFG_PARM),
                        new Object[] { "db.funcAlias" });
                throw new IOException(msg);
            }
        }
    }
    
    /**
     * Returns false for a null or empty type. Otherwise it maps the type through validDriverAlias,
     * which also records the driver alias.
     */
    public boolean isValidDbType() {
    	if (Strings.isEmpty(dbtype)) {
    		return false;
    	}
    	
    	return validDriverAlias(dbtype);
    }
    
    /**
     * Matching ignores case, so ORACLE and oracle both set the Oracle driver alias and return
     * true. An unknown type returns false and leaves driverAlias unchanged, and no type value
     * selects the Embedded Database Driver alias.
     */
    private boolean validDriverAlias(String dvr) {
        if ( dvr.equalsIgnoreCase("oracle")) {
            driverAlias = "DataDirect Connect JDBC Oracle Driver";
            return true;
        } else if ( dvr.equalsIgnoreCase("sqlserver")) {
            driverAlias = "DataDirect Connect JDBC SQL Server Driver";
            return true;
        } else if ( dvr.equalsIgnoreCase("DB2")) {
            driverAlias = "DataDirect Connect JDBC DB2 Driver";
            return true;
        } else if ( dvr.equalsIgnoreCase("mysqlce")) {
            driverAlias = "MySQL Database Java Connector Driver";
        	return true;
        } else if ( dvr.equalsIgnoreCase("mysqlee")) {
            driverAlias = "DataDirect Connect JDBC MySQL Driver";
        	return true;
        } else if ( dvr.equalsIgnoreCase("postgresql")) {
            driverAlias = "DataDirect Connect JDBC PostGreSQL Driver";
        	return true;
        }
        return false;
    }

    /**
     * Maps a driver alias back to a driver class by exact, case-sensitive match. A null or unknown
     * alias gives null.
     */
    private String getDriverClassName(String dvrAlias) {
        if ("DataDirect Connect JDBC Oracle Driver".equals(dvrAlias)) {
            return "com.wm.dd.jdbc.oracle.OracleDriver";
        } else if ("DataDirect Connect JDBC SQL Server Driver".equals(dvrAlias)) {
            return "com.wm.dd.jdbc.sqlserver.SQLServerDriver";
        } else if ("DataDirect Connect JDBC DB2 Driver".equals(dvrAlias)) {
            return "com.wm.dd.jdbc.db2.DB2Driver";
        } else if ("Embedded Database Driver".equals(dvrAlias)) {
            return "org.apache.derby.jdbc.EmbeddedDriver";
        } else if ("MySQL Database Java Connector Driver".equals(dvrAlias)) {
        	return "com.mysql.jdbc.Driver";
        } else if ("DataDirect Connect JDBC MySQL Driver".equals(dvrAlias)) {
        	return "com.wm.dd.jdbc.mysql.MySQLDriver";
        } else if ("DataDirect Connect JDBC PostGreSQL Driver".equals(dvrAlias)) {
        	return "com.wm.dd.jdbc.postgresql.PostgreSQLDriver";
        }
        return null;
    }

    /**
     * Splits on commas without trimming, so A, B checks A.xml and " B.xml" with its leading space.
     * StringTokenizer skips empty tokens, so A,,B gives A and B, and an empty list gives an empty
     * array.
     */
    private String[] getFuncAliases(String funcList) throws IOException{
        StringTokenizer tokenizer = new StringTokenizer(funcList,",");
        ArrayList<String> fa = new ArrayList<String>();
        while ( tokenizer.hasMoreElements() ) {
            String alias = (String) tokenizer.nextElement();
            if ( validFuncAlias(alias)) {
                fa.add(alias);
            } else {
                throw new IOException("Invalid Functional Alias specified, found " + alias);              
            }            
        }
    	String[] f = new String[fa.size()];
        f = fa.toArray(f);
        return f;
    }
    
    private boolean validFuncAlias(String func) throws IOException {
    	// Resolves <serverDir>/config/jdbc/function/<name>.xml, and only whether the file exists
    	// is checked, not its content.
    	File funcxml = new File(serverDir,"config/jdbc/function/" +func+".xml");
        if ( funcxml.exists()) {
            return true;
        } else {
            return false;
        }
    }
    
    public void setJDBCFunctionConfig(IJDBCFunctionConfig cfg) {
        this.fc = cfg;
    }
    
    public void setJDBCPoolConfig(IJDBCConnPoolConfig cfg) {
        this.pc = cfg;
    }
    
    public void setJDBCDriverConfig(IJDBCDriverConfig cfg) {
        this.dc = cfg;
    }

    public IJDBCFunctionConfig getJDBCFunctionConfig() {
        return this.fc;
    }
    
    public IJDBCConnPoolConfig getJDBCPoolConfig() {
        return this.pc;
    }
    
    public IJDBCDriverConfig getJDBCDriverConfig() {
        return this.dc;
    }
    
    /**
     * Returns null until one of the paths that assign driverAlias has run.
     */
    public String getDriverClassName() {
        return getDriverClassName(this.driverAlias);
    }
    
    /**
     * Matches the class name exactly, and an unrecognized class leaves the previous driverAlias in
     * place.
     */
    public void setDriverClassName(String classname) {
        if ( classname.equals("com.wm.dd.jdbc.oracle.OracleDriver")) {
            this.driverAlias = "DataDirect Connect JDBC Oracle Driver";
        } else if ( classname.equals("com.wm.dd.jdbc.sqlserver.SQLServerDriver")) {
            this.driverAlias = "DataDirect Connect JDBC SQL Server Driver"; 
        } else if ( classname.equals("com.wm.dd.jdbc.sybase.SybaseDriver")) {
            this.driverAlias = "DataDirect Connect JDBC Sybase Driver";
        } else if ( classname.equals("com.wm.dd.jdbc.db2.DB2Driver")) {
           this.driverAlias = "DataDirect Connect JDBC DB2 Driver";
        } else if ( classname.equals("org.apache.derby.jdbc.EmbeddedDriver")) {
           this.driverAlias = "Embedded Database Driver";
        } else if ( classname.equals("com.mysql.jdbc.Driver")) {
            this.driverAlias = "MySQL Database Java Connector Driver";
         } else if ( classname.equals("com.wm.dd.jdbc.mysql.MySQLDriver")) {
            this.driverAlias = "DataDirect Connect JDBC MySQL Driver";
        } else if ( classname.equals("com.wm.dd.jdbc.postgresql.PostgreSQLDriver")) {
            this.driverAlias = "DataDirect Connect JDBC PostGreSQL Driver";
        }
    }
    
    
    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public String getDbURL() {
        return dbURL;
    }
    public void setDbURL(String dbURL) {
        this.dbURL = dbURL;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPwd() {
        return pwd;
    }
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    public String getDriverAlias() {
        return driverAlias;
    }
    public void setDriverAlias(String driverAlias) {
        this.driverAlias = driverAlias;
    }
	public String getFuncAliases() {
		return funcAliases;
	}
	public void setFuncAliases(String funcAliases) {
		this.funcAliases = funcAliases;
	}
	public String[] getFuncAliasesToUpdate() {
		return funcAliasesToUpdate;
	}
	public void setFuncAliasesToUpdate(String[] funcAliasesToUpdate) {
		this.funcAliasesToUpdate = funcAliasesToUpdate;
	}
}
