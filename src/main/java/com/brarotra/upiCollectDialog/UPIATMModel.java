/*
 * Plain mutable record of one transaction row, with every field a String kept exactly as given and
 * no parsing or checks. The adapter reads it for display: AMT is formatted as money, STATUS is
 * mapped to a label and colour, and REM is tested for emptiness, so STATUS and REM must be
 * non-null before binding.
 */
package com.brarotra.upiCollectDialog;

public class UPIATMModel {
    /**
     * Fields have package access, so code in this package can read and write them without the
     * setters.
     */
    String TID;
    String TD;
    String MID;
    String CUSTNO;
    String REFNO;
    String TXNID;
    String AMT;
    String STATUS;
    String STM;
    String TRTYPE;
    String UTR;
    String IP;
    String REM;

    /**
     * Arguments are positional and all Strings, so a caller that swaps two of them still compiles;
     * the order is TID through REM, as declared above.
     */
    public UPIATMModel(String TID, String TD, String MID, String CUSTNO,
                       String REFNO, String TXNID, String AMT, String STATUS,
                       String STM, String TRTYPE, String UTR, String IP, String REM) {
        this.TID = TID;
        this.TD = TD;
        this.MID = MID;
        this.CUSTNO = CUSTNO;
        this.REFNO = REFNO;
        this.TXNID = TXNID;
        this.AMT = AMT;
        this.STATUS = STATUS;
        this.STM = STM;
        this.TRTYPE = TRTYPE;
        this.UTR = UTR;
        this.IP = IP;
        this.REM = REM;
    }

    public String getTID() { return TID; }
    public void setTID(String TID) { this.TID = TID; }

    public String getTD() { return TD; }
    public void setTD(String TD) { this.TD = TD; }

    public String getMID() { return MID; }
    public void setMID(String MID) { this.MID = MID; }

    public String getCUSTNO() { return CUSTNO; }
    public void setCUSTNO(String CUSTNO) { this.CUSTNO = CUSTNO; }

    public String getREFNO() { return REFNO; }
    public void setREFNO(String REFNO) { this.REFNO = REFNO; }

    public String getTXNID() { return TXNID; }
    public void setTXNID(String TXNID) { this.TXNID = TXNID; }

    public String getAMT() { return AMT; }
    public void setAMT(String AMT) { this.AMT = AMT; }

    public String getSTATUS() { return STATUS; }
    public void setSTATUS(String STATUS) { this.STATUS = STATUS; }

    public String getSTM() { return STM; }
    public void setSTM(String STM) { this.STM = STM; }

    public String getTRTYPE() { return TRTYPE; }
    public void setTRTYPE(String TRTYPE) { this.TRTYPE = TRTYPE; }

    public String getUTR() { return UTR; }
    public void setUTR(String UTR) { this.UTR = UTR; }

    public String getIP() { return IP; }
    public void setIP(String IP) { this.IP = IP; }

    public String getREM() { return REM; }
    public void setREM(String REM) { this.REM = REM; }
}
