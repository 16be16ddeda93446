/*
 * Holds the session and the last reply as static fields, so one copy is shared across the process
 * and read by every screen and request. WebMethodCall.post reads mobno and smspwd for each request
 * and writes stcode and stmsg after each reply. BaseActivity.updateHomeUI stores the balance.
 * BaseActivity.logout blanks the mobile number, SMS password and balance. The other fields are
 * plain holders set and read elsewhere.
 */
package com.allmodulelib.BeansLib;

/**
 * The signed-in member's session and the last web reply's STCODE and STMSG. Unset values read as "".
 */
public class ResponseString {
    private static String firm = "";
    private static String firstName = "";
    private static String lastName = "";
    /**
     * Sent in the MOBILENO element of every request built by WebMethodCall.post, together with
     * smspwd; after logout both are "", so later requests carry empty values.
     */
    private static String mobno = "";
    private static String smspwd = "";
    private static String firmEmail = "";
    private static String firmAddress = "";
    private static String firmCity = "";
    private static String pincode = "";
    private static String aadharNo = "";
    private static String panCardNo = "";
    /**
     * Stored as the raw GetBalance STMSG, with no number parsing.
     */
    private static String bal = "";
    private static String memberType = "";
    private static String rtLevel = "";
    private static String notifyKey = "";
    private static String lattitude = "";
    private static String longitude = "";
    private static String accurncy = "";
    /**
     * Overwritten by every reply or failure, so with two requests in flight a callback reads
     * whichever reply arrived last; callers compare it with "0".
     */
    private static String stcode = "";
    private static String stmsg = "";
    /**
     * An int with no initializer, so it reads 0 until set, unlike the string fields.
     */
    private static int stateID;

    /**
     * Setters store whatever they are given, null included, so the "" default holds only until a
     * setter is first called.
     */
    public static String getFirm() { return firm; }
    public static void setFirm(String firm) { ResponseString.firm = firm; }

    public static String getFirstName() { return firstName; }
    public static void setFirstName(String firstName) { ResponseString.firstName = firstName; }

    public static String getLastName() { return lastName; }
    public static void setLastName(String lastName) { ResponseString.lastName = lastName; }

    public static String getMobno() { return mobno; }
    public static void setMobno(String mobno) { ResponseString.mobno = mobno; }

    public static String getSmspwd() { return smspwd; }
    public static void setSmspwd(String smspwd) { ResponseString.smspwd = smspwd; }

    public static String getFirmEmail() { return firmEmail; }
    public static void setFirmEmail(String firmEmail) { ResponseString.firmEmail = firmEmail; }

    public static String getFirmAddress() { return firmAddress; }
    public static void setFirmAddress(String firmAddress) { ResponseString.firmAddress = firmAddress; }

    public static String getFirmCity() { return firmCity; }
    public static void setFirmCity(String firmCity) { ResponseString.firmCity = firmCity; }

    public static String getPincode() { return pincode; }
    public static void setPincode(String pincode) { ResponseString.pincode = pincode; }

    public static String getAadharNo() { return aadharNo; }
    public static void setAadharNo(String aadharNo) { ResponseString.aadharNo = aadharNo; }

    public static String getPanCardNo() { return panCardNo; }
    public static void setPanCardNo(String panCardNo) { ResponseString.panCardNo = panCardNo; }

    public static String getBal() { return bal; }
    public static void setBal(String bal) { ResponseString.bal = bal; }

    public static String getMemberType() { return memberType; }
    public static void setMemberType(String memberType) { ResponseString.memberType = memberType; }

    public static String getRTLevel() { return rtLevel; }
    public static void setRTLevel(String rtLevel) { ResponseString.rtLevel = rtLevel; }

    public static String getNotifyKey() { return notifyKey; }
    public static void setNotifyKey(String notifyKey) { ResponseString.notifyKey = notifyKey; }

    public static String getLattitude() { return lattitude; }
    public static void setLattitude(String lattitude) { ResponseString.lattitude = lattitude; }

    public static String getLongitude() { return longitude; }
    public static void setLongitude(String longitude) { ResponseString.longitude = longitude; }

    public static String getAccurncy() { return accurncy; }
    public static void setAccurncy(String accurncy) { ResponseString.accurncy = accurncy; }

    public static String getStcode() { return stcode; }
    public static void setStcode(String stcode) { ResponseString.stcode = stcode; }

    public static String getStmsg() { return stmsg; }
    public static void setStmsg(String stmsg) { ResponseString.stmsg = stmsg; }

    public static int getStateID() { return stateID; }
    public static void setStateID(int stateID) { ResponseString.stateID = stateID; }
}
