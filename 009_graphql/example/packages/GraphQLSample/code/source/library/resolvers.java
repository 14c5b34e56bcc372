package library;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.zallador.util.IDataMap;

/**
 * Resolver services of the GraphQL descriptor library:api over a small catalogue of books held in
 * memory.
 */
public final class resolvers {

    private static final String[][] BOOKS = {
        { "1", "Dune", "a1" },
        { "2", "Children of Dune", "a1" },
        { "3", "Neuromancer", "a2" },
        { "4", "Count Zero", "a2" },
    };

    private resolvers() {
    }

    /** Query.books: every book. */
    public static void books(IData pipeline) {
        IData[] books = new IData[BOOKS.length];
        for (int i = 0; i < BOOKS.length; i++)
            books[i] = book(BOOKS[i]);
        new IDataMap(pipeline).put("books", books);
    }

    /** Query.book: the book whose id is args/id, or none. */
    public static void book(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String id = p.getAsIDataMap("args").getAsString("id");
        for (String[] b : BOOKS) {
            if (b[0].equals(id))
                p.put("book", book(b));
        }
    }

    /** Book.author: hands the book's authorId to the data loader "authors". */
    public static void author(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        p.put("loader", "authors");
        p.put("key", IDataMap.of("id", p.getAsIDataMap("parent").getAsString("authorId")).getIData());
        Service.doInvoke("pub.graphql", "load", pipeline);
    }

    private static IData book(String[] b) {
        return IDataMap.of("id", b[0], "title", b[1], "authorId", b[2]).getIData();
    }
}
