// Stand-in for the IAIK cipher suite list, which no registry serves (see CipherSuite).
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CipherSuiteList {

    private final List<CipherSuite> suites;

    public CipherSuiteList() {
        suites = new ArrayList<>();
    }

    public CipherSuiteList(int capacity) {
        suites = new ArrayList<>(capacity);
    }

    public CipherSuiteList(CipherSuite[] list) {
        suites = new ArrayList<>(Arrays.asList(list));
    }

    public CipherSuiteList(CipherSuiteList list) {
        suites = new ArrayList<>(list.suites);
    }

    public void add(CipherSuite suite) {
        if (!suites.contains(suite))
            suites.add(suite);
    }

    /** Adds the suites, the list kept in order of key length, longest first. */
    public void insertSorted(CipherSuite[] list) {
        for (CipherSuite s : list)
            add(s);
        suites.sort(Comparator.comparingInt(CipherSuite::getKeyLength).reversed());
    }

    public boolean remove(CipherSuite suite) {
        return suites.remove(suite);
    }

    public int size() {
        return suites.size();
    }

    public CipherSuite elementAt(int i) {
        return suites.get(i);
    }

    /** Drops the suites the JVM's TLS provider does not support. */
    public void ensureAvailable() {
        List<CipherSuite> all = Arrays.asList(CipherSuite.supported(""));
        suites.retainAll(all);
    }

    public CipherSuite[] toArray() {
        return suites.toArray(new CipherSuite[0]);
    }

    public String toString() {
        return suites.toString();
    }
}
