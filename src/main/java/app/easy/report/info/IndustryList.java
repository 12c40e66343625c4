/*
 * Holds a top-level industry with its children as nested Industrys, both serializable so the whole
 * tree can be passed at once.
 */
package app.easy.report.info;

import java.io.Serializable;
import java.util.List;

public class IndustryList implements Serializable {


    public String industryId;
    public String industryName;
    public int flag;
    public String parentId;
    public List<Industrys> children;

    /**
     * A non-static inner class, so each instance is tied to an enclosing IndustryList.
     */
    public class Industrys implements Serializable {
        public String industryId;
        public String industryName;
        public int flag;
        public String parentId;
    }

}
