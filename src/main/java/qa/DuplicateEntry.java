/*
 * Wraps one text line so repeats of it can be found in collections: two entries are equal when
 * both messages are null or match ignoring case, and the matches flag is stored but never affects
 * equality.
 */
package qa;

class DuplicateEntry {

    boolean matches;

    String message;

    public DuplicateEntry(String line) {
        message = line;
    }

    public String getMessage() {
        return message;
    }

    public boolean isMatches() {
        return matches;
    }

    public void setMatches(boolean matches) {
        this.matches = matches;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null message the hash is 31 * 1 + 0 = 31.
        result = prime * result + ((message == null) ? 0 : message.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DuplicateEntry other = (DuplicateEntry) obj;
        if (message == null) {
            if (other.message != null)
                return false;
        }
        else if (!message.equalsIgnoreCase(other.message))
            return false;
        return true;
    }
}
