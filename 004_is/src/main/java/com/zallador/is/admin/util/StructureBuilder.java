package com.zallador.is.admin.util;

import com.webmethods.util.Pair;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Generates valid source code for Structure implementations given
 * one or more IData-format JSON objects.
 */
public class StructureBuilder {

	boolean createFiles = true;
	boolean overwriteFiles = false;
	File destinationDir = null;
	String packageName = "com.zallador.is.admin.rec";
	HashSet<String> processed = new HashSet<String>();
	
	private static final String PACKAGE_DIR = "adminapi-server/src/main/java/com/zallador/is/admin/rec";

	/**
	 * Construct a StructureBuilder that returns generated source code as a
	 * String without writing to the file system.
	 * 
	 * The root package will be "com.zallador.is.admin.rec". This should be
	 * used when you only need a sketch and/or won't be using the generated
	 * source as-is or converting it into a Structure class file. The generated
	 * class files will contain generic placeholders that you can use as a
	 * starting point.
	 */
	public StructureBuilder() {
		// With no files written, no working copy is needed and the package stays
		// com.zallador.is.admin.rec.
		this(false, false, null, null);
	}

	/**
	 * Construct a StructureBuilder that writes the generated source files to a
	 * subdirectory of "rec" that corresponds to the specified subpackage. Class
	 * files will be generated whose package declaration mirrors the
	 * subdirectory. If no subpackage is given, the files are written to "rec" itself.
	 *
	 * You cannot overwrite existing files. If a class of the same name already
	 * exists in the target subpackage, it will be skipped when writing to the file system.
	 * 
	 * @param workingCopyRoot the path to the root project directory of your local working copy
	 * @param subpackage the files will be generated in "adminapi-server/src/main/java/com/zallador/is/admin/rec/&lt;subpackage&gt;/"
	 */
	public StructureBuilder(String workingCopyRoot, String subpackage) {
		this(true, false, workingCopyRoot, subpackage);
	}

	/**
	 * Construct a StructureBuilder that can be configured to write the generated source
	 * files to the file system below the "rec" directory of the working copy, in the
	 * subdirectory specified by subpackage. Class files will be generated 
	 * whose package declaration mirrors that directory.
	 * 
	 * If "createFiles" is set to true but "overwriteFiles" is set to false, class files whose
	 * simple filenames match files that already exist will be skipped.
	 *
	 * If "createFiles" is set to true and "overwriteFiles" is set to true, any existing class
	 * that shares a simple name with a newly generated class will be 
	 * silently overwritten.
	 * 
	 * @param createFiles write .java files to the file system. If false, the file system is untouched.
	 * @param overwriteFiles if true and "createFiles" is true, overwrite any existing files.
	 * @param workingCopyRoot the path to the root project directory of your local working copy
	 * @param subpackage the files will be generated in "adminapi-server/src/main/java/com/zallador/is/admin/rec/&lt;subpackage&gt;/"
	 */
	public StructureBuilder(boolean createFiles, boolean overwriteFiles, String workingCopyRoot, String subpackage) {

		this.createFiles = createFiles;
		this.overwriteFiles = overwriteFiles;
		
		// destinationDir is set only in file mode; addToOutput and getStatusMsg read it only when
		// createFiles is true.
		if (createFiles) {
			
			if (Strings.isEmpty(workingCopyRoot)) {
				throw new IllegalArgumentException("To create source files, you must specify the root of your local working copy.");
			}
			
			File rootDir = new File(workingCopyRoot);
			File recDir = null;
			// Only the root is checked here. The rec directory and subpackage directory need not
			// exist yet; they are created on first write.
			if (!rootDir.exists() || !rootDir.isDirectory()) {
				throw new IllegalArgumentException("workingCopyRoot does not exist on the file system or is not a directory: " + workingCopyRoot);
			}
			
			recDir = new File(rootDir, PACKAGE_DIR);
				
			if (Strings.isEmpty(subpackage)) {
				destinationDir = recDir;
			} else {
				// The subpackage is used both as a directory name and a package suffix. For
				// example, "server" gives .../rec/server and com.zallador.is.admin.rec.server.
				destinationDir = new File(recDir, subpackage);
				packageName += "." + subpackage;
			}				
		}
	}
	
