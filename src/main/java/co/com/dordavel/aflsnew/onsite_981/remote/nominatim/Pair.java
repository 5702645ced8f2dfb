/*
 * Wraps one query string as a value object whose equality, hash code and ordering all come from
 * that string alone, with null accepted as a legal value.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.nominatim;

public class Pair implements  Comparable<Pair> {
    public final String query;

    public Pair(String query) {
        this.query  = query;
    }

    @Override
    public int compareTo(Pair o) {
        return compare(query, o.query);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object o1, Object o2) {
        // Nulls sort first: compare(null, "a") gives -1 and compare(null, null) gives 0; otherwise
        // the cast relies on query being Comparable, which String is.
        return o1 == null ? o2 == null ? 0 : -1 : o2 == null ? +1 : ((Comparable<Object>) o1).compareTo(o2);
    }

    public int hashCode() {
        // A null query hashes to 0, so two null-query pairs are equal and hash alike.
        return 31 * hashcode(query);
    }

    private static int hashcode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Pair))
            return false;
        if (this == obj)
            return true;
        return equal(query, ((Pair) obj).query);
    }

    private boolean equal(Object o1, Object o2) {
        return o1 == null ? o2 == null : (o1 == o2 || o1.equals(o2));
    }

    public String toString() {
        return "(" + query + ")";
    }
}
