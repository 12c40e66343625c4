/*
 * Maps a record to the Things table through ORMLite. It carries project, location, creator,
 * status, summary and R, G, B fields, and is keyed by id rather than thingId.
 */
package app.easy.report.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Things")
public class Thing {
    /**
     * The primary key is separate from thingId, which has no uniqueness rule, so several rows may
     * share one thingId.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String thingId;
    @DatabaseField
    public Date modifyTime;
    @DatabaseField
    public String version;
    @DatabaseField
    public String enterpriseId;
    @DatabaseField
    public String projectId;
    @DatabaseField
    public String projectName;
    @DatabaseField
    public String locationAddress;
    /**
     * Longitude and latitude are stored as text, so any numeric use needs parsing first.
     */
    @DatabaseField
    public String locationLng;
    @DatabaseField
    public String locationLat;
    @DatabaseField
    public String creatorId;
    @DatabaseField
    public String statusCode;
    @DatabaseField
    public Date statusTime;
    /**
     * columnName repeats the field name, so the column is called createTime either way.
     */
    @DatabaseField(columnName = "createTime")
    public Date createTime;
    @DatabaseField
    public String summary;
    @DatabaseField
    public Integer R;
    @DatabaseField
    public Integer G;
    @DatabaseField
    public Integer B;

    //标记事件是否进行修改
    public boolean isChange = false;

}
