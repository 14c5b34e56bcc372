/*
 * Writes XML Schema files into a temporary directory and compiles them into transient NSSchema
 * nodes of the current server namespace, then checks their elements and simple types. Each
 * compiled schema is also rebuilt from its getValues through NSSchema.create, so the stored form
 * must keep what the compiler produced. A reference to an undefined type makes compilation throw,
 * with a message that names both the type and the target namespace.
 */
package com.wm.lang.schema.xsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.WmElement;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Compiles an XML Schema into a schema node, and reports a type it does not define. */
class XSDCompilerTest {

    /**
     * The order element holds an int id and a repeatable string item;
     * elementFormDefault='qualified' puts these local elements in urn:t.
     */
    static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t'"
        + " xmlns='urn:t' elementFormDefault='qualified'><xs:element name='order'><xs:complexType><xs:sequence>"
        + "<xs:element name='id' type='xs:int'/><xs:element name='item' type='xs:string' maxOccurs='unbounded'/>"
        + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    @TempDir
    Path dir;

    @Test
    void compilesAnXsdIntoASchemaNode() throws Exception {
        // The server's current namespace is taken and passed through the Namespace type that the
        // compiler accepts.
        Namespace ns = com.wm.app.b2b.server.ns.Namespace.current();
        Path xsd = Files.writeString(dir.resolve("order.xsd"), XSD);
        // The schema is given to the compiler by its file URI.
        NSSchema[] schemas = XSDCompiler.compileIntoTransientSchemas(ns, xsd.toUri().toString(), false);
        assertEquals(1, schemas.length);
        assertEquals("urn:t", schemas[0].getTargetNamespace());
        WmElement order = schemas[0].getElement("order");
        assertTrue(order.getType() instanceof ComplexType);
        // Rebuilding from getValues must keep the order element.
        assertNotNull(NSSchema.create(ns, schemas[0].getValues()).getElement("order"));

        // Replacing xs:int with an unprefixed name makes id's type resolve in the default
        // namespace urn:t, where nothing defines it; the message joins name and namespace with #.
        Path bad = Files.writeString(dir.resolve("bad.xsd"), XSD.replace("xs:int", "missing"));
        Exception e = assertThrows(Exception.class, () -> XSDCompiler.compileIntoTransientSchemas(ns, bad.toUri().toString(), false));
        assertTrue(e.getMessage().contains("missing#urn:t is not defined"), e.getMessage());
    }

    @Test
    void checksTotalDigitsAndDateTimeRange() throws Exception {
        Path xsd = Files.writeString(dir.resolve("facets.xsd"), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:f'>"
            + "<xs:simpleType name='amount'><xs:restriction base='xs:decimal'><xs:totalDigits value='2'/></xs:restriction></xs:simpleType>"
            + "<xs:simpleType name='until'><xs:restriction base='xs:dateTime'><xs:maxInclusive value='2020-01-01T09:00:00Z'/></xs:restriction></xs:simpleType>"
            + "<xs:simpleType name='ints'><xs:list itemType='xs:int'/></xs:simpleType>"
            + "<xs:simpleType name='codes'><xs:list><xs:simpleType><xs:restriction base='xs:string'><xs:maxLength value='2'/></xs:restriction></xs:simpleType></xs:list></xs:simpleType>"
            + "</xs:schema>");
        NSSchema s = XSDCompiler.compileIntoTransientSchemas(com.wm.app.b2b.server.ns.Namespace.current(), xsd.toUri().toString(), false)[0];
        // totalDigits 2 allows at most two digits, so 99 passes and 1000, with four digits, fails.
        assertTrue(s.getSimpleType("amount").validate("99", null));
        assertFalse(s.getSimpleType("amount").validate("1000", null));
        // The offset is applied before comparing: 10:00 at +02:00 is 08:00 UTC, which is under the
        // 09:00 UTC bound.
        assertTrue(s.getSimpleType("until").validate("2020-01-01T10:00:00+02:00", null));
        // List values are split on whitespace, so leading and repeated blanks are accepted, but
        // every item must be an int, so x fails.
        assertTrue(s.getSimpleType("ints").validate(" 1 -2  3 ", null));
        assertFalse(s.getSimpleType("ints").validate("1 x", null));
        // maxLength 2 applies to each item, so ab and c pass while cde, with three characters,
        // fails.
        assertTrue(s.getSimpleType("codes").validate("ab c", null));
        assertFalse(s.getSimpleType("codes").validate("ab cde", null));
        // After a rebuild from getValues, the list's item type still rejects x.
        assertFalse(NSSchema.create(com.wm.app.b2b.server.ns.Namespace.current(), s.getValues()).getSimpleType("ints").validate("1 x", null));
    }
}
