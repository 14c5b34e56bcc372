/*
 * Starts a server on the example home and runs the schema parser and the builders against one SDL.
 * The test checks the document types, resolver services and loader services they create in the
 * namespace under the folder shop.api_ of package Sample. It also checks an explicit schema block
 * and two parse failures. Types are built before resolvers because the resolver signatures checked
 * below refer to those document types.
 */
package com.zallador.is.graphql.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.graphql.WmGraphQLException;
import com.zallador.is.graphql.util.WmGraphQLServerUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SDL parser and the builders of document types, resolver and loader services, in a started server. */
class WmGraphQLBuildersTest {

    @TempDir
    Path home;

    /**
     * The SDL covers a required ID, a list of scalars, an object reference, an enum and a union
     * whose two members both have a field named genre.
     */
    private static final String SDL = "type Query { book(id: ID!): Book  books(genre: Genre): [Book] }\n"
        + "type Book { id: ID! title: String tags: [String] author: Author }\n"
        + "type Author { name: String }\n"
        + "enum Genre { SF FANTASY }\n"
        + "type Film { genre: Genre }\ntype Show { genre: Genre }\nunion Item = Film | Show\n";

    /**
     * Looks a node up by its full name in the running server's namespace; the result is cast to
     * the expected node class by each caller.
     */
    private static Object node(String name) {
        return Namespace.current().getNode(NSName.create(name));
    }

    @Test
    void turnsAnSdlIntoDocumentTypesResolverAndLoaderServices() throws Exception {
        Path example = Paths.get(System.getProperty("user.dir"), "002_com", "example");
        FileUtils.copyDirectory(example.toFile(), home.toFile());
        System.setProperty("watt.server.homeDir", home.toString());
        Main.start(new String[] { "-port", "0" });
        try {
            WmGraphQLSchemaParser parser = new WmGraphQLSchemaParser();
            WmGraphQLSchema schema = parser.parse(SDL);
            NSName assets = NSName.create("shop.api_");
            new WmGraphQLDocTypeBuilder(schema, "Sample", assets).addTypesToNS();
            new WmGraphQLResolverBuilder(schema, "Sample", assets).addResolversToNS();

            NSRecord book = (NSRecord) node("shop.api_.types:Book");
            StringBuilder fields = new StringBuilder();
            for (NSField f : book.getFields())
                fields.append(f.getName()).append(' ');
            // Fields keep their SDL order, and the builder appends a $typeName field at the end.
            assertEquals("id title tags author $typeName ", fields.toString());
            // The list type [String] becomes a field of dimension 1.
            assertEquals(1, book.getFieldByName("tags").getDimensions());
            assertEquals("shop.api_.types:Author", ((NSRecordRef) book.getFieldByName("author")).getTargetName().getFullName());
            // The type is also saved to disk, as node.ndf under the package's ns tree that mirrors
            // the folder path.
            assertTrue(Files.isRegularFile(home.resolve("packages/Sample/ns/shop/api_/types/Book/node.ndf")));
            // The union's document type holds the fields of all its members merged by name, so
            // genre appears only once even though both Film and Show define it.
            assertEquals(1, ((NSRecord) node("shop.api_.types:Item")).getFieldsByName("genre").length);

            // Resolvers are named after their field with "Resolver" appended, inside a folder
            // named after the owning type.
            NSService books = (NSService) node("shop.api_.resolvers.Query:booksResolver");
            NSRecord args = (NSRecord) books.getSignature().getInput().getFieldByName("args");
            assertEquals("genre", args.getFields()[0].getName());
            assertEquals(1, books.getSignature().getOutput().getFieldByName("books").getDimensions());
            // A resolver of a field of a non-root type receives the owning object as parent, typed
            // by that type's document.
            NSField parent = ((NSService) node("shop.api_.resolvers.Book:authorResolver")).getSignature().getInput().getFieldByName("parent");
            assertEquals("shop.api_.types:Book", ((NSRecordRef) parent).getTargetName().getFullName());

            // The loader builder needs the other types of the schema and a map from GraphQL type
            // names to document types; here only Author is mapped.
            IData pipeline = IDataMap.of("otherTypes", WmGraphQLServerUtil.getOtherTypes(parser.getTypeDefinitionRegistry()),
                "graphqlTypeToDocumentMapping", new IData[] { IDataMap.of("graphqlTypeName", "Author", "documentTypeName", "shop.api_.types:Author").getIData() }).getIData();
            IData loader = IDataMap.of("name", "authors", "value", IDataMap.of("type", "Author", "dim", 0).getIData()).getIData();
            IData[] loaders = new WmGraphQLLoaderBuilder("Sample", assets).addDataLoaders(null, new IData[] { loader }, pipeline);
            // The loader service is named after the configured loader name, in the loaders folder.
            assertEquals("shop.api_.loaders:authors", new IDataMap(loaders[0]).getAsString("loaderName"));
            NSService authors = (NSService) node("shop.api_.loaders:authors");
            // The keys document is named after the loader with its first letter capitalised and
            // "Key" appended: authors gives AuthorsKey.
            assertEquals("shop.api_.loaders.keys:AuthorsKey", ((NSRecordRef) authors.getSignature().getInput().getFieldByName("keys")).getTargetName().getFullName());

            // A schema block overrides the default root name, so Root becomes the query operation.
            assertEquals("Root", parser.parse("schema { query: Root } type Root { a: String }").getQueryOperation().getName());

            // A schema without a query root fails with the message of
            // ERROR_NO_QUERY_OPERATION_FOUND; a field of an undeclared type fails with
            // ERROR_INVALID_TYPE.
            WmGraphQLException e = assertThrows(WmGraphQLException.class, () -> new WmGraphQLSchemaParser().parse("type Book { id: ID }"));
            assertTrue(e.getMessage().contains("no query operation"), e.getMessage());
            e = assertThrows(WmGraphQLException.class, () -> new WmGraphQLSchemaParser().parse("type Query { book: Book }"));
            assertTrue(e.getMessage().contains("unknown type Book"), e.getMessage());
        } finally {
            Server.shutdown();
        }
    }
}