	/**
	 * Generate Java source code for Structure classes modeling the input JSON object.
	 * Also indicates the number of files created, if you specified that in the constructor.
	 *
	 * @param jsonStream  a JSON document
	 * @param className the name of the root node
	 * @return status: no. of files created (or classes generated); source: array (string)
	 * @throws Exception if the JSON cannot be decoded or the files cannot be written
	 */

	public IData generateSource(InputStream jsonStream, String className) throws Exception {

		List<String> outList = new ArrayList<String>();
			
		if (jsonStream == null) {
			throw new IllegalArgumentException("jsonStream is required");
		}
		
		// Classes are generated breadth-first: the root first, then each nested object in the
		// order it is discovered.
		Queue<Pair<String,IData>> toBeProcessed;
		toBeProcessed = new LinkedList<Pair<String,IData>>();
		
		IDataJSONCoder coder = new IDataJSONCoder();
		IData jsonData = coder.decode(jsonStream);
		Pair<String,IData> toProcess = new Pair<String,IData>(className, jsonData);
		toBeProcessed.add(toProcess);
		
		while (! toBeProcessed.isEmpty()) {
			handleOneClass(toBeProcessed, outList);
		}
		
		IData output = IDataFactory.create(new Object[][]{
			 { "status", getStatusMsg(outList) },
			 { "source", outList.toArray() }
		 });
		
		return output;
	}
	
	private void handleOneClass(Queue<Pair<String,IData>> toBeProcessed, List<String> outList) throws Exception {
		
		Pair<String,IData> next = toBeProcessed.remove();
		String className = next.getFirst();
		IData classData = next.getSecond();
		// processed lives on the instance, so a class name already generated, in this call or an
		// earlier one on the same builder, is skipped. The first occurrence of a name wins.
		if (processed.contains(className)) { return; }
		
		processed.add(className);
		StringBuilder buffer = new StringBuilder();

		generate(buffer, className, classData, toBeProcessed);
		addToOutput(buffer, className, outList);					
	}

	private void generate(StringBuilder sb, String className, IData data, Queue<Pair<String,IData>> toBeProcessed) throws Exception {
		
		appendClassPreamble(sb, className);
		final IDataCursor cur = data.getCursor();
		try {
		while (cur.hasMoreData()) {
			if (cur.next()) {
				final String key = cur.getKey();
				final Object val = cur.getValue();
				// A null value gives no field, because its type cannot be inferred.
				if (val != null) {
					final Class<?> varClass = val.getClass();
					final String varClassNm = varClass.getName();
					sb.append("\n    @ApiField (/*TO DO*/)\n");
					appendVariableDeclaration(sb, key, varClassNm);
					// A nested object becomes a class named after its key with the first letter
					// upper-cased. For example, key "address" gives class Address.
					if (isNestedObject(varClass, varClassNm)) {
						IData toProcess = getIDataFromValue(val);
						toBeProcessed.add(new Pair<String,IData>(upperFirstLetter(key), toProcess));
					}
				}
			}
		}
		} finally {
			cur.destroy();
		}
		sb.append("\n}");
	}

	/**
	 * For arrays, only the first element serves as the template for the nested class; an empty
	 * array gives an empty template.
	 */
	private IData getIDataFromValue(Object val) {
		if (val instanceof IData) return (IData)val; 
		
		IData firstRecord = null;
		if (val instanceof IData[]) {
			IData[] arr = (IData[])val;
			firstRecord = arr.length > 0 ? arr[0] : IDataFactory.create();
		} else if (val instanceof IData[][]) {
			IData[][] arr2 = (IData[][])val;
			firstRecord = (arr2.length > 0 && arr2[0].length > 0) ? arr2[0][0] : IDataFactory.create();
		}
		return firstRecord;
	}

