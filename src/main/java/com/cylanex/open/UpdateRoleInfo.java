/*
 * Plain holder of a role's server, identity and progress fields, all kept as strings, even numeric
 * ones such as level, gold or combat. Setters store values as given, with no checks or conversion.
 */
package com.cylanex.open;

/**
 * Role data the game fills and hands to XTApiFactory.setUserPlayInfo.
 */
public class UpdateRoleInfo {

    private String serverid;
    private String servername;
    private String roleid;
    private String rolename;
    /**
     * Text, not a number: a level of 30 is stored, returned and printed as "30", and any ordering
     * or arithmetic is up to whoever reads it.
     */
    private String rolelevel;
    private String roleviplevel;
    private String rolegold;
    private String rolediamond;
    private String roleprofession;
    private String reincarnationlevel;
    private String combat;
    /**
     * Stored and printed like the other fields, without any parsing here.
     */
    private String extend;

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getRoleviplevel() {
        return roleviplevel;
    }

    public void setRoleviplevel(String roleviplevel) {
        this.roleviplevel = roleviplevel;
    }

    public String getRolegold() {
        return rolegold;
    }

    public void setRolegold(String rolegold) {
        this.rolegold = rolegold;
    }

    public String getRolediamond() {
        return rolediamond;
    }

    public void setRolediamond(String rolediamond) {
        this.rolediamond = rolediamond;
    }

    public String getRoleprofession() {
        return roleprofession;
    }

    public void setRoleprofession(String roleprofession) {
        this.roleprofession = roleprofession;
    }

    public String getReincarnationlevel() {
        return reincarnationlevel;
    }

    public void setReincarnationlevel(String reincarnationlevel) {
        this.reincarnationlevel = reincarnationlevel;
    }

    public String getCombat() {
        return combat;
    }

    public void setCombat(String combat) {
        this.combat = combat;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order. Unset fields print as null, because
        // string concatenation turns a null reference into "null": with only serverid set to 1,
        // the result begins UpdateRoleInfo{serverid=1, servername=null, and ends extend=null}.
        return "UpdateRoleInfo{" +
                "serverid=" + serverid +
                ", servername=" + servername +
                ", roleid=" + roleid +
                ", rolename=" + rolename +
                ", rolelevel=" + rolelevel +
                ", roleviplevel=" + roleviplevel +
                ", rolegold=" + rolegold +
                ", rolediamond=" + rolediamond +
                ", roleprofession=" + roleprofession +
                ", reincarnationlevel=" + reincarnationlevel +
                ", combat=" + combat +
                ", extend=" + extend +
                "}";
    }
}
