/*
 * Orders contacts for grouping by letter: null contacts sort last, contacts with a null letter
 * sort first, and among set letters "@" precedes and "#" follows every other value, while the rest
 * use String natural order.
 */
package app.contact.util;

import com.pelnemex.transfer.function.db.bean.ContactInfo;

import java.util.Comparator;

public class ContactComparator implements Comparator<ContactInfo> {

    @Override
    public int compare(ContactInfo lhs, ContactInfo rhs) {
        if (lhs == null && rhs != null) {
            return 1;
        } else if (lhs != null && rhs == null) {
            return -1;
        } else if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs.getLetter() == null && rhs.getLetter() != null) {
            return -1;
        } else if (lhs.getLetter() == null && rhs.getLetter() == null) {
            return 0;
        } else if (lhs.getLetter() != null && rhs.getLetter() == null) {
            return 1;
        }

        if (lhs.getLetter().equals(rhs.getLetter())) {
            return 0;
        } else if (lhs.getLetter().equals("@") || rhs.getLetter().equals("#")) {
            return -1;
        } else if (lhs.getLetter().equals("#") || rhs.getLetter().equals("@")) {
            return 1;
        } else {
            return lhs.getLetter().compareTo(rhs.getLetter());
        }
    }
}
