package com.wm.app.rt;

import com.wm.util.BasisException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 *	Generate stubs for a java interface used in a remote call.
 *	The stub classes are used by the comm channel to marshall remote
 *	calls to and from the server and clients.  The implementation of
 *	the java interface is run in the server.  The client uses the
 *	interface to access the remote calls. <p>
 *
 *	The call to generate the stubs might look like this:
 *
 *		<code>
 *		CommStubGen.generateAll("test.app.My", "test.app", "test/app");
 *		</code>
 *
 *	This will generate the following classes in the "test/app" directory:
 *		<li> S_My (RemoteObjectServer - implements #test.app.My#)
 *		<li> C_My (RemoteObjectClient - implements #test.app.My#)
 *		<li> X_My (package of static variables and signatures)
 *	<p>
 *
 */
public class CommStubGen 
{
	// Line separator for writers
	private static String nl = System.getProperty("line.separator");

	private Class myIFC;	// class for "myInterface"
	private String pkg;
	private File outputDir;
	private Hashtable cconv;
	private Hashtable nconv;

	/**
	 *	Generate the java stubs for the interface named "myInterface"
	 *	by calling #CommStubGen# and #generate#.
	 *
	 *	@param myInterface	the name of the java interface (as in Class.forName())
	 *	@param pkg			the name of the java package for the generated classes
	 *	@param dir			the output directory to create the classes
	 */
	public static void generateAll(String myInterface, String pkg, String dir)
		throws Exception 
	{
		CommStubGen v = new CommStubGen(myInterface, pkg);
		v.generateAll(dir);
	}

	/**
	 *	Load the interface and set up the type conversion tables used
	 *	when writing the stubs.
	 *
	 *	@param	myInterface	a string containing the interface to analyze
	 */
	public CommStubGen(String myInterface, String pkg)
		throws ClassNotFoundException, Exception 
	{
		// Load the interface
		myIFC = Class.forName(myInterface);
		// Only interfaces can be stubbed; anything else raises a BasisException naming the class.
		if (!myIFC.isInterface()) 
		{
			throw new BasisException("BAU.0000.0003", "com.wm.app.b2b.util.resources.RuntimeExcpMsgs",
			                         new String[] { myInterface } );
		}
		this.pkg = pkg;

		// short->Short conversions
		cconv = new Hashtable();
		// This maps primitive names to wrapper classes. Clients box primitive arguments with it,
		// and servers box primitive return values with it.
		cconv.put("short", "Short");
		cconv.put("int", "Integer");
		cconv.put("long", "Long");
		cconv.put("float", "Float");
		cconv.put("double", "Double");
		cconv.put("boolean", "Boolean");
		cconv.put("byte", "Byte");
		cconv.put("char", "Character");

		// short->short conversions, including object conversions
		nconv = new Hashtable();
		// This holds the types the server stub reads with a typed getter, e.g. "int" becomes
		// _getint and "java.lang.Integer" becomes _getInteger. Any other type is read with
		// _getObject and a cast.
		nconv.put("short", "short");
		nconv.put("int", "int");
		nconv.put("long", "long");
		nconv.put("float", "float");
		nconv.put("double", "double");
		nconv.put("boolean", "boolean");
		nconv.put("java.lang.Short", "Short");
		nconv.put("java.lang.Integer", "Integer");
		nconv.put("java.lang.Long", "Long");
		nconv.put("java.lang.Float", "Float");
		nconv.put("java.lang.Double", "Double");
		nconv.put("java.lang.Boolean", "Boolean");
		nconv.put("java.lang.String", "String");
	}

	/**
	 *	Generate all three classes for the interface: "X_", "S_", and "C_" classes.
	 *	@param	dir		the output directory to create the classes
	 */
	private void generateAll(String dir) throws IOException 
	{
		// Save directory.
		outputDir = new File(dir);
		// The directory is created when missing; FileNotFoundException is thrown only if it is
		// neither a directory nor creatable. X_ is written first because C_ and S_ refer to its
		// constants.
		if (!outputDir.isDirectory() && !outputDir.mkdirs()) 
		{
			throw new FileNotFoundException(dir);
		}

		// Write the X_ files
		generateCommon(dir);

		// Write the C_ files
		generateClient(dir);

		// Write the S_ files
		generateServer(dir);
	}

	/**
	 *	Convenience method for writing a line followed by the platform-specific
	 *	line separator.
	 *	@param	wr		the output writer
	 *	@param	line	the line (without trailing line separator)
	 */
	private void writeln(Writer wr, String line) throws IOException 
	{
		wr.write(line);
		wr.write(nl);
	}

	/**
	 *	Convenience method for writing a line.
	 *	@param	wr		the output writer
	 *	@param	line	the line
	 */
	private void write(Writer wr, String line) throws IOException 
	{
		wr.write(line);
	}

	/**
	 *	Get the classname without the package path
	 *	@param	c			the class to examine
	 *	@return	the classname (no package)
	 */
	private String getClassName(Class c) 
	{
		String cn = c.getName();
		// When there is no dot, lastIndexOf returns -1 and the whole name is kept.
		return cn.substring(cn.lastIndexOf(".") + 1);
	}

	/**
	 *	Get the class type as written in java source.
	 *	@param	c			the class to examine
	 *	@return	the classtype
	 */
	private String getClassType(Class c) 
	{
		return getClassType(c, null);
	}

	/**
	 *	Get the class type as written in java source, with the given
	 *	package prefix and "java.lang." removed.
	 *	@param	c			the class to examine
	 *	@param	pkg			the package name to strip (can be null)
	 *	@return	the classtype
	 */
	private String getClassType(Class c, String pkg) 
	{
		String cname = null;
		if (c.isPrimitive()) 
		{
			// For primitives toString gives the keyword, e.g. "int".
			cname = c.toString();
		} 
		else 
		{
			cname = c.getName();
		}
		if (pkg != null) 
		{
			// Match the package name, not a sub-package or a sibling sharing its text
			if (cname.startsWith(pkg + ".") && cname.indexOf('.', pkg.length() + 1) < 0) 
			{
				// The package and its following dot are dropped: with pkg "test.app",
				// "test.app.My" becomes "My".
				cname = cname.substring(pkg.length() + 1);
			}
		}
		// Remove array signatures
		if (cname.startsWith("[L")) 
		{
			// An object array name such as "[Ljava.lang.String;" loses "[L" and ";", then becomes
			// "String[]" below.
			cname = cname.substring(2, cname.length() - 1);
		}

		// Lose the java.lang modifier
		if (cname.startsWith("java.lang.")) 
		{
			// 10 is the length of "java.lang.".
			cname = cname.substring(10);
		}

		// Add back array declaration
		if (c.isArray()) 
		{
			return cname + "[]";
		} 
		else 
		{
			return cname;
		}
	}

    /**
	 *	Generate the X_ class.
	 *	@param	dir		the output directory to create the class
	 */
	private void generateCommon(String dir) throws IOException 
	{
		// Add unique ids for each method.
		// Add unique ids for each argument.

		String sname = getClassName(myIFC);	// simple classname
		String cname = "X_" + sname;		// file classname
		// This writes X_<simple name>.java in dir, replacing any existing file.
		Writer out = new FileWriter(new File(dir, cname + ".java"));

		writeln(out, "package " + pkg + ";" + nl + "public final class " + cname);
		// cname holds the interface type relative to pkg; both stubs use it as the remote class
		// id.
		writeln(out, "{" + nl + "\tpublic final static String cname = \"" + getClassType(myIFC, pkg) + "\";" + nl);

		// Each method id is its name plus its index, so overloads differ ("send0", "send1"). X_,
		// C_ and S_ each call getMethods and match methods by index, so all three calls must
		// return the same order.
		Method[] method = myIFC.getMethods();
		for (int i = 0; i < method.length; i++) 
		{
			Method m = method[i];
			String mn = m.getName();	// method name
			String mname = mn + i;		// file method name

			writeln(out, "\t// ---( " + mn + " )---");
			writeln(out, "\tpublic final static String " + mname + "_name = \"" + mname + "\";");
		
			Class p[] = m.getParameterTypes();
			if (p.length > 0) 
			{
				// Method arguments are fixed characters in sequence
				writeln(out, "\tpublic final static String[] " + mname + "_args = " + nl + "\t{");
				for (int j = 0; j < p.length; j++) 
				{
					// Argument keys are single letters in parameter order: "a", "b", "c".
					writeln(out, "\t\t\"" + (char)('a' + j) + "\",");
				}
				writeln(out, "\t};");
			}
			writeln(out, "");
		}
		writeln(out, "}");
		out.flush();
		out.close();
	}

	/**
	 *	Write the package and imports to the stub classes.
	 *	@param	out		the output writer
	 *	@param	pkg		the package (in java style)
	 */
	private void writePkgImport(Writer out, String pkg) throws IOException 
	{
		writeln(out, "package " + pkg + ";" + nl + nl + 
		             "import com.wm.data.*;" + nl +
					 "import com.wm.app.rt.*;" + nl +
		             "import com.wm.io.comm.*;" + nl +
					 "import java.lang.reflect.*;" + nl);
	}

	/**
	 *	Generate the C_ class.
	 *	@param	dir		the output directory to create the class
	 */
	private void generateClient(String dir) throws IOException 
	{
		String cname = ("C_" + getClassName(myIFC));
		String xname = ("X_" + getClassName(myIFC));
		String iname = getClassType(myIFC, pkg);
		String xcname = (xname + ".cname");

		Writer out = new FileWriter(new File(dir, cname + ".java"));
		writePkgImport(out, pkg);

		// The generated finalize sends FINALIZE for oid without waiting for a reply and ignores
		// any failure.
		writeln(out, "public final class " + cname + nl +
		             "\textends RemoteObjectClient" + nl +
		             "\timplements " + iname + nl + "{");

		// Add finalization.
		writeln(out, "\t// ---( finalization )---" + nl +
		             "\tprotected void finalize()" + nl +
		             "\t{" + nl +
		             "\t\ttry" + nl +
		             "\t\t{" + nl +
			         "\t\t\tconn.send(" + xcname + ", null," + nl +
			         "\t\t\t\t_compose(new Object[][] {" + nl +
			         "\t\t\t\t\t{ OBJID, oid }," + nl +
			         "\t\t\t\t\t{ METHOD, FINALIZE }," + nl +
			         "\t\t\t\t}));" + nl +
		             "\t\t}" + nl +
		             "\t\tcatch (Throwable tr)" + nl +
		             "\t\t{" + nl +
		             "\t\t}" + nl +
		             "\t}" + nl);

		// Add static register method.
		writeln(out, "\t// ---( static registration )---" + nl +
			     	 "\tpublic static void registerClient()" + nl +
			     	 "\t{" + nl + 
		             "\t\t_register(" + iname + ".class, " + cname + ".class);" + nl +
			     	 "\t}" + nl);

		// Add constructor.
		writeln(out, "\t// ---( constructor )---" + nl +
		             "\tpublic " + cname + "(Connection conn, String id)" + nl +
			     	 "\t{" + nl +
		             "\t\tsuper(conn, id);" + nl +
			     	 "\t}" + nl);

		// Add method calls for client-side execution.
		Method[] method = myIFC.getMethods();

		for (int i = 0; i < method.length; i++) 
		{
			Method m = method[i];
			Class[] et = m.getExceptionTypes();
			String mn = m.getName();	// method name
			String mname = mn + i;		// file method name

			write(out, "\t// ---( " + mn + " )---" + nl + 
			        "\tpublic " + getClassType(m.getReturnType(), pkg) + " " + mn + "(");
			Class p[] = m.getParameterTypes();
			String args = xname + "." + mname + "_args";
			for (int j = 0; j < p.length; j++) 
			{
				// Parameter types are written without stripping pkg, keeping full names except for
				// java.lang.
				write(out, getClassType(p[j]) + " " + (char)('a' + j));
				if (j < p.length - 1) 
				{
					write(out, ", ");
				}
			}
			// Assume only thrown exceptions the declared ones.
			writeln(out, ")");
			if (et.length > 0) 
			{
				write(out, "\t\tthrows ");
				for (int j = 0; j < et.length; j++) 
				{
					if (j > 0) 
					{
						write(out, ", ");
					}
					write(out, getClassType(et[j], pkg));
				}
				writeln(out, "");
			}
			writeln(out, "\t{");
			
			// Construct IData to send
			writeln(out, "\t\ttry" + nl +
			             "\t\t{" + nl +
			             "\t\t\tIData reply = conn.sendReceive(" + xcname + "," + nl +
			             "\t\t\t\t_compose(new Object[][] {" + nl +
			             "\t\t\t\t\t{ OBJID, oid }," + nl +
			             "\t\t\t\t\t{ METHOD, " + xname + "." + mname + "_name },");

			for (int j = 0; j < p.length; j++) 
			{
				if (p[j].isPrimitive()) 
				{
					// Primitive arguments are boxed for transport: int a is written as new
					// Integer(a).
					writeln(out, "\t\t\t\t\t{ " + args + "[" + j + "], new " + cconv.get(p[j].getName()) + "(" + (char)('a' + j) + ") },");
				} 
				else 
				{
					writeln(out, "\t\t\t\t\t{ " + args + "[" + j + "], " + (char)('a' + j) + " },");
				}
			}
			writeln(out, "\t\t\t\t}));");
			// A remote error is thrown inside the generated try, so the catch below can rethrow it
			// as a declared type.
			writeln(out, "\t\t\tException ex = _checkError(reply);");
			writeln(out, "\t\t\tif (ex != null)");
			writeln(out, "\t\t\t{");
			writeln(out, "\t\t\t\tthrow(ex);");
			writeln(out, "\t\t\t}");

			// Parse return value from IData.
			Class rtype = m.getReturnType();
			if (!rtype.getName().equals("void")) 
			{
				String cn = rtype.getName();
				// Interface return types pass their class to _getReturn; any other type passes
				// null.
				String cc = rtype.isInterface() ? getClassType(rtype, pkg) + ".class" : null;
				if (rtype.isPrimitive()) 
				{
					String pt = (String)cconv.get(cn);
					// For an int return this writes ((Integer)_getReturn(reply)).intValue().
					writeln(out, "\t\t\treturn ((" + pt + ")_getReturn(reply))." + cn + "Value();");
				} 
				else 
				{
					cn = getClassType(rtype, pkg);
					writeln(out, "\t\t\treturn (" + cn + ")_getReturn(reply," + cc + ");");
				}
			}

			// Close try block.
			writeln(out, "\t\t}");

			// Catch any declared exceptions
			writeln(out, "\t\tcatch (Exception ex)" + nl + "\t\t{");
			// Declared exceptions are rethrown as their own type; everything else is wrapped in
			// RemoteObjectException.
			for (int j = 0; j < et.length; j++) 
			{
				String ctp = getClassType(et[j], pkg);
				writeln(out, "\t\t\tif (ex instanceof " + ctp + ")" + nl +
				             "\t\t\t{" + nl +
				             "\t\t\t\tthrow (" + ctp + ")ex;" + nl +
				             "\t\t\t}");
			}
			writeln(out, "\t\t\tthrow new RemoteObjectException(ex);" + nl +
			             "\t\t}");

			// Close method.
			writeln(out, "\t}" + nl);
		}
		
		writeln(out, "}");
		out.flush();
		out.close();
	}

	/**
	 *	Generate the S_ class.
	 *	@param	dir		the output directory to create the class
	 */
	private void generateServer(String dir) throws IOException 
	{
		String rcname = getClassType(myIFC, pkg);
		String cname = "S_" + getClassName(myIFC);
		String xname = "X_" + getClassName(myIFC);

		Method[] method = myIFC.getMethods();
		Writer out = new FileWriter(new File(dir, cname + ".java"));
		writePkgImport(out, pkg);

		writeln(out,
			"public final class " + cname + " extends RemoteObjectServer" + nl + "{" + nl +
			"\tpublic static void registerServer()" + nl + "\t{" + nl +
			"\t\t_register(" + rcname + ".class, " + cname + ".class);" + nl + "\t}" + nl);

		// The constructor registers methods for the remote calls.
		writeln(out, "\tpublic " + cname + "(Connection conn)" + nl +
		             "\t{" + nl +
		             "\t\tsuper(" + xname + ".cname, conn);");
		for (int i = 0; i < method.length; i++) 
		{
			// Each method is registered under its X_ name constant, paired with an inner class of
			// the same name.
			writeln(out, "\t\taddMethod(" + xname + "." + method[i].getName() + i + "_name, new " + method[i].getName() + i + "());");
		}
		writeln(out, "\t}" + nl);

		// Generate the local method implementations.
		for (int i = 0; i < method.length; i++) 
		{
			Method m = method[i];
			String mn = m.getName();				// method name
			String mname = mn + i;					// class method name

			writeln(out, "\tprivate class " + mname + " extends RemoteMethod" + nl +
			             "\t{" + nl +
			             "\t\tpublic void invoke(Object obj, IData in, IData out) throws Exception" + nl +
			             "\t\t{" + nl +
			             "\t\t\t" + rcname + " t = (" + rcname + ")obj;" + nl +
			             "\t\t\tIDataCursor c = in.getCursor();" + nl +
			             "\t\t\ttry" + nl +
			             "\t\t\t{");

			Class p[] = m.getParameterTypes();
			StringBuffer sb = new StringBuffer("t." + mn + "(");

			for (int j = 0; j < p.length; j++) 
			{
				char nm = (char)('a' + j);
				// Lookup uses the full type name; a null result means there is no typed getter.
				String ty = (String)nconv.get(p[j].getName());
				if (ty == null) 
				{
					ty = getClassType(p[j], pkg);
					writeln(out, "\t\t\t\t" + ty + " arg_" + nm + " = "  + nl + 
					             "\t\t\t\t\t(" + ty + ")_getObject(c, " + xname + "." + mname + "_args[" + j + "]);");
				} 
				else 
				{
					writeln(out, "\t\t\t\t" + ty + " arg_" + nm + " = _get" + ty + "(c, " + xname + "." + mname + "_args[" + j + "]);");
				}
				if (j > 0) 
				{
					sb.append(", ");
				}
				sb.append("arg_" + nm);
			}
			sb.append(");");

			// Add the return object.
			Class rc = m.getReturnType();
			String rcn = rc.getName();
			if (rcn.equals("void")) 
			{
				writeln(out, "\t\t\t\t" + sb.toString());
			} 
			else 
			{
				writeln(out, "\t\t\t\t" + getClassType(rc, pkg) + " ret = " + sb.toString());
				writeln(out, "\t\t\t\tIDataCursor odc = out.getCursor();");
				if (rc.isPrimitive()) 
				{
					rcn = (String)cconv.get(rcn);
					// Primitive returns are boxed, interface returns are sent as a remote id, and
					// other objects go through checkRemoteRef.
					writeln(out, "\t\t\t\todc.insertAfter(RETURN, new " + rcn + "(ret));");
				} 
				else if (rc.isInterface()) 
				{
					writeln(out, "\t\t\t\todc.insertAfter(RETURN, getRemoteID(conn, ret));");
				} 
				else if (!rc.isPrimitive()) 
				{
					writeln(out, "\t\t\t\todc.insertAfter(RETURN, checkRemoteRef(conn,ret));");
				} 
				else 
				{
					writeln(out, "\t\t\t\todc.insertAfter(RETURN, ret);");
				}
				// The output cursor is released here; the input cursor is released in the finally
				// block.
				writeln(out, "\t\t\t\todc.destroy();");
			}

			writeln(out, "\t\t\t}" + nl +
			             "\t\t\tfinally" + nl +
			             "\t\t\t{" + nl +
			             "\t\t\t\tc.destroy();" + nl +
			             "\t\t\t}" + nl +
			             "\t\t}" + nl +
			             "\t}" + nl);
		}
		writeln(out, "}");
		out.flush();
		out.close();
	}

	/**
	 *	Main method.
	 *
	 */
	public static void main(String[] args) throws Exception 
	{
		// With fewer than three arguments, usage is printed and the exit status is 0.
		if (args.length < 3) 
		{
			usage();
			System.exit(0);
		}

		String ifc = args[0];
		String pkg = args[1];
		String dir = args[2];
		System.out.println("CommStubGen: Generating stubs for interface " + ifc);
		generateAll(ifc, pkg, dir);
	}

	/**
	 *	Write usage statement to standard output.
	 */
	public static void usage() 
	{
		System.out.println("Usage:  CommStubGen interface, package, directory");
		System.out.println("             interface = full java interface class");
		System.out.println("             package   = java package for generated classes");
		System.out.println("             directory = directory to store generated classes");
	}
}
