/*
 * Maps an industry to the Industrys table through ORMLite, keyed by industryId.
 */
package app.easy.report.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Industrys")
public class Industry {
    @DatabaseField
    public Integer parentId;
    @DatabaseField
    public String industryName;
    @DatabaseField(id = true, canBeNull = false)
    public Integer industryId;
    /**
     * Declared non-null, like industryId, so inserting a row without it fails.
     */
    @DatabaseField(canBeNull = false)
    public Integer enterpriseId;
}