	private void addToOutput(StringBuilder sourceCode, String className, List<String> output) throws IOException {
		
		if (sourceCode == null || sourceCode.length() == 0) {
			return;
		}
		// handle files if desired
		
		if (createFiles) {
			
			final String cName = upperFirstLetter(className);
			final File f = new File(destinationDir, cName + ".java");
			// An existing file left in place is not added to outList, so the status count covers
			// only files actually written.
			if (f.exists()) {
				if (!overwriteFiles) {
					return;	 // if we're not supposed to overwrite then we can't write either
				}
			} else {
				// Creates rec and subpackage directories on demand.
				destinationDir.mkdirs();
				f.createNewFile();	
			}
			byte[] bytes = sourceCode.toString().getBytes("UTF-8");
			Files.write(f, bytes);
			output.add("Created file " + f.getAbsolutePath());
			
		} else {
			// In string mode outList holds source texts; in file mode it holds "Created file"
			// messages.
			output.add(sourceCode.toString());
		}
		
	}

	private void appendClassPreamble(StringBuilder sb, String className) {
		sb	.append("package ").append(packageName).append(";\n\n")
			.append("import com.zallador.is.admin.anno.ApiField;\n")
			.append("import com.zallador.is.admin.rec.Structure;\n\n")
			.append("public class ").append(upperFirstLetter(className)).append(" implements Structure {\n");
	}

	private void appendVariableDeclaration(StringBuilder sb, String varName, String varClassNm) {
		sb.append("    public ").append(typeFromClassName(varClassNm, varName)).append(' ').append(varName).append(";\n");
	}

	/**
	 * Maps JVM class names to field types. For example, "[Ljava.lang.String;" strips "[L" and ";"
	 * to give String[]. Double becomes float and Long becomes int; any other type becomes a class
	 * in packageName named after the field.
	 */
	private String typeFromClassName(String classNm, String varName)  {
		String type = null;
		String rawType = null;
		boolean isArray = false, is2DArray = false;
		
		// The "[L" test cannot match a 2D name, because "[[L" begins with "[[".
		if (classNm.startsWith("[L")) {
			rawType = classNm.substring(2, classNm.length() -1);
			isArray = true;
		} else if (classNm.startsWith("[[L")) {
			rawType = classNm.substring(3, classNm.length() -1);
			is2DArray = true;
		} else {
			rawType = classNm;
		}

		if (rawType.equals("java.lang.String")) {
			type = "String";
		} else if (rawType.equals("java.lang.Boolean")) {
			type = "boolean";
		} else if (rawType.equals("java.lang.Byte")) {
			type = "byte";
		} else if (rawType.equals("java.lang.Double")) {
			type = "float";
		} else if (rawType.equals("java.lang.Float")) {
			type = "float";
		} else if (rawType.equals("java.lang.Long")) {
			type = "int";
		} else if (rawType.equals("java.lang.Integer")) {
			type = "int";
		} else {
			type = packageName + '.' + upperFirstLetter(varName);
		}
		
		
		if (isArray) {
			type += "[]";
		} else if (is2DArray) {
			type += "[][]";
		}
		
		return type;
	}

	private String upperFirstLetter(String str) {
		if (str == null || str.isEmpty()) return str;

		char c = str.charAt(0);
		char uc = Character.toUpperCase(c);
		return (str.length() == 1) ? new String(new char[]{uc}) : uc + str.substring(1);
	}

	/**
	 * Array element classes are loaded by name to test whether they are IData, using the same
	 * name-stripping as typeFromClassName.
	 */
	private boolean isNestedObject(final Class<?> varClass, final String varClassNm) throws Exception {
		if (IData.class.isAssignableFrom(varClass)) return true;
		if (varClassNm.startsWith("[L")) {
			final String classNm = varClassNm.substring(2, varClassNm.length() -1); 
			if (IData.class.isAssignableFrom(Class.forName(classNm))) return true;
		}
		if (varClassNm.startsWith("[[L")) {
			final String classNm = varClassNm.substring(3, varClassNm.length() -1); 
			if (IData.class.isAssignableFrom(Class.forName(classNm))) return true;
		}
		
		return false;
	}

	private String getStatusMsg(List<String> outList) {
		String msg = null;
		if (createFiles) {
			msg = String.format("%d files were written to %s", outList.size(), destinationDir.getAbsolutePath());
		} else {
			msg = String.format("Source was generated for %d classes. No files were written to the file system.", outList.size());
		}
		return msg;
	}
}
