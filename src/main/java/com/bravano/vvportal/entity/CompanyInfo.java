package com.bravano.vvportal.entity;

/**
 * What the requests carry of the app's company: the token the server issued (X-TK), the
 * company's and app's ids, and the device's OS edition.
 */
public class CompanyInfo {
    /**
     * Strings start empty rather than null; osEdition alone starts null.
     */
    public String token = "";
    public int companyId;
    public String companyIdentifier = "";
    public String appIdentifier = "";
    public String osEdition;
    /** 1 when the company asks for the original password with password and code requests. */
    public int oriPassword;

    /**
     * Only exactly 1 turns it on; every other value is off.
     */
    public boolean isOriPasswordOn() {
        return oriPassword == 1;
    }
}
