/*
 * Describes a timed report with a receiver email, a source, a status code and a nested reportRule
 * holding a mode, a time and a weeks array.
 */
package app.easy.report.info;

import java.io.Serializable;
import java.util.Date;

public class Timingreport implements Serializable {

    public String enterpriseId;
    public String transcationId;
    public String receiverEmail;
    public String reportName;
    public String createId;
    public String contentType;
    public reportRule reportRule;
    public Integer statusCode;
    public String sourceId;
    public String sourceName;
    public String sourceType;
    public String note;

    public class reportRule {
        public Integer mode;
        public Date time;
        /**
         * A boxed Integer array, so individual entries as well as the array itself may be null.
         */
        public Integer[] weeks;
    }
}
