/*
 * Holder pairing a list of Thing with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Thing;

import java.util.List;

public class GetThingInfo {
    public List<Thing> data;
    public int errCode;
    public String msg;
}
