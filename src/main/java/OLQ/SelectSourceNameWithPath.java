/*
 * Mutable holder for a selection's active flag, name and two indexes.
 */
package OLQ;

public class SelectSourceNameWithPath {
        public boolean active;
        public String selectSourceName;
        public int selectSourceIndex;
        public int selectSubSourceIndex;
    }
