/*
 * Holder pairing an EnterpriseMember list with errCode and msg fields.
 */
package app.easy.report.data;

import app.easy.report.info.EnterpriseMember;

import java.util.List;

public class GetEnterpriseMembers {
    public List<EnterpriseMember> data;
    public int errCode;
    public String msg;
}
